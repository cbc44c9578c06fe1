/*
 * Keeps a form URL and a title, set by configure or setFormData before the dialog is shown, and
 * shows that URL in a JavaScript-enabled web view. The other parameters are accepted and ignored.
 */
package com.qualaro.robin.kotlin.customWidget.pdpwebview

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.qualaro.model.Product
import org.json.JSONObject

/** A store-made web form over the product page (its URL from the product or a low-code popup). */
class DynamicPDPWebViewFormDialog : DialogFragment() {
    private var formUrl: String? = ""
    private var title: String? = ""

    fun configure(forms: String?, product: Product?, eventTag: Boolean?, activity: Activity?, flags: JSONObject?,
                  type: String?, url: String?, mode: String?, formTitle: String?) {
        // A non-empty url argument wins; a null or empty one falls back to the forms argument.
        formUrl = if (url.isNullOrEmpty()) forms else url
        title = formTitle
    }

    fun setFormData(formId: String?, product: Product?, eventTag: Boolean?, activity: Activity?, flags: JSONObject?,
                    url: String?, type: String?, mode: String?, formTitle: String?) {
        // Its parameters put url before type, unlike configure's; each is passed on to the
        // matching one.
        configure(formId, product, eventTag, activity, flags, type, url, mode, formTitle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        val url = formUrl
        // A null URL, or any URL not starting with "http", leaves the web view blank.
        if (url != null && url.startsWith("http")) webView.loadUrl(url)
        return webView
    }
}
