package com.qualaro.robin.kotlin.customWidget.webviewbanner;

import android.content.Context;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.qualaro.model.Product;

import org.json.JSONObject;

import logging.EventCategory;

/** A store-made web banner on the product page; it hears of the product, its variant and cart changes. */
public class WebviewBannerWidget extends WebView {
    private String content = "";

    public WebviewBannerWidget(Context context) {
        super(context);
    }

    public void initialize(boolean scrollable, EventCategory category) {
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(scrollable);
    }

    public void render(String content, String script, boolean isHtml, String sourceType, Boolean formSubmitted,
                       Boolean visibility, String placement, boolean sendTriggers, AlertDialog loading) {
        this.content = content == null ? "" : content;
        if (isHtml) {
            loadDataWithBaseURL(null, this.content, "text/html", "UTF-8", null);
        } else if (!this.content.isEmpty()) {
            loadUrl(this.content);
        }
        if (loading != null) loading.dismiss();
    }

    private void send(String event, String data) {
        evaluateJavascript("window.dispatchEvent(new CustomEvent('" + event + "', {detail: " + JSONObject.quote(data) + "}));", null);
    }

    public void loadWithData(String config, Product product, String variantJson) {
        send("productLoaded", variantJson == null ? "" : variantJson);
    }

    public void updateSelectedVariant(String config, Product product, String variantJson) {
        send("variantSelected", variantJson == null ? "" : variantJson);
    }

    public void onProductAdded(String appInfoJson, String productJson) {
        send("productAdded", productJson);
    }

    public void onCartAction(String appInfoJson, String action, String productJson) {
        send("cart" + action, productJson);
    }

    public void updateProduct(String appInfoJson, String productJson) {
        send("productUpdated", productJson);
    }
}
