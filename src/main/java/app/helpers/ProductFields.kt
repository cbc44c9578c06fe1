/*
 * Copies a store's launch answer into process-wide static settings on AppConfig and AppConstants,
 * plus one DataStore entry and the splash screen's sources list. parseStoreData checks the
 * answer's shape first and only then assigns. It walks fixed blocks of data (storeStatus,
 * features, multipleGeoLocation, webViewStoreSwitcher, addonConfig, myAccount, pages, addressPage)
 * and reads an absent block as an empty object. Two loops set fields by reflection, where each
 * listed name is both the JSON key and the public AppConfig field. The enums pair each constant
 * with a fixed string.
 */
package app.helpers

import android.content.Context
import app.product.ProductParser
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import com.qualaro.widget.other.FontTextView
import org.json.JSONArray
import org.json.JSONObject

/** Field names of the back end's answers and the helpers' payloads, and the reading of the store's data into the app's settings. */
object ProductFields {

    /**
     * Fills AppConfig and AppConstants from the store data the back end sends at launch
     * ({status, data}). True for a valid store: status "success" with the store's data. A setting
     * the store leaves out is off (or empty), so nothing is carried over from another store.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun parseStoreData(json: JSONObject, context: Context): Boolean {
        // These three checks run before any assignment, so a rejected answer leaves the previous
        // store's settings untouched; for example {"status":"success","data":{}} fails at the
        // appId check and returns false.
        if (json.optString("status") != "success") return false
        val data = json.optJSONObject("data") ?: return false
        if (data.optString("appId").isEmpty()) return false

        // optString gives an empty string for an absent key, so each of these text settings is
        // cleared when the store omits it, not kept.
        AppConstants.APP_NAME = data.optString("appName")
        AppConstants.STORE_PLATFORM = data.optString("platform")
        AppConstants.SHOPIFY_DOMAIN = data.optString("shopifyDomain")
        AppConstants.STORE_URL = data.optString("storeUrl")
        AppConstants.SHOPIFY_STORE_DATA_STOREFRONT_ACCESSTOKEN = data.optString("storefrontAccessToken")
        // optInt reads 0 when the key is absent or not a number; a numeric string such as "3" is
        // coerced to 3.
        AppConstants.SPLASH_LOADING_TIME = data.optInt("splashLoadingTime")
        AppConfig.sessionId = data.optString("sessionId")
        // Only this key has a fallback: an absent defaultLanguage becomes "en" instead of an empty
        // string.
        AppConfig.defaultLanguage = data.optString("defaultLanguage", "en")
        AppConfig.globalPlaceholderURL = data.optString("placeholderUrl")

        // An absent block is replaced by an empty object, so the reads below still run and set
        // each flag to false.
        val status = data.optJSONObject("storeStatus") ?: JSONObject()
        AppConstants.STORE_IS_ACTIVE = status.optBoolean("active")
        AppConstants.MAINTENANCE_MODE_ON = status.optBoolean("maintenance")
        AppConfig.isAppLaunchingSoon = status.optBoolean("launchingSoon")

        // The same empty-object substitution applies to features, which also feeds the reflective
        // loop and the sources list below.
        val features = data.optJSONObject("features") ?: JSONObject()
        AppConfig.nativeCheckoutEnabled = features.optBoolean("nativeCheckoutEnabled")
        AppConfig.newCustomerAccountEnabled = features.optBoolean("newCustomerAccountEnabled")
        AppConfig.accessTokenLoginEnabled = features.optBoolean("accessTokenLoginEnabled")
        AppConfig.isStoreFrontDecryptionEnabled = features.optBoolean("isStoreFrontDecryptionEnabled")
        AppConfig.flitsEnabled = features.optBoolean("flitsEnabled")
        AppConfig.shopifyMarketsEnabled = features.optBoolean("shopifyMarketsEnabled")
        AppConfig.swapMyShopifyDomain = features.optBoolean("swapMyShopifyDomain")
        AppConfig.initMobileBuySDKWithLocale = features.optBoolean("initMobileBuySDKWithLocale")
        AppConfig.homePageV2Enabled = features.optBoolean("homePageV2Enabled")
        AppConfig.homePaginationEnabled = features.optBoolean("homePaginationEnabled")
        // The product page's one-click checkouts.
        AppConfig.shopFloEnabled = features.optBoolean("shopFloEnabled")
        AppConfig.gokwikCheckoutEnabled = features.optBoolean("gokwikCheckoutEnabled")
        AppConfig.oneClickCheckoutEnabled = features.optBoolean("oneClickCheckoutEnabled")
        AppConfig.bactToStockFlagEnabled = features.optBoolean("bactToStockFlagEnabled")
        AppConfig.productReviewsEnabled = features.optBoolean("productReviewsEnabled")
        AppConfig.askQuestionEnabled = features.optBoolean("askQuestionEnabled")
        // The store's low-code scripts: the product page's web banners and style tweaks.
        AppConfig.isQualaroScriptsActive = features.optBoolean("isQualaroScriptsActive")
        // Bold subscriptions on the product page (its plans come with the add-on config's "bold_subscription").
        AppConfig.boldSubscriptionEnabled = features.optBoolean("boldSubscriptionEnabled")
        AppConfig.contactForPriceEnabled = features.optBoolean("contactForPriceEnabled")
        AppConfig.isShopifyEmiEnabled = features.optBoolean("isShopifyEmiEnabled")
        AppConfig.zipcodeValidatorEnabledinPDP = features.optBoolean("zipcodeValidatorEnabledinPDP")
        // The product page's custom options (e.g. an image upload) on products with only the default variant.
        AppConfig.customProductOptionsEnabled = features.optBoolean("customProductOptionsEnabled")
        AppConfig.agePopupEnabled = features.optBoolean("agePopupEnabled")
        AppConfig.onboardPageEnabled = features.optBoolean("onboardPageEnabled")
        AppConfig.onboardingPreferencesEnabled = features.optBoolean("onboardingPreferencesEnabled")
        AppConfig.hideOnBoardingCountryListPage = features.optBoolean("hideOnBoardingCountryListPage")
        AppConfig.marketUrlEnabledForAppUpdate = features.optBoolean("marketUrlEnabledForAppUpdate")
        AppConfig.cleverTapEnabled = features.optBoolean("cleverTapEnabled")
        // The AppConstants copy is taken from the AppConfig value just set, so the two agree after
        // a parse.
        AppConstants.IS_CLEVERTAP_ENABLED = AppConfig.cleverTapEnabled
        AppConfig.GrowlyticsEnabled = features.optBoolean("GrowlyticsEnabled")
        // The store's own (in-house) push: a notification's click is reported to the back end.
        DataStore.put("IN HOUSE ENABLED", features.optBoolean("inHouseEnabled"))
        AppConfig.branchSDKEnabled = features.optBoolean("branchSDKEnabled")
        AppConstants.FACEBOOK_SDK_ENABLED = features.optBoolean("facebookSdkEnabled")
        AppConfig.otpLoginEnabled = features.optBoolean("otpLoginEnabled")
        AppConfig.needPhoneNumberForRegistration = features.optBoolean("needPhoneNumberForRegistration")
        AppConfig.showCheckboxInRegisterPage = features.optBoolean("showCheckboxInRegisterPage")
        AppConfig.nickNamesInLiveSellingEnabled = features.optBoolean("nickNamesInLiveSellingEnabled")
        AppConfig.isWishlistEnabled = features.optBoolean("isWishlistEnabled")
        AppConfig.rewardifyFlagEnabled = features.optBoolean("rewardifyFlagEnabled")
        // The product page's strips: cross-sell, and the store's related products (storefront product JSON).
        AppConfig.crossSellEnabled = features.optBoolean("crossSellEnabled")
        AppConfig.relatedProductsEnabled = features.optBoolean("relatedProductsEnabled")
        // parseProducts takes an object, so the bare array is wrapped as {"products": [...]}; a
        // missing array is wrapped as an empty one, so the parser still gets a products key.
        AppConfig.relatedProducts = ProductParser.parseProducts(JSONObject().put("products", data.optJSONArray("relatedProducts") ?: JSONArray()))
        // The store's other settings, each under its own name: a switch, a number, a text or an object.
        for (name in listOf("discountText", "findifyEnabled", "hideVariantThatDoesNotExist", "loadInstantPdp",
            "looxEnabled", "productCustomizerEnabled", "resellingEnabled", "restrictQuantityBasedOnSku",
            "restrictedQuantity", "restricted_cart_limit", "shopifyRecommendationsEnabled", "showWriteReview",
            "sliderDotsRepositionEnabled", "taxLabelEnabled", "taxLabelJson", "viaEnabled", "addToCartButtonViewEnabled",
            "allowUserEmailInCheckout", "autoApplyCouponEnabled", "boldProductNameEnabled", "boldSellingPriceDisabled",
            "changeBackgroundColorOfWidgetsEnabled", "checkoutSheetKitEnabled", "common_reservation_enable",
            "customAddToCartLayout", "customDeliveryEnabled", "default_variant", "disablePlusMinusForMultipleVariants",
            "discountFrom", "discountInAllPagesPercentage", "growaveEnabled", "hideDefaultVariantEnabled",
            "hideOutOfStockProducts", "leftAlignedGridView", "lockedRouteHidePrice", "membershipIcon",
            "membershipPercentage", "membershipPriceEnabled", "metafieldBasedPricing", "minMaxifyEnabled",
            "multiCurrencyEnabled", "persistLoginAcrossStores", "plus_minus_at_top", "privateDeliveryEnabled",
            "productWishlistFlagEnabled", "quantityBreaksEnabled", "restrictCartLimitEnabled", "showDiscountInAllPages",
            "showDiscountValue", "showMetafieldInGridAndSlider", "showPlusMinusAtImageBottom", "sliderDotsPosition",
            "sliderDotsXMargin", "sliderDotsYMargin", "trackEvents", "variantsAsButtonsEnabled", "variantsAsPopupEnabled",
            "webEngageEnabled", "wishlist_at_top", "huaweiCitySupport", "hideProductName", "showDiscountPosition",
            "showRatingsPostion", "isoCurrencyCode", "cartPageUIComponentsJson")) {
            // getField only finds public fields. A name with no such field in AppConfig throws
            // NoSuchFieldException out of parseStoreData, after the settings above are already
            // written and before true is returned.
            val field = AppConfig::class.java.getField(name)
            // The field's declared type picks the reader, and set gets a null receiver, so each
            // named field must be static. For example, if restrictedQuantity is declared int,
            // features {"restrictedQuantity":"5"} goes through optInt and becomes 5, and an absent
            // key becomes 0.
            field.set(null, when (field.type) {
                Boolean::class.javaPrimitiveType -> features.optBoolean(name)
                Int::class.javaPrimitiveType -> features.optInt(name)
                // Float fields are read as a double with a 0.0 default and then narrowed, so 1.25
                // stays 1.25 and an absent key gives 0.0f.
                Float::class.javaPrimitiveType -> features.optDouble(name, 0.0).toFloat()
                // Object fields never become null here: an absent or non-object value is replaced
                // by an empty JSONObject.
                JSONObject::class.java -> features.optJSONObject(name) ?: JSONObject()
                else -> features.optString(name)
            })
        }
        // The review sources after whose reviews the product page opens the review form.
        SplashActivityKt.sources.clear()
        // The list is cleared first, so it holds only this store's sources. With no "sources"
        // array it stays empty, and entries keep the array's order.
        features.optJSONArray("sources")?.let { for (i in 0 until it.length()) SplashActivityKt.sources.add(it.getString(i)) }

        // The geo and store-switcher settings come from top-level blocks of data, not from
        // features, and each block defaults to an empty object.
        val geo = data.optJSONObject("multipleGeoLocation") ?: JSONObject()
        AppConstants.MULTIPLE_GEO_LOCATION_ENABLED = geo.optBoolean("enabled")
        AppConfig.showStoreSwitcherOnEveryAppOpen = geo.optBoolean("showStoreSwitcherOnEveryAppOpen")
        val switcher = data.optJSONObject("webViewStoreSwitcher") ?: JSONObject()
        AppConfig.webViewStoreSwitcherEnabled = switcher.optBoolean("enabled")
        // splashWebViewJson keeps the whole switcher block as read, its "enabled" key included;
        // with no block it is an empty object.
        AppConfig.splashWebViewJson = switcher

        val addon = data.optJSONObject("addonConfig") ?: JSONObject()
        // Both globals get the same JSONObject instance, so a change made through one is seen
        // through the other.
        AppConfig.addonConfigJson = addon
        AppConstants.ADD_ON_CONFIG = addon
        AppConfig.contactForPriceTag = addon.optString("contactForPriceTag")
        // The safe calls make a missing forcedupdate block, or a missing enabled key, read as
        // false.
        AppConstants.SHOULD_FORCE_UDPATE = addon.optJSONObject("forcedupdate")?.optBoolean("enabled") ?: false
        // This is two levels deep: if restrictShopifySdkCall or its android child is absent, both
        // restrictions below read false.
        val restriction = addon.optJSONObject("restrictShopifySdkCall")?.optJSONObject("android") ?: JSONObject()
        // The nested android object already held by newAddonObject is changed in place, not
        // replaced, so anything holding that object sees the new values.
        val android = AppConfig.newAddonObject.restrictShopifySdkCall.android
        android.hardRestriction = restriction.optBoolean("hardRestriction")
        android.softRestriction = restriction.optBoolean("softRestriction")
        val locked = addon.optJSONObject("lockedRoutes") ?: JSONObject()
        AppConfig.lockedRouteEntireStore = locked.optBoolean("entireStore")
        // Unlike most reads here, optJSONArray gives null when routes is absent or not an array,
        // so lockedRoutes can be null.
        AppConfig.lockedRoutes = locked.optJSONArray("routes")
        val sentry = addon.optJSONObject("sentry") ?: JSONObject()
        AppConfig.sentrySDKEnabled = sentry.optBoolean("enabled")
        // androidSentry mirrors sentrySDKEnabled, so it is set after it.
        AppConfig.androidSentry = AppConfig.sentrySDKEnabled
        AppConfig.sentryDsn = sentry.optString("dsn")
        // An absent minVersion falls back to the string "0", not to an empty string.
        AppConfig.SentryMinVersion = sentry.optString("minVersion", "0")
        val recentlyViewed = addon.optJSONObject("recentlyViewed") ?: JSONObject()
        AppConfig.recentlyViewed = recentlyViewed.optBoolean("enabled")
        // An absent aging value gives 30; a present 0 stays 0.
        AppConfig.recentlyViewedAging = recentlyViewed.optInt("aging", 30)

        val account = data.optJSONObject("myAccount") ?: JSONObject()
        for (flag in listOf("firebasePrivacyConsentView", "isPriceTestingEnabled",
            "christmasEnabled", "valentineEnabled", "showQRCodeForEmail", "hideMultipleNativeComponents",
            "hideNamePriceVendorSection", "webviewContentInMyAccounts", "clearCartOnLogoutEnabled")) {
            // Each flag must name a primitive boolean AppConfig field, or setBoolean throws; an
            // absent flag is written as false.
            AppConfig::class.java.getField(flag).setBoolean(null, account.optBoolean(flag))
        }
        AppConfig.memberShipLogoJson = account.optJSONObject("memberShipLogo") ?: JSONObject()
        AppConfig.webViewAddressPicker = account.optJSONObject("webViewAddressPicker") ?: JSONObject()
        // This runs after the line above, so it takes html from the object just stored; without a
        // picker block it is an empty string.
        AppConfig.webViewAddressPickerHtml = AppConfig.webViewAddressPicker.optString("html")
        AppConstants.MY_ACCOUNT_BG_COLOR = account.optString("bgColor")
        AppConstants.MY_ACCOUNT_LOGO_URL = account.optString("logoUrl")
        // Unlike the other blocks, an absent pages block falls back to
        // AppConstants.defaultPages(), not to an empty object.
        AppConstants.DEFAULT_PAGES_JSON = data.optJSONObject("pages") ?: AppConstants.defaultPages()
        val addressPage = data.optJSONObject("addressPage") ?: JSONObject()
        // A fresh AddressPageConfig is built on each parse, and each key defaults to that
        // instance's own value, so an absent key keeps the built-in default: with {"city":"A"}
        // only city changes.
        AppConfig.addressPageConfig = AppConfig.AddressPageConfig().apply {
            lastName = addressPage.optString("lastName", lastName)
            address1 = addressPage.optString("address1", address1)
            address2 = addressPage.optString("address2", address2)
            city = addressPage.optString("city", city)
            state = addressPage.optString("state", state)
            phoneNumber = addressPage.optString("phoneNumber", phoneNumber)
            zipcode = addressPage.optString("zipcode", zipcode)
            // pincodeDigitCount follows the same rule through optInt: an absent key keeps the
            // default, and a numeric string is coerced.
            pincodeDigitCount = addressPage.optInt("pincodeDigitCount", pincodeDigitCount)
        }
        // This is reached only when every read above has completed; any exception thrown earlier
        // skips it.
        return true
    }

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
        /**
         * These are snake_case keys, unlike the camelCase checkout keys above.
         */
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

    // Names of the integrations, payment methods and text fields the product page logs and fills.
    enum class IntegrationType(val key: String) { BACK_IN_STOCK("back_in_stock") }

    enum class PaymentMethod(val value: String) { BUYNOWPAYLATER("buy_now_pay_later") }

    /**
     * The value includes both pairs of braces, so it equals the full {{quantity}} token, not the
     * bare word.
     */
    enum class ProductField(val value: String) { QUANTITY("{{quantity}}") }
}
