package com.qualaro.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's static settings. loadConstants fills them from the bundled settings file
 * (assets/settings.json); the store's config from the back end fills the rest later.
 */
public class AppConstants {
    public static final String EMPTY_STRING = "";
    private static final String SETTINGS_FILE = "settings.json";
    private static final String PREFS = "ROBIN_QUALARO";

    public static String APP_ID = EMPTY_STRING;
    public static String APP_NAME = EMPTY_STRING;
    public static String QUALARO_VERSION = "0";
    public static String PACKAGE_NAME = EMPTY_STRING;
    public static String BASE_API_URL = EMPTY_STRING;
    // The checkout source of a live-show reservation, and the analytics event an opened checkout logs.
    public static final String RESERVATION = "reservation";
    public static String EVENT = EMPTY_STRING;
    public static String SHOPIFY_DOMAIN = EMPTY_STRING;
    public static String STORE_URL = EMPTY_STRING;
    public static String STORE_PLATFORM = EMPTY_STRING;
    public static String SHOPIFY_STOREFRONT_ACCESSTOKEN = EMPTY_STRING;
    public static String SHOPIFY_STORE_DATA_STOREFRONT_ACCESSTOKEN = EMPTY_STRING;
    public static String ANALYTIC_KEY = EMPTY_STRING;
    public static String FACEBOOK_SDK_APPID = EMPTY_STRING;
    public static String MOENGAGE_SDK_APPID = EMPTY_STRING;
    public static String PUSH_SOURCE = EMPTY_STRING;
    public static int SPLASH_LOADING_TIME = 0;
    public static boolean HAS_PREVIEW_MODE_ENABLED = false;
    public static boolean MOENGAGE_SDK_ENABLED = false;
    public static boolean FACEBOOK_SDK_ENABLED = false;
    public static boolean IS_CLEVERTAP_ENABLED = false;
    public static boolean MULTIPLE_GEO_LOCATION_ENABLED = false;
    public static boolean STORE_IS_ACTIVE = false;
    public static boolean MAINTENANCE_MODE_ON = false;
    public static boolean SHOULD_FORCE_UDPATE = false;
    public static JSONObject ADD_ON_CONFIG = null;
    public static Typeface FONT_REGULAR = Typeface.DEFAULT;
    public static Typeface FONT_BOLD = Typeface.DEFAULT_BOLD;

    // The account screen's look and pages, from the store's config, and the bottom bar's account source.
    public static final String BOTTOM_BAR_MY_ACCOUNT = "bottom_bar_my_account";
    public static String MY_ACCOUNT_BG_COLOR = EMPTY_STRING;
    public static String MY_ACCOUNT_LOGO_URL = EMPTY_STRING;
    // Store pickup keeps the store's address as the order's shipping address.
    public static boolean SHOULD_USE_STORE_ADDRESS = false;

    /** Turns logging the saved customer in at launch on or off. */
    public static void isAutoLoginEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("AUTO LOGIN ENABLED", enabled).apply();
    }

    public static void loadConstants(Context context) throws Exception {
        JSONObject settings;
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        APP_ID = settings.optString("APP_ID", APP_ID);
        APP_NAME = settings.optString("APP_NAME", APP_NAME);
        QUALARO_VERSION = settings.optString("QUALARO_VERSION", QUALARO_VERSION);
        PACKAGE_NAME = context.getPackageName();
        BASE_API_URL = settings.optString("BASE_API_URL", BASE_API_URL);
        DEFAULT_BASE_API_URL = BASE_API_URL;
        INTERCOM_API_KEY = settings.optString("INTERCOM_API_KEY", INTERCOM_API_KEY);
        INTERCOM_APP_ID = settings.optString("INTERCOM_APP_ID", INTERCOM_APP_ID);
        SHOPIFY_DOMAIN = settings.optString("SHOPIFY_DOMAIN", SHOPIFY_DOMAIN);
        STORE_URL = settings.optString("STORE_URL", STORE_URL);
        STORE_PLATFORM = settings.optString("STORE_PLATFORM", STORE_PLATFORM);
        ANALYTIC_KEY = settings.optString("ANALYTIC_KEY", ANALYTIC_KEY);
        FACEBOOK_SDK_APPID = settings.optString("FACEBOOK_SDK_APPID", FACEBOOK_SDK_APPID);
        MOENGAGE_SDK_APPID = settings.optString("MOENGAGE_SDK_APPID", MOENGAGE_SDK_APPID);
        MOENGAGE_SDK_ENABLED = settings.optBoolean("MOENGAGE_SDK_ENABLED", MOENGAGE_SDK_ENABLED);
        HAS_PREVIEW_MODE_ENABLED = settings.optBoolean("HAS_PREVIEW_MODE_ENABLED", HAS_PREVIEW_MODE_ENABLED);
        IP_LOOKUP_URL = settings.optString("IP_LOOKUP_URL", IP_LOOKUP_URL);
        STOREFRONT_TOKEN_KEY = settings.optString("STOREFRONT_TOKEN_KEY", STOREFRONT_TOKEN_KEY);
        CUSTOMER_ACCOUNT_API_URL = settings.optString("CUSTOMER_ACCOUNT_API_URL", CUSTOMER_ACCOUNT_API_URL);
        CUSTOMER_ACCOUNT_CLIENT_ID = settings.optString("CUSTOMER_ACCOUNT_CLIENT_ID", CUSTOMER_ACCOUNT_CLIENT_ID);
        STOREFRONT_API_URL = settings.optString("STOREFRONT_API_URL", STOREFRONT_API_URL);
    }

    /** The app's fonts: the given typeface, or the system's when none is given. */
    public static void initFonts(Typeface regular, Context context) {
        FONT_REGULAR = regular != null ? regular : Typeface.DEFAULT;
        FONT_BOLD = Typeface.create(FONT_REGULAR, Typeface.BOLD);
    }

    public static String getNotificationCampaignId(Context context) {
        return prefs(context).getString("NOTIFICATION_CAMPAIGN_ID", EMPTY_STRING);
    }

    public static String getlocalMultipleGeoAppId(Context context) {
        return prefs(context).getString("MULTIPLE_GEO_APP_ID", EMPTY_STRING);
    }

    public static void setlocalMultipleGeoAppId(Context context, String appId) {
        prefs(context).edit().putString("MULTIPLE_GEO_APP_ID", appId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // Settings and JSON keys the helpers and the product parser read (app.helpers.AppUtils, ProductParser).
    public static String DEFAULT = "Default";
    public static String DEFAULT_TITLE = "Default Title";
    public static String DEFAULT_COUNTRY = "IN";
    public static String ACCENT_COLOR = "#000000";
    public static String BADGE_COLOR = EMPTY_STRING;
    public static String OPTIONS_BG_COLOR = EMPTY_STRING;
    public static String TOOLBAR_COLOR = "#FFFFFF";
    public static String TOOLBAR_CONTENT_COLOR = "#000000";
    public static String SYSTEM_BAR_COLOR = "#FFFFFF";
    public static String LIVE_VIDEO_CHANNEL_ID = "LIVE_VIDEO_CHANNEL_ID";
    public static Object EMPTY_STATE_SEARCH_RESULTS_PAGE = EMPTY_STRING;
    public static Typeface TYPEFACE_DEFAULT = Typeface.DEFAULT;
    public static Typeface TYPEFACE_BOLD = Typeface.DEFAULT_BOLD;
    public static Map<String, String> cartProductsHandle = new HashMap<>();
    public static Integer MAX_CART_QUANTITY = 100;
    public static String INVENTORY_MANAGEMENT = "shopify";
    public static final String webviews = "webviews";
    public static final String data = "content";
    public static final String type = "content_type";
    public static final String content = "content";
    public static final String contentType = "content_type";
    public static final String visibility = "visibility";
    public static final String customization = "customization";
    public static final String elements = "elements";
    public static final String flows = "flows";
    public static final String hidden = "hidden";

    // The outside services the launch calls, from the settings: the IP-to-country lookup, the key the
    // storefront token is encrypted with, and the customer-account API with the app's client id there.
    public static String IP_LOOKUP_URL = EMPTY_STRING;
    public static String STOREFRONT_TOKEN_KEY = EMPTY_STRING;
    public static String CUSTOMER_ACCOUNT_API_URL = EMPTY_STRING;
    public static String CUSTOMER_ACCOUNT_CLIENT_ID = EMPTY_STRING;
    // Where the storefront's GraphQL API is called directly (without the client SDK).
    public static String STOREFRONT_API_URL = EMPTY_STRING;

    // Names of the cart attributes that the checkout sends (app.checkout).
    public static final String GROWLYTICS_DEVICE_ID = "growlytics_device_id";
    public static final String CUSTOM_DELIVERY_CHECKOUT_SERVICE_OPTION = "service_option";
    public static final String CUSTOM_DELIVERY_CHECKOUT_SELECT_BARANGAY = "barangay";
    public static final String CUSTOM_DELIVERY_CHECKOUT_DATE = "delivery_date";
    public static final String CUSTOM_DELIVERY_CHECKOUT_PICKUP_TIME = "pickup_time";
    public static final String CUSTOM_DELIVERY_CHECKOUT_OUT_OF_STOCK = "out_of_stock_note";
    public static final String PRIVATE_DELIVERY_CHECKOUT_SERVICE_OPTION = "service_option";
    public static final String PRIVATE_DELIVERY_CHECKOUT_DELIVERY_DATE = "delivery_date";
    public static final String PRIVATE_DELIVERY_CHECKOUT_DATE = "slot_date";
    public static final String PRIVATE_DELIVERY_CHECKOUT_TIME = "slot_time";
    public static final String PRIVATE_DELIVERY_LANG = "delivery_language";
    public static final String PRIVATE_DELIVERY_INVOICE_LANG = "invoice_language";

    // The product lists' alignments, colours, label sizes (sp, 0 = as laid out) and the tag that hides the buy buttons.
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_RIGHT = "right";
    public static String BUY_BUTTON_COLOR = "#000000";
    public static String DISCOUNT_TEXT_COLOR = "#388E3C";
    public static String VENDOR_TEXT_COLOR = "#757575";
    public static String HIDE_BUY_BUTTON_TAG = EMPTY_STRING;
    public static boolean PRODUCT_IMG_ASPECT_FILL = false;
    public static int PRODUCT_NAME_LABEL = 0;
    public static int SELLING_PRICE_LABEL = 0;
    // Product pictures' height to width (0 = as laid out); the out-of-stock overlay's switches, which the grids' settings change.
    public static float PRODUCT_IMG_ASPECT_RATIO = 0f;
    public static boolean OUT_OF_STOCK_IMAGE = false;
    public static boolean HIDE_OUT_OF_STOCK = false;
    public static String OUT_OF_STOCK_IMAGE_URL = EMPTY_STRING;
    // The display settings of the app's own pages; the collection list's cards read "search-results-page".
    public static JSONObject DEFAULT_PAGES_JSON = defaultPages();

    /** The app's own pages' settings for a store whose data has none. */
    public static JSONObject defaultPages() {
        try {
            return new JSONObject("{\"search-results-page\": {\"config\": {\"show_plus_minus\": true, \"showDiscount\": true}}}");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // The reset-password screen's button text colour (empty = as laid out) and the store logo it shows.
    public static String PRIMARY_BUTTON_TEXT_COLOR = EMPTY_STRING;
    public static String APP_LOGO_URL = EMPTY_STRING;

    // The preview app's developer switch of the back end: the settings' URL, the one chosen instead (empty when
    // none), and the name of the choice that takes a typed URL; the name the chosen store shows in a multi-geo app.
    public static String DEFAULT_BASE_API_URL = EMPTY_STRING;
    public static String DYNAMIC_BASE_API_URL = EMPTY_STRING;
    public static final String OTHER = "Other";
    // The preview app's Intercom workspace (the SDK wants a key of the form android_sdk-..., 52 characters or more).
    public static String INTERCOM_API_KEY = EMPTY_STRING;
    public static String INTERCOM_APP_ID = EMPTY_STRING;

    public static void setlocalMultipleGeoDisplayName(Context context, String name) {
        prefs(context).edit().putString("MULTIPLE_GEO_DISPLAY_NAME", name).apply();
    }
    // The sign-in screens: the store's main colour, the login prompt's link colour (empty = the accent),
    // the login's outcome, and the names of Home's bottom-bar tabs.
    public static String PRIMARY_COLOR = "#000000";
    public static String LOGIN_ATTRIBUTED_TEXT_COLOR = EMPTY_STRING;
    public static String LOGIN_STATUS = EMPTY_STRING;
    public static final String BOTTOM_BAR_HOME = "home";
    public static final String BOTTOM_BAR_REWARDS = "rewards";

    // Product page settings.
    public static int CUSTOM_CART_BUTTON_SIZE = 0;
    public static String OUT_OF_STOCK_COLOR = "#9E9E9E";
    public static boolean PRODUCT_VIDEO_ASPECT_FILL = false;
    public static String TOOLBAR_CART_ICON = EMPTY_STRING;
    public static String collectionId = EMPTY_STRING;
}
