/*
 * Keeps the store's config and the app's related state as public static fields that the rest of
 * the app reads and writes directly, with the two orders and the selected product behind static
 * getters and setters. Nested classes model the platform's Shopify-call restrictions and the
 * address form's rules, each starting from a default instance, so
 * newAddonObject.getRestrictShopifySdkCall().getAndroid() at launch yields a Restriction with both
 * flags false. When the class first loads, its static block snapshots every non-final static field
 * into DEFAULTS, and clearInstance writes those snapshots back, so a reset restores each field,
 * private ones included, to its declared starting value.
 */
package com.qualaro.model;

import com.qualaro.robin.kotlin.data.model.response.CartWebViewResponse;

import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's config as the back end sends it, parsed at launch, and the app's state that goes with it.
 */
public class AppConfig {
    /**
     * Feature switches start off or empty; the store's config sets them after launch, and
     * clearInstance puts back exactly these declared values.
     */
    public static boolean androidSentry = false;
    public static boolean sentrySDKEnabled = false;
    public static String SentryMinVersion = "0";
    public static String sentryDsn = "";
    public static boolean branchSDKEnabled = false;
    public static boolean cleverTapEnabled = false;
    public static boolean GrowlyticsEnabled = false;
    public static boolean swapMyShopifyDomain = false;
    public static boolean initMobileBuySDKWithLocale = false;
    public static boolean shopifyMarketsEnabled = false;
    public static boolean nativeCheckoutEnabled = true;
    public static boolean newCustomerAccountEnabled = false;
    public static boolean accessTokenLoginEnabled = false;
    public static boolean isStoreFrontDecryptionEnabled = false;
    public static boolean flitsEnabled = false;
    public static boolean isAppLaunchingSoon = false;
    public static boolean isFetchLoginCalled = false;
    public static boolean developerModeEnabled = false;
    public static boolean agePopupEnabled = false;
    public static boolean homePageV2Enabled = false;
    public static boolean homePaginationEnabled = false;
    public static boolean onboardPageEnabled = false;
    public static boolean onboardingPreferencesEnabled = false;
    public static boolean hideOnBoardingCountryListPage = false;
    public static boolean marketUrlEnabledForAppUpdate = false;
    public static boolean webViewStoreSwitcherEnabled = false;
    public static boolean showStoreSwitcherOnEveryAppOpen = false;
    public static boolean isStoreSelected = false;
    public static boolean recentlyViewed = false;
    public static int recentlyViewedAging = 30;
    public static boolean lockedRouteEntireStore = false;
    /**
     * Starts null, not an empty array, so readers must check for null before iterating;
     * clearInstance restores null.
     */
    public static JSONArray lockedRoutes = null;
    public static String defaultLanguage = "en";
    public static String marketCountry = "";
    public static String sessionId = "";
    public static String globalPlaceholderURL = "";
    public static float IMAGE_WIDTH = 0f;
    /**
     * Null until the config arrives, unlike splashWebViewJson below, which starts as an empty
     * object.
     */
    public static JSONObject addonConfigJson = null;
    public static JSONObject splashWebViewJson = new JSONObject();
    /**
     * One shared instance; clearInstance restores this same object, so flags changed inside it
     * through its setters are not undone by a reset.
     */
    public static AddonObject newAddonObject = new AddonObject();

    /**
     * Private, yet still snapshotted by the static block, which takes private fields too;
     * clearInstance sets it back to null.
     */
    private static Order currentOrder;

    public static Order getCurrentOrder() {
        return currentOrder;
    }

    public static void setCurrentOrder(Order order) {
        currentOrder = order;
    }

    /** The platform's add-on settings for this app. */
    public static class AddonObject {
        /**
         * Built with a default so the chain down to a Restriction does not start from null unless
         * a setter stores null.
         */
        private RestrictShopifySdkCall restrictShopifySdkCall = new RestrictShopifySdkCall();

        public RestrictShopifySdkCall getRestrictShopifySdkCall() {
            return restrictShopifySdkCall;
        }

        public void setRestrictShopifySdkCall(RestrictShopifySdkCall restrictShopifySdkCall) {
            this.restrictShopifySdkCall = restrictShopifySdkCall;
        }
    }

    /** Whether the app may call Shopify, per platform. */
    public static class RestrictShopifySdkCall {
        /**
         * Only the Android restriction is modelled here.
         */
        private Restriction android = new Restriction();

        public Restriction getAndroid() {
            return android;
        }

        public void setAndroid(Restriction android) {
            this.android = android;
        }
    }

    /** A hard restriction stops the app at launch; a soft one blocks each Shopify call. */
    public static class Restriction {
        /**
         * Both flags start false, so a fresh Restriction restricts nothing.
         */
        private boolean hardRestriction;
        private boolean softRestriction;

        public boolean getHardRestriction() {
            return hardRestriction;
        }

        public void setHardRestriction(boolean hardRestriction) {
            this.hardRestriction = hardRestriction;
        }

        public boolean getSoftRestriction() {
            return softRestriction;
        }

        public void setSoftRestriction(boolean softRestriction) {
            this.softRestriction = softRestriction;
        }
    }

    // Store settings the helpers and the product parser read (app.helpers.AppUtils, ProductParser).
    public static boolean huaweiCitySupport = false;
    public static boolean metafieldBasedPricing = false;
    public static float membershipPercentage = 0f;
    public static boolean membershipPriceEnabled = false;
    public static String membershipIcon = "";
    public static boolean autoApplyCouponEnabled = false;
    public static boolean persistLoginAcrossStores = false;
    public static String contactForPriceTag = "";
    public static JSONObject cartPageUIComponentsJson = new JSONObject();
    /**
     * A single default CartWebViewResponse instance; a reset puts back this same object rather
     * than a new one.
     */
    public static CartWebViewResponse cartWebViewBannerResponse = new CartWebViewResponse();
    public static boolean minMaxifyEnabled = false;
    public static String discountFrom = "";
    public static float discountInAllPagesPercentage = 0f;
    public static boolean showDiscountValue = false;
    public static boolean hideDefaultVariantEnabled = false;
    /**
     * Starts as an empty Product, not null; the same Product object comes back after
     * clearInstance.
     */
    public static Product boxProduct = new Product();
    /**
     * copyOf copies only the outer map, so the inner maps stay shared between this field and its
     * snapshot; entries added to an inner map survive a reset.
     */
    public static HashMap<String, HashMap<String, String>> discountDetails = new HashMap<>();
    public static String sliderDotsPosition = "";
    public static int sliderDotsXMargin = 0;
    public static int sliderDotsYMargin = 0;
    /**
     * A reset gives this field a fresh copy of the empty starting list, so items added here are
     * gone after clearInstance.
     */
    public static List<Product> cartProducts = new ArrayList<>();
    public static boolean autoSelectOptionValues = false;
    public static boolean customProductOptionsEnabled = false;
    public static boolean hideOutOfStockProducts = false;
    public static boolean quantityBreaksEnabled = false;
    /**
     * A boxed Boolean, so it can also hold null; a reset puts back Boolean.FALSE.
     */
    public static Boolean oldWebViewEnabled = Boolean.FALSE;
    public static String marketPriceFormat = "";
    public static String isoCurrencyCode = "INR";
    public static boolean multiCurrencyEnabled = false;
    public static float currencyRate = 0f;

    // Checkout settings and the live-video reservation's order (app.checkout).
    public static boolean allowUserEmailInCheckout = false;
    public static boolean razorpayEnabled = false;
    public static String razorPayCheckoutToken = "";
    public static boolean trackEvents = false;
    public static boolean webEngageEnabled = false;
    public static String anonymousID = "";
    public static boolean customDeliveryEnabled = false;
    public static boolean privateDeliveryEnabled = false;
    public static boolean common_reservation_enable = false;
    public static boolean checkoutSheetKitEnabled = false;
    /**
     * Though it carries an event name, it is not final, so the snapshot captures it and a reset
     * restores "begin_checkout".
     */
    public static String eventBeginCheckout = "begin_checkout";
    /**
     * Held apart from currentOrder, so the live-video reservation and the ordinary checkout each
     * keep their own order; both go back to null on a reset.
     */
    private static Order blynkCurrentOrder;

    public static Order getBlynkCurrentOrder() {
        return blynkCurrentOrder;
    }

    public static void setBlynkCurrentOrder(Order order) {
        blynkCurrentOrder = order;
    }

    // The product lists' display switches.
    public static boolean addToCartButtonViewEnabled = false;
    public static boolean boldProductNameEnabled = false;
    public static boolean boldSellingPriceDisabled = false;
    public static boolean changeBackgroundColorOfWidgetsEnabled = false;
    public static boolean contactForPriceEnabled = false;
    public static boolean disablePlusMinusForMultipleVariants = false;
    public static boolean growaveEnabled = false;
    public static boolean leftAlignedGridView = false;
    public static boolean lockedRouteHidePrice = false;
    public static boolean plus_minus_at_top = false;
    public static boolean productWishlistFlagEnabled = false;
    public static boolean restrictCartLimitEnabled = false;
    public static boolean showDiscountInAllPages = false;
    public static String showDiscountPosition = "";
    public static boolean showPlusMinusAtImageBottom = false;
    public static String showRatingsPostion = "";
    public static boolean variantsAsPopupEnabled = false;
    public static boolean wishlist_at_top = false;
    public static boolean customAddToCartLayout = false;
    public static String default_variant = "";
    public static boolean hideProductName = false;
    public static boolean showMetafieldInGridAndSlider = false;
    public static boolean variantsAsButtonsEnabled = false;

    // The account screens' settings (my account, addresses, rewards).
    public static boolean firebasePrivacyConsentView = false;
    public static boolean isPriceTestingEnabled = false;
    public static boolean rewardifyFlagEnabled = false;
    public static boolean christmasEnabled = false;
    public static boolean valentineEnabled = false;
    public static boolean showQRCodeForEmail = false;
    public static boolean hideMultipleNativeComponents = false;
    public static boolean hideNamePriceVendorSection = false;
    public static boolean webviewContentInMyAccounts = false;
    public static boolean clearCartOnLogoutEnabled = false;
    public static boolean isWishlistEnabled = false;
    public static JSONObject memberShipLogoJson = new JSONObject();
    public static JSONObject webViewAddressPicker = new JSONObject();
    public static String webViewAddressPickerHtml = "";
    /**
     * Shared default instance whose fields are public and mutable; clearInstance restores the
     * reference only, so edits to its fields stay.
     */
    public static AddressPageConfig addressPageConfig = new AddressPageConfig();

    /** Which address form fields the store requires ("required") or leaves optional, and the zip code's digit count. */
    public static class AddressPageConfig {
        public String lastName = "required";
        public String address1 = "required";
        public String address2 = "optional";
        public String city = "required";
        public String state = "optional";
        public String phoneNumber = "optional";
        public String zipcode = "required";
        public int pincodeDigitCount = 6;
    }

    // The sign-in screens' settings, from the store's features.
    public static boolean otpLoginEnabled = false;
    public static boolean needPhoneNumberForRegistration = false;
    public static boolean showCheckboxInRegisterPage = false;
    public static boolean nickNamesInLiveSellingEnabled = false;

    /**
     * Puts every setting back to its value at start, as before the store's config was loaded.
     * The values are taken once, when the class is set up: keep DEFAULTS the last declaration.
     */
    public static void clearInstance() {
        // Iterates DEFAULTS, whose Field keys were made accessible in the static block, so private
        // fields such as selectedProduct are written too; each value passes through copyOf again,
        // so a restored list or map is a copy and later changes to it leave the snapshot as it
        // was.
        try {
            for (Map.Entry<Field, Object> entry : DEFAULTS.entrySet()) {
                // The null target works because every key is a static field.
                entry.getKey().set(null, copyOf(entry.getValue()));
            }
        } catch (IllegalAccessException e) {
            // IllegalAccessException is not expected, as every key was made accessible; it is
            // rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    // Settings the product page reads; the store's data sets them (its features, or the product page's flags).
    public static boolean askQuestionEnabled;
    public static boolean bactToStockFlagEnabled;
    public static boolean boldSubscriptionEnabled;
    public static boolean crossSellEnabled;
    public static JSONObject discountText = new JSONObject();
    public static boolean enableVendorRedirection;
    public static boolean fadeOutOfStockOptions;
    public static boolean findifyEnabled;
    public static Drawable globalPlaceholder;
    public static boolean gokwikCheckoutEnabled;
    public static boolean hideOutOfStockOptions;
    public static boolean hideVariantThatDoesNotExist;
    public static boolean isQualaroScriptsActive;
    public static boolean isShopifyEmiEnabled;
    public static boolean judgemeValidationEnabled;
    public static boolean loadInstantPdp;
    public static boolean looxClosePage;
    public static boolean looxEnabled;
    public static boolean oneClickCheckoutEnabled;
    public static boolean productCustomizerEnabled;
    public static boolean productReviewsEnabled;
    public static boolean productVideoEnabled;
    /**
     * A reset gives a fresh empty list, so a list taken from this field earlier keeps its items
     * but is no longer the one stored here.
     */
    public static List<Product> relatedProducts = new ArrayList<>();
    public static boolean relatedProductsEnabled;
    public static boolean resellingEnabled;
    public static boolean restrictQuantityBasedOnSku;
    public static int restrictedQuantity;
    public static int restricted_cart_limit;
    public static boolean scriptStaticWebViewHeightEnabled;
    public static boolean shopFloEnabled;
    public static boolean shopifyRecommendationsEnabled;
    public static boolean showOutofStockProducts;
    public static boolean showProductImages;
    public static boolean showWriteReview;
    public static boolean sliderDotsRepositionEnabled;
    public static boolean stickyAddBtnEnabled;
    public static boolean taxLabelEnabled;
    public static JSONObject taxLabelJson = new JSONObject();
    public static boolean viaEnabled;
    public static boolean zipcodeValidatorEnabledinPDP;
    /**
     * Private like the orders, and reset to null by clearInstance.
     */
    private static Product selectedProduct;

    /** The product a list last chose, which the product page shows when it gets no product id. */
    public static Product getSelectedProduct() {
        return selectedProduct;
    }

    public static void setSelectedProduct(Product product) {
        selectedProduct = product;
    }

    /**
     * Must be initialized before the static block below uses it, hence it sits just above; being
     * final, it leaves itself out of the snapshot.
     */
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();

    static {
        try {
            // Static initializers run in textual order, so any field declared below this block
            // would be read before its own initializer ran and be snapshotted at false, 0 or null.
            for (Field field : AppConfig.class.getDeclaredFields()) {
                // getDeclaredFields lists only AppConfig's own fields, not those of the nested
                // classes, and instance fields are excluded by the static check.
                int modifiers = field.getModifiers();
                // Final fields are skipped: they cannot be reset, and DEFAULTS itself is among
                // them.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    // Needed for the private fields currentOrder, blynkCurrentOrder and
                    // selectedProduct; the public ones would be readable without it.
                    field.setAccessible(true);
                    // copyOf here keeps later changes to the live list or map out of the snapshot,
                    // e.g. cartProducts.add(p) after launch leaves the stored list empty.
                    DEFAULTS.put(field, copyOf(field.get(null)));
                }
            }
        } catch (IllegalAccessException e) {
            // Thrown from a static initializer, this surfaces as ExceptionInInitializerError and
            // the class cannot be used.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes a shallow copy of an ArrayList or HashMap; every other value, including JSONObject,
     * JSONArray and the nested config objects, is returned as the same reference, while strings
     * and boxed numbers need no copy.
     */
    private static Object copyOf(Object value) {
        // instanceof is false for null, so a null field falls through both checks and stays null.
        if (value instanceof ArrayList) {
            return new ArrayList<>((ArrayList<?>) value);
        }
        if (value instanceof HashMap) {
            return new HashMap<>((HashMap<?, ?>) value);
        }
        return value;
    }
}
