package com.qualaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.qualaro.model.AppConstants;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.data.manager.DataStore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import resources.ColorRes;

/**
 * Small view and session helpers shared by the screens.
 */
public class ViewUtils {
    public static void showToast(Context context, String message) {
        if (context != null && message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Store builds run in portrait. */
    public static void setupActivity(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** A customer who logged in with multipass is logged in again the same way. */
    public static boolean isShopifyCustomerFlow() {
        return Boolean.TRUE.equals(DataStore.INSTANCE.get("MULTI PASS ENABLE", false));
    }

    // Sizes, the toolbar's tone, Shopify global ids (gid://shopify/Type/123, sent Base64-encoded)
    // and the back end's request signature, for app.helpers.AppUtils.
    private static final String VARIANT_GID = "gid://shopify/ProductVariant/";

    public static int dpToPixels(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** A toolbar colour dark enough (weighted luma at most half) to need light content. */
    public static boolean isDarkToolbar() {
        int color = Color.parseColor(AppConstants.TOOLBAR_COLOR);
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    /** The numeric id inside a global id, whether given raw or Base64-encoded. */
    private static String lastIdSegment(String id) {
        String gid = id;
        if (!id.startsWith("gid://")) {
            try {
                gid = new String(Base64.decode(id, Base64.DEFAULT), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                gid = id;
            }
        }
        if (!gid.startsWith("gid://")) return id;
        String last = gid.substring(gid.lastIndexOf('/') + 1);
        int query = last.indexOf('?');
        return query < 0 ? last : last.substring(0, query);
    }

    /** The customer's numeric id from their (encoded) global id. */
    public static String decodeCustomer(String customerId) {
        return lastIdSegment(customerId);
    }

    /** The variant's numeric id from its (encoded) global id. */
    public static String decodeVariantId(String variantId) {
        return lastIdSegment(variantId);
    }

    /** The Base64-encoded global id of a variant given by its numeric id. */
    public static String encodeVariantId(String variantId) {
        String gid = variantId.startsWith("gid://") ? variantId : VARIANT_GID + lastIdSegment(variantId);
        return Base64.encodeToString(gid.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The signature the back end checks on a request: HMAC-SHA256 of the signed text (the
     * endpoint, or the device id with the app id) keyed with the app's id.
     */
    public static byte[] generateSignature(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(AppConstants.APP_ID.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signature as header text (Base64, one line). */
    public static String encodeSignature(byte[] signature) {
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }

    /** The multipass token the back end gave at the customer's last login (empty when none). */
    public static String getMultiPassAccessToken() {
        return String.valueOf(DataStore.INSTANCE.get("MULTI_PASS_ACCESS_TOKEN", ""));
    }

    // The checkout's forms: the variant id of a cart line, and this device's id.
    public static String toVariantId(String variantId) {
        return decodeVariantId(variantId);
    }

    /** This device's id (ANDROID_ID), or "" when it has none. */
    public String getDeviceId() {
        String id = Settings.Secure.getString(MyApplicationKt.Companion.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    // For the product lists: sizes in dp, and the plain colour shown until a product's picture loads.
    public static int dpToPx(double dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static Drawable getPlaceholderDrawable(Context context) {
        return new ColorDrawable(ContextCompat.getColor(context, ColorRes.very_light_grey));
    }

    public static boolean isValidEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // The sign-in screens' alerts, error bodies and review link.
    public static boolean isDarkTheme() {
        return isDarkToolbar();
    }

    public static void showAlert(Activity activity, String message) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A back-end error body {translationKey, message}. */
    public static ErrorModel parseErrorResponse(String body) {
        ErrorModel error = new ErrorModel();
        try {
            org.json.JSONObject json = new org.json.JSONObject(body);
            error.translationKey = json.optString("translationKey");
            error.message = json.optString("message");
        } catch (org.json.JSONException e) {
            error.message = body;
        }
        return error;
    }

    public static class ErrorModel {
        public String translationKey;
        public String message;
    }

    /** The product's page, where its reviews are written. */
    public static void openReviewPage(String productId, Activity activity) {
        activity.startActivity(new android.content.Intent()
                .setClassName(activity, "com.qualaro.robin.activity.ProductDetailsActivity")
                .putExtra("productID", productId));
    }
}
