package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualaro.model.NavigationTarget
import com.qualaro.model.Product
import com.qualaro.robin.activity.CollectionActivity
import com.qualaro.robin.activity.HomeActivity
import org.json.JSONObject
import java.net.URI

/** Opens the screen a deep link or a notification points at, from Home; sends analytics events. */
object EventTracker {
    fun openDeeplink(uri: URI?, activity: Activity, context: Context?, source: String, title: String) {
        val collection = uri?.path?.let { COLLECTION_PATH.matchEntire(it) }?.groupValues?.get(1)
        if (collection != null) return openCollection(activity, collection, title, source)
        val intent = Intent(activity, HomeActivity::class.java)
            .putExtra("source", source)
            .putExtra("title", title)
        if (uri != null) intent.data = Uri.parse(uri.toString())
        activity.startActivity(intent)
    }

    fun openNotificationTarget(activity: Activity, context: Context, target: NavigationTarget, source: String) {
        if (target.type == "collection") return openCollection(activity, target.value, target.name ?: "", source)
        activity.startActivity(
            Intent(activity, HomeActivity::class.java)
                .putExtra("source", source)
                .putExtra("name", target.name)
                .putExtra("type", target.type)
                .putExtra("value", target.value)
                .putExtra("sortParam", target.sortparam)
        )
    }

    /** Sends an event to Firebase Analytics, whose names and keys take letters, digits and underscores. */
    @JvmStatic
    fun trackEvent(name: String, props: JSONObject, activity: Activity) {
        val params = Bundle()
        for (key in props.keys()) {
            params.putString(key.replace(Regex("[^A-Za-z0-9_]"), "_"), props.opt(key)?.toString())
        }
        FirebaseAnalytics.getInstance(activity).logEvent(name.trim().replace(Regex("[^A-Za-z0-9_]+"), "_"), params)
    }

    private val COLLECTION_PATH = Regex("/collections/([^/]+)/?")

    /** The list of a collection's products, by the collection's handle. */
    private fun openCollection(activity: Activity, handle: String, title: String, source: String) {
        activity.startActivity(
            Intent(activity, CollectionActivity::class.java)
                .putExtra("collection_handle", handle).putExtra("title", title).putExtra("source", source)
        )
    }

    /** Opens the product page of a product tapped in a list. */
    @JvmStatic
    fun trackProductOpen(activity: Activity, product: Product, source: String, title: String) {
        activity.startActivity(
            Intent().setClassName(activity, "com.qualaro.robin.activity.ProductDetailsActivity")
                .putExtra("productID", product.productID).putExtra("source", source).putExtra("title", title)
        )
    }
}
