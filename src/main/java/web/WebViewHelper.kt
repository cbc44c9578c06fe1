package web

import android.webkit.WebView

/** Shows an HTML text in a web view. */
object WebViewHelper {
    fun loadHtml(webView: WebView, html: String) {
        webView.settings.javaScriptEnabled = true
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }
}
