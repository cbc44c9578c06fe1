/*
 * Opens the link under "action_url" in a product's JSON extra values with a view intent, for the
 * product's custom button.
 */
package com.qualaro.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qualaro.model.Product;

import org.json.JSONObject;

/** Runs the action a product carries (its custom button): opens its link. */
public class ProductActionUtils {
    public static void handleAction(Activity activity, Product product) {
        if (product == null || product.extra_values == null || product.extra_values.isEmpty()) return;
        try {
            // optString gives "" for a missing key, so a product without a link starts nothing;
            // bad JSON or no app for the link ends in the catch.
            String link = new JSONObject(product.extra_values).optString("action_url");
            if (!link.isEmpty()) activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
