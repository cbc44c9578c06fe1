/*
 * A web view that loads the banner either as inline HTML or from a URL. It passes product and cart
 * events to the page as CustomEvents on window, each carrying a JSON string as its detail.
 */
package com.qualaro.robin.kotlin.customWidget.webviewbanner

import android.content.Context
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.qualaro.model.Product
import logging.EventCategory
import org.json.JSONObject

/** A store-made web banner on the product page; it hears of the product, its variant and cart changes. */
class WebviewBannerWidget(context: Context) : WebView(context) {
    private var content = ""

    fun initialize(scrollable: Boolean, category: EventCategory?) {
        settings.javaScriptEnabled = true
        isVerticalScrollBarEnabled = scrollable
    }

    fun render(content: String?, script: String?, isHtml: Boolean, sourceType: String?, formSubmitted: Boolean?,
               visibility: Boolean?, placement: String?, sendTriggers: Boolean, loading: AlertDialog?) {
        this.content = content ?: ""
        // HTML content loads with a null base URL. Other content is taken as a URL, and empty
        // content loads nothing.
        if (isHtml) {
            loadDataWithBaseURL(null, this.content, "text/html", "UTF-8", null)
        } else if (this.content.isNotEmpty()) {
            loadUrl(this.content)
        }
        loading?.dismiss()
    }

    private fun send(event: String, data: String?) {
        // JSONObject.quote turns the data into a quoted string literal, so a detail such as
        // {"id":1} reaches listeners as text to parse, not as an object.
        evaluateJavascript("window.dispatchEvent(new CustomEvent('$event', {detail: ${JSONObject.quote(data)}}));", null)
    }

    fun loadWithData(config: String?, product: Product?, variantJson: String?) {
        send("productLoaded", variantJson ?: "")
    }

    fun updateSelectedVariant(config: String?, product: Product?, variantJson: String?) {
        send("variantSelected", variantJson ?: "")
    }

    fun onProductAdded(appInfoJson: String?, productJson: String?) {
        send("productAdded", productJson)
    }

    fun onCartAction(appInfoJson: String?, action: String?, productJson: String?) {
        // The event name is built from the action, so an action "Add" dispatches "cartAdd".
        send("cart$action", productJson)
    }

    fun updateProduct(appInfoJson: String?, productJson: String?) {
        send("productUpdated", productJson)
    }
}
