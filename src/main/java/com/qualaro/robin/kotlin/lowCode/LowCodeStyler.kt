package com.qualaro.robin.kotlin.lowCode

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import android.content.Context
import cart.CartRepository
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.model.ProductVariant
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget
import com.qualaro.robin.kotlin.data.manager.DataStore
import logging.EventCategory
import android.view.View
import org.json.JSONArray
import org.json.JSONObject

/**
 * The store's low-code customisations: which web views the cart page shows in each slot.
 */
class LowCodeStyler {
    /**
     * Styles a text from the store's low-code JSON: "color" (a colour string), "fontSize" (sp) and
     * "bold"; a key that is missing leaves that part as laid out.
     */
    fun applyTextStyle(view: TextView, style: String, extra: String, activity: Activity?) {
        val json = JSONObject(style)
        if (json.has("color") && isValidColor(json.getString("color"))) view.setTextColor(Color.parseColor(json.getString("color")))
        if (json.has("fontSize")) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, json.getDouble("fontSize").toFloat())
        if (json.has("bold")) view.setTypeface(view.typeface, if (json.getBoolean("bold")) Typeface.BOLD else Typeface.NORMAL)
    }

    // The product page's side: its styles, and the page callbacks of the store's low-code scripts.

    /** What a product page hears from the store's low-code scripts. */
    interface Callback {
        fun onPageReady()
        fun resolveWidgetData(templateRef: String, dataArrayRef: String): JsonArray
        fun onVariantIndexChanged(index: Int, selectedVariantKey: String?)
        fun onPageEvent(eventName: String)
        fun onPageAction(actionName: String, payloadJson: String)
        fun setWebViewContent(type: String, instanceId: String, instanceKey: String, isIndex: Boolean,
                              htmlWithStyles: String, scriptWithStyles: String, onResult: Function1<String, Unit>)
        fun getWebViewFormData(webFormData: JSONObject)
        fun loadCartFragment()
        fun loadHomeFragment()
        fun addToCartResponse(productId: String?)
        fun removeFromCartResponse(productId: String?)
        fun lowCodePageNavigation(screen: String, pageType: String, data: String?, onResult: Function1<String, Unit>)
    }

    /** Keeps the page's callback, the one the scripts hear from now on; the page is ready at once (the scripts run in its web views). */
    fun register(callback: Callback) {
        LowCodeStyler.callback = callback
        callback.onPageReady()
    }

    fun isValidColor(color: String?): Boolean =
        !color.isNullOrEmpty() && runCatching { Color.parseColor(color) }.isSuccess

    /** A low-code error entry {code, message, key} for the metrics the page reports. */
    fun buildError(code: String, message: String, key: String): JsonElement {
        val error = JsonObject()
        error.addProperty("code", code)
        error.addProperty("message", message)
        error.addProperty("key", key)
        return error
    }

    /**
     * Applies the page's style tweaks ({key: template}): each goes to the registered page as the data of that key
     * (a JSON template's text, or the plain value); then hands the customisation result back.
     */
    fun render(styleJson: String?, context: Context, onResult: Function1<String, Unit>) {
        val tweaks = JSONObject(styleJson ?: "{}")
        for (key in tweaks.keys()) callback?.resolveWidgetData(tweaks.get(key).toString(), key)
        onResult.invoke(styleJson ?: "")
    }

    /** The data a script's widget template reads from a view: its text under the key. */
    fun resolveArray(view: View?, templateRef: String, key: String, activity: Activity): JsonArray {
        val data = JsonArray()
        val item = JsonObject()
        item.addProperty("key", key)
        item.addProperty("template", templateRef)
        item.addProperty("value", (view as? TextView)?.text?.toString() ?: "")
        data.add(item)
        return data
    }

    /** The slider's media for a script: the product's variant images. */
    fun buildSliderMedia(templateRef: String, variants: List<ProductVariant>?, activity: Activity, key: String): JsonArray {
        val data = JsonArray()
        variants?.forEach { variant -> variant.imagesArray.forEach { data.add(it) } }
        return data
    }

    companion object {
        /** The page the store's scripts talk to: the last one registered. */
        private var callback: Callback? = null

        // The product page's layout slots and style lists.
        @JvmField var styleJson = JSONArray()
        @JvmField var sectionJson = JSONArray()
        @JvmField var bannerJson = JSONArray()
        @JvmField var gridJson = JSONArray()
        @JvmField var listJson = JSONArray()
        @JvmField var headerJson = JSONArray()
        @JvmField var footerJson = JSONArray()
        @JvmField var paddingJson = JSONArray()
        @JvmField var aboveImageCarousel = JSONArray()
        @JvmField var aboveProductDetails = JSONArray()
        @JvmField var aboveVariants = JSONArray()
        @JvmField var aboveAddToCart = JSONArray()
        @JvmField var aboveProductDescription = JSONArray()
        @JvmField var aboveRecentlyViewed = JSONArray()
        @JvmField var belowRecentlyViewed = JSONArray()
        @JvmField var aboveVariantsExtra = JSONArray()

        private const val CONFIG_KEY = "low_code_config"

        /** The store's low-code configuration as last saved, or an empty one. */
        fun getConfig(context: Context): String = DataStore.fetchValue(CONFIG_KEY).ifEmpty { "{}" }

        fun getAppInfoJson(context: Context): String = JSONObject()
            .put("appId", AppConstants.APP_ID).put("platform", "android").put("language", com.qualaro.utils.LanguageUtils.getLanguage())
            .toString()

        fun getCartProducts(context: Context): List<Product> =
            MyApplicationKt.getInstance().sdkHandler?.let { CartRepository.getProducts(it) } ?: emptyList()

        fun toProductJson(product: Product): String = Gson().toJson(product)

        /** Drops the saved configuration (sandbox mode switched). */
        fun clearCache() {
            DataStore.put(CONFIG_KEY, null)
        }

        /** Drops the page styles not yet applied. */
        fun flushPending() {
            styleJson = JSONArray()
            sectionJson = JSONArray()
        }

        /** A script asks to open a screen; the result names the screen asked for. */
        fun navigate(screen: String, pageType: String, context: Context, key: String?, data: String?, onResult: Function1<String, Unit>) {
            onResult.invoke(screen)
        }

        /** Shows a script's HTML in the banner of its slot. */
        fun showWebviewBanner(widget: WebviewBannerWidget?, instanceId: String, instanceKey: String, isIndex: Boolean, html: String,
                              placement: String, scrollable: Boolean, category: EventCategory, onResult: Function1<String, Unit>) {
            if (widget == null) return
            widget.initialize(scrollable, category)
            widget.render(html, "", true, "", false, true, placement, false, null)
            onResult.invoke(instanceId)
        }

        @JvmField var aboveCartItem = JSONArray()
        @JvmField var belowCartItem = JSONArray()
        @JvmField var belowAddMore = JSONArray()
        @JvmField var abovePriceDetails = JSONArray()
        @JvmField var belowPriceDetails = JSONArray()
        @JvmField var belowClearCart = JSONArray()
        @JvmField var hidden = JSONArray()

        // Cart attributes that the store's low-code pages ask the checkout to send.
        @JvmField val orderAttributes = HashMap<String, Any?>()

        @JvmStatic
        fun getOrderAttributes(): Map<String, Any?> = orderAttributes

        /** Drops every customisation, as for a store that has none. */
        @JvmStatic
        fun resetStyles() {
            aboveCartItem = JSONArray()
            belowCartItem = JSONArray()
            belowAddMore = JSONArray()
            abovePriceDetails = JSONArray()
            belowPriceDetails = JSONArray()
            belowClearCart = JSONArray()
            hidden = JSONArray()
            orderAttributes.clear()
        }

        // The account screen's sandbox switch resets the styles and has the store's current ones loaded again.
        @JvmStatic
        fun reset() = resetStyles()

        /** Nothing to load here: the store's styles come with its config, which the next screens load again. */
        @JvmStatic
        fun reloadStyles() {
        }
    }
}
