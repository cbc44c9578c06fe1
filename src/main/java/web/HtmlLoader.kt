package web

import android.webkit.WebView

/** Shows a piece of HTML from the store's texts in a web view. */
object HtmlLoader {
    fun loadHtml(webView: WebView, html: String) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }
}
