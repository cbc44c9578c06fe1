/*
 * Lists a collection's or a vendor's products in a two-column grid. The adapter starts empty and
 * is filled once a single storefront GET answers: ProductParser turns the JSON into products, and
 * each one is wrapped as a ProductResponse. A product tap records the open with the source
 * "Collection" and the screen title. The other adapter callback opens VariantPopup, and when that
 * finishes the whole grid is redrawn.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.product.ApiCallback
import app.product.ApiClient
import app.product.ProductParser
import app.qualaro.productgrid.ProductGridAdapter
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.EventTracker
import com.qualaro.utils.ViewUtils
import com.qualaro.widget.gridview.VariantPopup
import items.ProductResponse
import org.json.JSONObject
import items.ListItem

/** The products of one of the store's collections (extra "collection_handle") or of a vendor (extra "vendor"), under its title, in two columns. */
class CollectionActivity : AppCompatActivity() {
    private lateinit var adapter: ListDelegationAdapter<List<ListItem>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collection)
        val handle = intent.getStringExtra("collection_handle").orEmpty()
        val title = intent.getStringExtra("title").orEmpty()
        findViewById<TextView>(R.id.collection_title).text = title
        adapter = ListDelegationAdapter(ProductGridAdapter(handle,
            { EventTracker.trackProductOpen(this, it, "Collection", title) },
            { VariantPopup.show(this, it) { adapter.notifyDataSetChanged() } }))
        // An empty list gives the adapter items before the request answers.
        adapter.items = emptyList()
        val list = findViewById<RecyclerView>(R.id.collection_products)
        list.layoutManager = GridLayoutManager(this, 2)
        list.adapter = adapter
        // A vendor's list (extra "vendor") holds the store's products of that vendor.
        val vendor = intent.getStringExtra("vendor")
        // A vendor wins over a collection handle. The vendor is URL-encoded, so "A & B" becomes
        // "A%20%26%20B", while the handle goes into the path as it is.
        val url = if (vendor != null) "${AppConstants.STOREFRONT_API_URL}/products.json?vendor=${android.net.Uri.encode(vendor)}"
            else "${AppConstants.STOREFRONT_API_URL}/collections/$handle/products.json"
        ApiClient.get(url, object : ApiCallback<String> {
            override fun onSuccess(response: String) {
                // The answer replaces every item in the grid, followed by a full refresh.
                adapter.items = ProductParser.parseProducts(JSONObject(response)).map { ProductResponse(it) }
                adapter.notifyDataSetChanged()
            }

            // A failure is only reported through captureMessage, and the grid stays empty.
            override fun onFailure(error: String) = MyApplicationKt.captureMessage(error, false)
        })
    }

    override fun onResume() {
        super.onResume()
        ViewUtils.refreshActivity(this, this)
    }
}
