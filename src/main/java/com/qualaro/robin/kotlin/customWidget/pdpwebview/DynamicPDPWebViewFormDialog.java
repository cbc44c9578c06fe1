package com.qualaro.robin.kotlin.customWidget.pdpwebview;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.qualaro.model.Product;

import org.json.JSONObject;

/** A store-made web form over the product page (its URL from the product or a low-code popup). */
public class DynamicPDPWebViewFormDialog extends DialogFragment {
    private String formUrl = "";
    private String title = "";

    public void configure(String forms, Product product, Boolean eventTag, Activity activity, JSONObject flags,
                          String type, String url, String mode, String formTitle) {
        formUrl = url == null || url.isEmpty() ? forms : url;
        title = formTitle;
    }

    public void setFormData(String formId, Product product, Boolean eventTag, Activity activity, JSONObject flags,
                            String url, String type, String mode, String formTitle) {
        configure(formId, product, eventTag, activity, flags, type, url, mode, formTitle);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        if (formUrl != null && formUrl.startsWith("http")) webView.loadUrl(formUrl);
        return webView;
    }
}
