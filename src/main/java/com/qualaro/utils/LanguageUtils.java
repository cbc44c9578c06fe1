package com.qualaro.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The language the customer chose, kept in the app's preference file; the app's contexts use its locale.
 */
public class LanguageUtils {
    private static final String PREFS = "ROBIN_QUALARO";
    private static final String KEY = "selected_language";
    private static String language = "";
    private static JSONObject translations = new JSONObject();

    public static String getLanguage() {
        return language;
    }

    /** The chosen language's locale tag, or null while none is chosen. */
    public static String getLocale() {
        return language.isEmpty() ? null : language;
    }

    public static Context localizedContext(Context base) {
        language = base.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
        if (language.isEmpty()) return base;
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return base.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        if (language.isEmpty()) return;
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static void refreshLocale(Context context) {
        applyLocale(context);
    }

    /** The store's texts in the chosen language, as the back end sends them (key to text). */
    public static void setTranslations(JSONObject texts) {
        translations = texts;
    }

    /** The store's text for the key, or the fallback when the store has none. */
    public static String getTranslation(String key, String fallback) {
        String text = translations.optString(key, "");
        return text.isEmpty() ? fallback : text;
    }

    public static String fetchTranslation(String key, String fallback) {
        return getTranslation(key, fallback);
    }

    /** The store's text for the key, or "" when the store has none. */
    public static String fetchTranslation(String key) {
        return getTranslation(key, "");
    }

    public static String translate(String key, String fallback) {
        return getTranslation(key, fallback);
    }

    public static String fetchTranslationOrDefault(String key, String fallback) {
        return getTranslation(key, fallback);
    }

    /** The locale a checkout page is opened in: the app's language. */
    public static String getCurrentLocale() {
        return getLanguageCode();
    }

    /** The chosen language, or the store's default language while none is chosen. */
    public static String getLanguageCode() {
        return language.isEmpty() ? AppConfig.defaultLanguage : language;
    }

    /** The store's text for a value's key, such as an order status; the key itself when the store has none. */
    public static String translateValue(String key) {
        return getTranslation(key, key);
    }

    // The product page's forms of the same look-up: the store's text for a key, else the fallback.
    public static String translate(String key) {
        return getTranslation(key, key);
    }

    public static String translateWithDefault(String key, String fallback) {
        return getTranslation(key, fallback);
    }

    public static String getLocalizedString(String key) {
        return getTranslation(key, "");
    }

    public static String getLocalizedString(String key, String fallback) {
        return getTranslation(key, fallback);
    }

    public static String getLocalizedText(String key, String fallback) {
        return getTranslation(key, fallback);
    }

    public static String getText(String key) {
        return getTranslation(key, "");
    }

    public static String text(String key) {
        return getTranslation(key, "");
    }

    public static String textOrDefault(String key, String fallback) {
        return getTranslation(key, fallback);
    }

    public static String getTextOrDefault(String key, String fallback) {
        return getTranslation(key, fallback);
    }

    public static String localize(String key, String fallback) {
        return getTranslation(key, fallback);
    }

    /** Encodes a URL path part (a product handle). */
    public static final Encoder encoder = new Encoder();

    public static class Encoder {
        public String encode(String value) {
            return android.net.Uri.encode(value == null ? "" : value);
        }
    }

    /** What the product description page loads with: its base URL and the store's script tag. */
    public static final ResourceHelper resourceHelper = new ResourceHelper();

    public static class ResourceHelper {
        public String getScriptTag() {
            return "";
        }

        public String getBaseUrl(String handle) {
            return "https://" + AppConstants.SHOPIFY_DOMAIN + "/products/" + (handle == null ? "" : handle);
        }
    }
}
