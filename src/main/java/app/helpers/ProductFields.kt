package app.helpers

import com.qualaro.widget.other.FontTextView

/** Keys and names the helpers share: payload keys, device brands, link path segments, the font. */
object ProductFields {
    enum class DeviceBrand(val key: String) {
        HUAWEI("huawei"),
        HONOR("honor")
    }

    /** Keys of the one-click checkout request. */
    enum class CheckoutKeys(val key: String) {
        APPID("appid"),
        VARIANTID("variantId"),
        QUANTITY("quantity"),
        PRODUCTID("productId"),
        LINEITEMS("lineItems"),
        DISCOUNTCODE("discountCode")
    }

    /** Keys of an integration metric. */
    enum class IntegrationKeys(val key: String) {
        INTEGRATION_NAME("integration_name"),
        ENABLED("enabled"),
        URL("url"),
        CART_COUNT("cart_count"),
        EXCEPTION("exception"),
        ZIPCODE("zipcode"),
        PRODUCT_ID("product_id"),
        VARIANT_ID("variant_id"),
        USER_ID("user_id"),
        COUPON_CODE("coupon_code")
    }

    /** Path segments of store links that open a collection, a product or the rewards page. */
    enum class PathKeys(val key: String) {
        COLLECTIONS("collections"),
        PRODUCTS("products"),
        REWARD("reward")
    }

    /** The app's regular font file in assets. */
    @JvmStatic
    fun fontName(): String = FontTextView.regularFontName

    /** Keys of the cart attributes that the checkout adds. */
    enum class Keys(val value: String) {
        LUID("luid")
    }
}
