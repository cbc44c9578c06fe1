package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.NavigationTarget
import com.qualaro.model.Product
import com.qualaro.model.ProductAttribute
import com.qualaro.model.ProductImage
import com.qualaro.robin.activity.CollectionActivity
import com.qualaro.model.Order
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkAudienceView.activity.BlynkAudienceLiveVideoActivity
import com.qualaro.robin.kotlin.ui.login.activity.LoginActivityKt
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.activity.ProductDetailsActivity
import org.json.JSONObject
import java.net.URI

/**
 * Opens the screen a deep link or a notification points at: a product's page, a collection's list, the live-shopping screen for
 * "live_video", else Home. Sends analytics events.
 */
object EventTracker {
    fun openDeeplink(uri: URI?, activity: Activity, context: Context?, source: String, title: String) {
        // A product link (…/products/…?id=) opens the product page, which reads the id from it.
        if (uri != null && isProductLink(uri)) {
            activity.startActivity(Intent(activity, ProductDetailsActivity::class.java)
                .setData(Uri.parse(uri.toString())).putExtra("source", source))
            return
        }
        // A product link without an id (…/products/{handle}) opens the page by its handle.
        val handle = uri?.path?.let { PRODUCT_PATH.matchEntire(it) }?.groupValues?.get(1)
        if (handle != null) return activity.startActivity(Intent(activity, ProductDetailsActivity::class.java)
            .putExtra("product_handle", handle).putExtra("source", source))
        val collection = uri?.path?.let { COLLECTION_PATH.matchEntire(it) }?.groupValues?.get(1)
        if (collection != null) return openCollection(activity, collection, title, source)
        if (uri != null && uri.toString().trimEnd('/').endsWith("/$LIVE_VIDEO")) return openLiveVideo(activity)
        val intent = Intent(activity, HomeActivity::class.java)
            .putExtra("source", source)
            .putExtra("title", title)
        if (uri != null) intent.data = Uri.parse(uri.toString())
        activity.startActivity(intent)
    }

    /** A link tapped in the store's HTML opens like a deep link. */
    fun handleLink(uri: URI, activity: Activity?, context: Activity?, source: String, title: String) {
        activity?.let { openDeeplink(uri, it, context, source, title) }
    }

    fun openNotificationTarget(activity: Activity, context: Context, target: NavigationTarget, source: String) {
        if (target.type == "collection") return openCollection(activity, target.value, target.name ?: "", source)
        if (target.type == "product") return activity.startActivity(productPage(activity, target.value, source))
        if (target.value == LIVE_VIDEO) return openLiveVideo(activity)
        activity.startActivity(
            Intent(activity, HomeActivity::class.java)
                .putExtra("source", source)
                .putExtra("name", target.name)
                .putExtra("type", target.type)
                .putExtra("value", target.value)
                .putExtra("sortParam", target.sortparam)
        )
    }

    private const val LIVE_VIDEO = "live_video"

    /** The live-shopping screen for a signed-in customer; else the login page, which opens it after sign-in. */
    private fun openLiveVideo(activity: Activity) {
        activity.startActivity(
            if (UserSession.getCurrentUser() != null) Intent(activity, BlynkAudienceLiveVideoActivity::class.java)
            else Intent(activity, LoginActivityKt::class.java).putExtra("source", LIVE_VIDEO)
        )
    }

    /**
     * Opens an order's checkout, logging the event set in AppConstants.EVENT with the checkout step
     * the caller reached and where it came from.
     */
    fun navigateToOrder(order: Order, step: Int, context: Context?, source: String) {
        if (context == null) return
        if (context is Activity && AppConstants.EVENT.isNotEmpty()) {
            trackEvent(AppConstants.EVENT, JSONObject().put("checkout_step", step).put("source", source), context)
        }
        CheckoutNavigator.openOrder(order, context, false, source == AppConstants.RESERVATION)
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
    private val PRODUCT_PATH = Regex("/products/([^/]+)/?")

    /** The list of a collection's products, by the collection's handle. */
    private fun openCollection(activity: Activity, handle: String, title: String, source: String) {
        activity.startActivity(
            Intent(activity, CollectionActivity::class.java)
                .putExtra("collection_handle", handle).putExtra("title", title).putExtra("source", source)
        )
    }

    private fun isProductLink(uri: URI): Boolean =
        uri.path?.contains("product") == true && Uri.parse(uri.toString()).getQueryParameter("id") != null

    /** Opens a product's page (a product list's tap): the page loads it by its id, or shows it at once with the store's instant page on. */
    @JvmStatic
    fun trackProductOpen(activity: Activity, product: Product, source: String, extra: String) {
        val intent = productPage(activity, product.productID, source)
        if (extra.isNotEmpty()) intent.putExtra("access_denied_text", extra)
        if (AppConfig.loadInstantPdp) intent.putExtra("productObject", Gson().toJson(product))
        activity.startActivity(intent)
    }

    /** Opens a link tapped in a page: a phone number in the dialer, a product link on its page, else the browser. */
    @JvmStatic
    fun openUri(uri: URI, activity: Activity?, context: Context?, source: String, title: String) {
        if (activity == null) return
        when {
            uri.scheme == "tel" -> activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(uri.toString())))
            isProductLink(uri) -> openDeeplink(uri, activity, context, source, title)
            else -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())))
        }
    }

    /** The product page that loads the product of this id, with the source that opened it. */
    private fun productPage(activity: Activity, productId: String?, source: String): Intent =
        Intent(activity, ProductDetailsActivity::class.java).putExtra("productID", productId).putExtra("source", source)

    /** A banner tap: a "product" banner opens that product, a "collection" banner its list; the others are only tracked. */
    @JvmStatic
    fun trackBannerClick(activity: Activity, context: Context, banner: ProductImage, source: String) {
        if (banner.type == "product" && !banner.value.isNullOrEmpty()) {
            activity.startActivity(productPage(activity, banner.value, source))
        } else if (banner.type == "collection" && !banner.value.isNullOrEmpty()) {
            openCollection(activity, banner.value, banner.name ?: "", source)
        }
        trackEvent("banner_click", JSONObject().put("name", banner.name).put("source", source), activity)
    }

    /** A tap on the product's vendor: the list of the vendor's products, tracked with the vendor's name. */
    @JvmStatic
    fun trackVendor(activity: Activity, context: Context, attribute: ProductAttribute, source: String) {
        activity.startActivity(Intent(activity, CollectionActivity::class.java)
            .putExtra("vendor", attribute.value).putExtra("title", attribute.value).putExtra("source", source))
        trackEvent("vendor_click", JSONObject().put("vendor", attribute.value).put("source", source), activity)
    }

    /** An event a page's list reports ({eventName, …}). */
    @JvmStatic
    fun track(activity: Activity, listener: Any?, eventData: HashMap<String, String>) {
        trackEvent(eventData["eventName"] ?: "event", JSONObject(eventData as Map<*, *>), activity)
    }
}
