package com.qualaro.robin.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.helpers.AppUtils
import app.product.ApiCallback
import app.product.ApiClient
import app.product.ProductParser
import app.taltavia.TaltaViaAdapter
import app.viewmodel.HomePageViewModel
import com.qualaro.model.AppConstants
import com.qualaro.model.DynamicWidget
import com.qualaro.model.NavigationTarget
import com.qualaro.model.Product
import com.qualaro.model.WidgetConfig
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.EventTracker
import com.qualaro.widget.gridview.VariantPopup
import factory.HomePageViewModelFactory
import org.json.JSONArray
import org.json.JSONObject
import com.qualaro.robin.kotlin.ui.login.activity.LoginActivityKt

/** The home page of the store. */
class MainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.home_page, container, false)
        view.findViewById<TextView>(R.id.message).text = getString(R.string.welcome_message, AppConstants.APP_NAME)
        showProducts(view.findViewById(R.id.home_products))
        showCollectionEntry(view.findViewById(R.id.home_collection))
        return view
    }

    // ---- The product grid: the storefront's products in two columns.
    private val products = ArrayList<Product>()

    private fun showProducts(grid: RecyclerView) {
        val activity = requireActivity()
        val adapter = TaltaViaAdapter().apply {
            halfWidth = false
            bindWidget(WidgetConfig("product_grid", "grid", null, JSONObject().put("show_plus_minus", true).put("showDiscount", true)),
                activity, "#FFFFFF")
            setOnItemClickListener(object : TaltaViaAdapter.ItemClickListener {
                override fun onItemClick(position: Int) = EventTracker.trackProductOpen(activity, products[position], "Home", "")
            })
            setOnProductClickListener { product, adapter -> VariantPopup.show(activity, product) { adapter.notifyDataSetChanged() } }
            enableVariantSelection(true)
        }
        grid.layoutManager = GridLayoutManager(activity, 2)
        grid.adapter = adapter
        ApiClient.get(AppConstants.STOREFRONT_API_URL + "/products.json", object : ApiCallback<String> {
            override fun onSuccess(response: String) {
                products.clear()
                products.addAll(ProductParser.parseProducts(JSONObject(response)))
                adapter.updateProducts(ArrayList(products))
            }

            override fun onFailure(error: String) = MyApplicationKt.captureMessage(error, false)
        })
    }

    // ---- The collection entry: the home posts' banner that links to a collection.
    private fun showCollectionEntry(entry: TextView) {
        val viewModel = ViewModelProvider(this, HomePageViewModelFactory()).get(HomePageViewModel::class.java)
        viewModel.fetchPosts(AppConstants.APP_ID, { body ->
            val posts = JSONObject(body.string()).optJSONArray("data") ?: JSONArray()
            val banner = (0 until posts.length()).map { posts.getJSONObject(it) }
                .firstOrNull { it.optString("link").startsWith("/collections/") } ?: return@fetchPosts
            val title = banner.optString("title")
            val target = NavigationTarget().apply {
                name = title; type = "collection"; value = banner.getString("link").removePrefix("/collections/").trimEnd('/')
            }
            entry.text = title
            entry.visibility = View.VISIBLE
            entry.setOnClickListener {
                AppUtils.handleWidgetClick(target, requireContext(), DynamicWidget(banner.optString("type"), banner.optString("type"),
                    JSONObject().put("name", title)), requireActivity(), "Home", true)
            }
        }, { MyApplicationKt.reportException(it, false) })
    }

    // What the account tab's screen (MyAccountFragmentKt) calls on its host.
    /** Shows the login page, as after logging out from the account tab. */
    fun openLoginPage(context: Context?) {
        context?.startActivity(Intent(context, LoginActivityKt::class.java).putExtra("source", AppConstants.BOTTOM_BAR_MY_ACCOUNT))
    }
}
