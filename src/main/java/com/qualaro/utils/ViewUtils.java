package com.qualaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.data.manager.DataStore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.helpers.DeviceInfo;

import res.StringRes;
import res.Styles;
import com.qualaro.model.AppConfig;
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

    /** A colour dark enough (weighted luma at most half) to need light text on it. */
    public static boolean isDarkColor(int color) {
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 >= 0.5;
    }

    /** Prices are shown converted when the store turns multi-currency on with a rate from its currency. */
    public static boolean isCurrencyConverted() {
        return AppConfig.multiCurrencyEnabled && AppConfig.currencyRate > 0;
    }

    public static Float convertPrice(Float price) {
        return price * AppConfig.currencyRate;
    }

    public static String formatConvertedPrice(String price) {
        return PriceFormatter.formatPrice(Float.parseFloat(price));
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
        return DeviceInfo.getDeviceId(MyApplicationKt.Companion.getApplication());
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

    private static Runnable okListener;

    /** A message with OK; OK runs what setOnOkListener last gave. */
    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity, Styles.customAlert)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(StringRes.ok), (d, which) -> {
                    if (okListener != null) okListener.run();
                })
                .show();
    }

    public void setOnOkListener(Runnable listener) {
        okListener = listener;
    }

    public static Drawable placeholderDrawable(Context context) {
        return getPlaceholderDrawable(context);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    /** Shows the local cart's number of items on the activity's cart badge, when it has one. */
    public static void refreshActivity(Context context, Activity activity) {
        android.widget.TextView badge = activity.findViewById(com.qualaro.robin.R.id.cart_badge);
        cart.CartDbHelper helper = MyApplicationKt.Companion.getApplication().getSdkHandler();
        if (badge == null || helper == null) return;
        int count = 0;
        for (com.qualaro.model.Product product : cart.CartRepository.getProducts(helper)) {
            count += product.quantity == null ? 0 : product.quantity;
        }
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    public static void refreshCartCount(Context context, Activity activity) {
        refreshActivity(context, activity);
    }

    // The account screen's privacy row and its logout.
    /** The privacy row's text, which opens sending the app's logs; underlined as a link unless plain. */
    public static CharSequence getPrivacyText(boolean plain) {
        String text = LanguageUtils.fetchTranslation("my_account_send_logs_text",
                MyApplicationKt.Companion.getApplication().getString(com.qualaro.robin.R.string.send_logs_text));
        if (plain) return text;
        android.text.SpannableString link = new android.text.SpannableString(text);
        link.setSpan(new android.text.style.UnderlineSpan(), 0, text.length(), 0);
        return link;
    }

    /** Forgets the signed-out customer's order in progress. */
    public static void clearSessionCaches() {
        AppConfig.setCurrentOrder(null);
        AppConfig.setBlynkCurrentOrder(null);
    }

    // The address form's network check.
    /** Hears which way the customer goes on from the network error. */
    // Screens hear the chosen way on under either name: each implements one, and the other hands on to it.
    public interface NetworkListener {
        default void onFlowSelected(String flow) {
            onActionSelected(flow);
        }

        default void onActionSelected(String action) {
            onFlowSelected(action);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return MyApplicationKt.Companion.isNetworkAvailable();
    }

    /** Tells that there is no network; OK hands the flow on to the listener. */
    public static void showNetworkError(Activity activity, NetworkListener listener, String flow) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(LanguageUtils.fetchTranslation("no_internet_message", activity.getString(res.StringRes.no_internet_message)))
                .setPositiveButton(res.StringRes.ok, (d, which) -> listener.onFlowSelected(flow))
                .show();
    }

    // The sign-in screens' alerts, error bodies and review link.
    public static boolean isDarkTheme() {
        return isDarkToolbar();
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

    /** What a failed back-end call shows: a refusal's own message (errorMessage of its body), else the failure's message. */
    public static String errorMessage(Throwable error) {
        if (!(error instanceof retrofit2.HttpException)) return error.getMessage();
        try {
            return errorMessage(((retrofit2.HttpException) error).response().errorBody().string());
        } catch (java.io.IOException e) {
            return error.getMessage();
        }
    }

    /** A refusal's body's message, in the store's text for its translation key when the store has one. */
    public static String errorMessage(String body) {
        ErrorModel error = parseErrorResponse(body);
        return LanguageUtils.fetchTranslation(error.translationKey, error.message);
    }

    /** The product's page, where its reviews are written. */
    public static void openReviewPage(String productId, Activity activity) {
        activity.startActivity(new android.content.Intent()
                .setClassName(activity, "com.qualaro.robin.activity.ProductDetailsActivity")
                .putExtra("productID", productId));
    }

    // The product page's helpers.

    private static final String PINCODE_KEY = "saved_pincode";

    public static boolean isNetworkConnected(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        android.net.NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Activity activity) {
        return isNetworkConnected(activity);
    }

    /** Asks the screen to retry its action when the network comes back. */
    public static void registerNetworkListener(Activity activity, NetworkListener listener) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online there is nothing to retry; a callback registered then would fire at once.
        if (manager == null || isNetworkConnected(activity)) return;
        manager.registerDefaultNetworkCallback(new android.net.ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(android.net.Network network) {
                manager.unregisterNetworkCallback(this);
                activity.runOnUiThread(() -> {
                    if (listener != null && !activity.isFinishing()) listener.onActionSelected("");
                });
            }
        });
    }

    private static void showActionDialog(Activity activity, NetworkListener listener, String message, String action) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(activity.getString(res.StringRes.retry), (d, which) -> {
                    if (listener != null) listener.onActionSelected(action);
                })
                .show();
    }

    public static void showNoNetworkDialog(Activity activity, NetworkListener listener, String action) {
        showActionDialog(activity, listener, activity.getString(res.StringRes.no_internet_message), action);
    }

    public static void showRetryDialog(Activity activity, NetworkListener listener, String action) {
        showActionDialog(activity, listener, activity.getString(res.StringRes.generic_error_message), action);
    }

    public static void showAlert(Activity activity, NetworkListener listener, String action) {
        showActionDialog(activity, listener, activity.getString(res.StringRes.generic_error_message), action);
    }

    public static void showMessage(Activity activity, String message) {
        showToast(activity, message);
    }

    public static void showErrorMessage(Activity activity, String message) {
        showToast(activity, message);
    }

    public static void showSearchIcon(Activity activity, NetworkListener listener) {
    }

    /** The screen's toolbar: the back arrow closes it. */
    public static void setupToolbar(Activity activity) {
        android.view.View back = activity.findViewById(res.IdRes.toolbar_back);
        if (back != null) back.setOnClickListener(v -> activity.onBackPressed());
    }

    public static void setTitle(Activity activity, String title) {
        activity.setTitle(title);
    }

    /** The number of items in the local cart, shown on the screen's cart badge. */
    public static void updateCartBadge(Context context, Activity activity) {
        int count = 0;
        cart.CartDbHelper helper = MyApplicationKt.getInstance().getSdkHandler();
        if (helper != null) {
            for (com.qualaro.model.Product product : cart.CartRepository.getProducts(helper)) {
                count += product.quantity == null ? 1 : product.quantity;
            }
        }
        android.widget.TextView badge = activity.findViewById(res.IdRes.cart_badge);
        if (badge != null) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(count > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    public static void updateCartCount(Context context, Activity activity) {
        updateCartBadge(context, activity);
    }

    public static void showCartMessage(Context context, Activity activity) {
        updateCartBadge(context, activity);
    }

    public static void openLink(Activity activity, String url) {
        try {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        } catch (RuntimeException e) {
            showToast(activity, url);
        }
    }

    public static void openJudgeme(String productId, Activity activity) {
        openLink(activity, "https://" + AppConstants.SHOPIFY_DOMAIN + "/products/" + productId + "#judgeme_product_reviews");
    }

    public static void openReviews(String productId, Activity activity) {
        com.qualaro.model.Product product = new com.qualaro.model.Product();
        product.setProductID(productId);
        com.qualaro.robin.kotlin.ui.reviewlist.fragment.ReviewFragmentKt.selectedProduct = product;
        activity.startActivity(new android.content.Intent(activity, com.qualaro.robin.kotlin.ui.reviewlist.activity.ReviewActivityKt.class));
    }

    public static void applyText(Activity activity, String pincode) {
        android.widget.TextView text = activity.findViewById(res.IdRes.pincode_textview);
        if (text != null) text.setText(pincode);
    }

    public static void savePincode(Activity activity, String pincode) {
        DataStore.INSTANCE.putString(PINCODE_KEY, pincode == null ? "" : pincode);
    }

    public static String getSavedPincode() {
        return DataStore.INSTANCE.fetchValue(PINCODE_KEY);
    }

    public static androidx.appcompat.app.AlertDialog createLoadingDialog(Context context) {
        return new androidx.appcompat.app.AlertDialog.Builder(context).setMessage("...").create();
    }

    public static void fixListHeight(android.widget.ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View item = adapter.getView(i, null, list);
            item.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED),
                    android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = height + list.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        list.setLayoutParams(params);
    }

    public static void setListViewHeight(android.widget.ListView list) {
        fixListHeight(list);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getItemWidth() {
        return getScreenWidth() * 2 / 5;
    }

    public static org.json.JSONObject getListConfig() {
        return new org.json.JSONObject();
    }

    /** The variant id of a cart line's option string (a storefront variant id, plain). */
    public static String getVariantId(String optionString) {
        return optionString == null ? "" : toVariantId(optionString);
    }

    public static String getOptionId(String optionString) {
        return getVariantId(optionString);
    }

    public static String getScreenName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    public static String safeString(String value) {
        return value == null ? "" : value;
    }

    /** The path and query of a URL, which the back end's request signature covers. */
    public static String getUrlPath(String url) {
        android.net.Uri uri = android.net.Uri.parse(url);
        return uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }

    public static String signUrl(String url) {
        return getUrlPath(url);
    }

    /** The Authorization header of a signed back-end call: the HMAC signature of the path. */
    public static String getAuthorizationHeader(String path) {
        return encodeSignature(generateSignature(path));
    }

    public static String buildAuthorizationHeader(String path) {
        return getAuthorizationHeader(path);
    }

    public static void handleEventResponse(Context context, String response) {
    }
}
