package com.qualaro.robin.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import android.webkit.WebView;

/** A web page in the app: a URL (extra url) or an HTML page (extra value), e.g. a one-click checkout. */
public class BrowserActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String screenName = getIntent().getStringExtra("screenName");
        if (screenName != null) setTitle(screenName);
        String url = getIntent().getStringExtra("url");
        String html = getIntent().getStringExtra("value");
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        } else if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }
}
