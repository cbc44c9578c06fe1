/*
 * Hands out fixed translation keys for the product page from one shared object. Each key is
 * "product_page_" followed by the method's name in snake case, with any get prefix dropped;
 * getSkuLabel, for example, gives "product_page_sku_label". getLanguage alone returns a value
 * instead of a key.
 */
package localization;

/** Translation keys of the product page's labels; the texts come from the store's translations. */
public class Localization {
    /**
     * INSTANCE, instance and Companion are one object, so callers written against any of these
     * names share it.
     */
    public static final Localization INSTANCE = new Localization();
    public static final Localization instance = INSTANCE;
    public static final Localization Companion = INSTANCE;

    /**
     * Kotlin callers see this and every other get-prefixed getter as a property, such as
     * completeSubscriptionKey.
     */
    public String getCompleteSubscriptionKey() {
        return "product_page_complete_subscription_key";
    }

    public String getPreOrderKey() {
        return "product_page_pre_order_key";
    }

    public String getAccessDeniedText() {
        return "product_page_access_denied_text";
    }

    public String getBarcodeLabel() {
        return "product_page_barcode_label";
    }

    public String getBrandLabel() {
        return "product_page_brand_label";
    }

    public String getDefaultStrings() {
        return "product_page_default_strings";
    }

    public String getHtmlTitle() {
        return "product_page_html_title";
    }

    public String getInStockLabel() {
        return "product_page_in_stock_label";
    }

    /**
     * getOutOfStockLabel, getOutOfStockText and getOutOfStockEmailText give three separate keys,
     * so each of those out-of-stock texts is translated on its own.
     */
    public String getOutOfStockLabel() {
        return "product_page_out_of_stock_label";
    }

    public String getOutOfStockText() {
        return "product_page_out_of_stock_text";
    }

    public String getQuantityLabel() {
        return "product_page_quantity_label";
    }

    public String getRecentlyViewedLabel() {
        return "product_page_recently_viewed_label";
    }

    public String getRelatedProductsLabel() {
        return "product_page_related_products_label";
    }

    public String getRewardPointsLabel() {
        return "product_page_reward_points_label";
    }

    public String getSkuLabel() {
        return "product_page_sku_label";
    }

    public String getStockAvailabilityMessage() {
        return "product_page_stock_availability_message";
    }

    public String getUploadLocale() {
        return "product_page_upload_locale";
    }

    /**
     * Without a get prefix, Kotlin calls this as productDetailsTitle() instead of reading a
     * property; reviewsLabel, viewInCartTitle and writeReviewTitle behave alike.
     */
    public String productDetailsTitle() {
        return "product_page_product_details_title";
    }

    public String getCrossSellTitle() {
        return "product_page_cross_sell_title";
    }

    public String getEmailMeButtonTitle() {
        return "product_page_email_me_button_title";
    }

    /**
     * Unlike the other methods, this returns no key but whatever language LanguageUtils reports at
     * the time of the call.
     */
    public String getLanguage() {
        return com.qualaro.utils.LanguageUtils.getLanguage();
    }

    public String getOutOfStockEmailText() {
        return "product_page_out_of_stock_email_text";
    }

    public String getRestrictQuantityAlertMessage() {
        return "product_page_restrict_quantity_alert_message";
    }

    public String getStrings() {
        return "product_page_strings";
    }

    public String getText() {
        return "product_page_text";
    }

    /**
     * The locale-named keys (delivery, description, discount, options, size chart and upload) are
     * translation keys like the rest, not locale codes.
     */
    public String getDeliveryLocale() {
        return "product_page_delivery_locale";
    }

    public String getDescriptionLocale() {
        return "product_page_description_locale";
    }

    public String getDiscountLocale() {
        return "product_page_discount_locale";
    }

    public String getOptionsLocale() {
        return "product_page_options_locale";
    }

    public String getSizeChartLocale() {
        return "product_page_size_chart_locale";
    }

    public String reviewsLabel() {
        return "product_page_reviews_label";
    }

    public String viewInCartTitle() {
        return "product_page_view_in_cart_title";
    }

    public String writeReviewTitle() {
        return "product_page_write_review_title";
    }
}
