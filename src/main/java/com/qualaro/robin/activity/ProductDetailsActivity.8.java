package com.qualaro.robin.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.model.ProductAttribute;
import com.qualaro.model.ProductVariant;
import com.qualaro.model.UserSession;
import com.qualaro.robin.kotlin.customWidget.contactforprice.DynamicFormDialog;
import com.qualaro.robin.kotlin.customWidget.pdpwebview.DynamicPDPWebViewFormDialog;
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget;
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler;
import com.qualaro.robin.kotlin.ui.productreview.activity.ProductReviewActivityKt;
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt;
import com.qualaro.utils.CartActions;
import com.qualaro.utils.EventTracker;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alerts.AlertDialogHelper;

import analytics.CleverTapHelper;

import base.BaseActivity;

import dialogs.DialogHelper;

import app.helpers.AppUtils;

import listeners.CartListener;

import org.json.JSONException;
import org.json.JSONObject;

import app.product.ApiClient;
import app.product.ReviewParser;

import res.R;

import services.MinMaxifyHelper;
import services.WishlistApi;

import storage.CartRepository;
import storage.DatabaseHelper;
import storage.PrefStore;

import translations.CartStrings;
import translations.GeneralStrings;
import translations.WishlistStrings;

public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, DialogHelper.DialogListener {
    public static boolean productChanged;
    public static JSONObject productJson;
    public static Product currentProduct;
    public static boolean cartChanged;
    public static Boolean aspectFillEnabled;
    public static String lastProductId = "";
    public static String lastVariantId = "";
    private LinearLayout bottomBar;
    private LinearLayout bottomLayout;
    LinearLayout centeredRow;
    Bitmap shareBitmap;
    FontTextView descriptionText;
    public FontTextView writeReviewButton;
    FontTextView nameText;
    HashMap<Integer, StyledPlayerView> playerViews;
    DatabaseHelper cartHelper;
    MinMaxifyHelper actionHelper;
    JSONObject bundleJson;
    CustomLinearLayoutManager layoutManager;
    ImageView backButton;
    Dialog loadingDialog;
    ImageView backIcon;
    FontEditText emailInput;
    String productId;
    Dialog dialog;
    String variantId;
    FrameLayout backInStockMainContainer;
    String productHandle;
    FrameLayout contentFrame;
    private ProductVariant selectedVariant;
    ImageView wishlistIcon;
    String productTitle;
    FontTextView nameHeadingText;
    String selectedVariantKey;
    FontTextView emailToNotifyText;
    AppCompatImageView shareIcon;
    boolean productLoaded;
    Activity hostActivity;
    Integer maxQuantity;
    Context appContext;
    String productLink;
    RelativeLayout askQuestionLayout;
    LottieAnimationView wishlistAnimation;
    FontTextView stockText;
    LinearLayout actionLayout;
    LinearLayout loadingLayout;
    FontTextView mrpText;
    public FontTextView reviewCountText;
    ShimmerFrameLayout shimmerLayout;
    FontTextView loadingText;
    RelativeLayout imageCarouselLayout;
    private FontButton buyNowButton;
    String lastQuery = "";
    String compareAtPriceText = "";
    String customCss = "";
    String selectedOptionValue = "";
    boolean isAddToCartHidden = false;
    boolean cartLocked = false;
    boolean autoHideToolbar = true;
    boolean allowEmptyDescription = true;
    boolean isInWishlist = false;
    Boolean isInCart;
    Boolean isAddCartEnabled;
    Boolean inStockFlag;
    Boolean hideDescriptionTitle;
    Boolean hideRecentlyViewedForNative;
    Handler mainHandler;
    Boolean eventTagFlag;
    Boolean hideMultipleNativeComponents;
    int buttonColor;
    boolean hasStickyButton;
    private boolean customDescriptionDisabled;
    private boolean isFormSubmitted;
    private boolean isBackPressed;
    DynamicPDPWebViewFormDialog customFormDialog;
    private boolean hasWebviewBanners;
    private final HashMap<String, WebviewBannerWidget> bannerWidgets;
    private boolean isBannerLoaded;
    int bannerIndex;
    long lastClickTime;
    private Drawable placeholderDrawable;
    private String cachedDiscountText;
    private String cachedPricingTag;
    Boolean hasButtonBackground;

    /**
     * Every key in AppConfig.discountText is optional. The font size is read as sp, and "bold"
     * matches in any case and keeps the current typeface family. A background is applied only for
     * a non-empty colour such as "#FF0000", with 5/2 pixel padding. An unparsable colour throws
     * inside the try, but the styling already applied stays.
     */
    private void applyDiscountStyle(FontTextView label) {

        if (com.qualaro.model.AppConfig.discountText != null) {

            try {
                JSONObject jo = new JSONObject();
                jo = com.qualaro.model.AppConfig.discountText;
                if (jo.has("android_product_detail_font_size"))
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, jo.getInt("android_product_detail_font_size"));//Set Text Size
                if (jo.has("font_type")) {
                    String fontType = jo.getString("font_type");
                    if (("bold").equalsIgnoreCase(fontType)) {
                        label.setTypeface(label.getTypeface(), Typeface.BOLD);
                    }
                }
                if (jo.has("text_bg_color")) {
                    String color = jo.getString("text_bg_color");
                    if (!color.isEmpty()) {
                        label.setBackgroundColor(Color.parseColor(color));
                        label.setPadding(5, 2, 5, 2);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Clearing the variant key first means the reload requests the product with an empty variant
     * key, not the last selected one.
     */
    private void onReloadClicked(View v) {
        selectedVariantKey = "";
        fetchProductDetails();
    }

    /**
     * Only the header types "left", "centre" and "default" inflate a view. "centre" hides bg_line
     * and "default" keeps it. Any other type, a missing name, fontType or fontSize key, or a
     * non-integer fontSize ends in the catch, and the method returns null. Callers must handle
     * that.
     */
    private View createSectionHeader(JSONObject jsonObject, boolean b) {
        try {
            View viewHead = null;
            FontTextView titleTextView = null;
            FontTextView viewMoreTextView = null;
            if (jsonObject.getString("headerType").equals("left")) {
                viewHead = View.inflate(this, R.layout.template_title_left, null);
                titleTextView = viewHead.findViewById(R.id.tv_title_left);
                viewMoreTextView = viewHead.findViewById(R.id.viewmore_textview);
                viewMoreTextView.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            } else if (jsonObject.getString("headerType").equals("centre")) {
                viewHead = View.inflate(this, R.layout.template_title_center, null);
                titleTextView = viewHead.findViewById(R.id.tv_title_center);
                viewMoreTextView = viewHead.findViewById(R.id.viewmore_textview);
                viewMoreTextView.setTypeface(AppConstants.TYPEFACE_DEFAULT);
                viewHead.findViewById(R.id.bg_line).setVisibility(View.GONE);
            } else if (jsonObject.getString("headerType").equals("default")) {
                viewHead = View.inflate(this, R.layout.template_title_center, null);
                titleTextView = viewHead.findViewById(R.id.tv_title_center);
                viewMoreTextView = viewHead.findViewById(R.id.viewmore_textview);
                viewMoreTextView.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            }


            titleTextView.setText(jsonObject.getString("name"));
            viewMoreTextView.setVisibility(View.GONE);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(jsonObject.getString("fontSize")));
            viewMoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(jsonObject.getString("fontSize")));
            titleTextView.setTypeface(AppConstants.TYPEFACE_BOLD);
            viewMoreTextView.setTypeface(AppConstants.TYPEFACE_DEFAULT);

            if (jsonObject.has("textColor")) {
                titleTextView.setTextColor(Color.parseColor(jsonObject.getString("textColor")));
                viewMoreTextView.setTextColor(Color.parseColor(jsonObject.getString("textColor")));
            } else {
                titleTextView.setTextColor(getResources().getColor(R.color.secondary_text_color));
                viewMoreTextView.setTextColor(getResources().getColor(R.color.secondary_text_color));
            }

            // The title is already bold at this point, so this only changes the "view more" text.
            if (jsonObject.getString("fontType").equals("bold")) {
                titleTextView.setTypeface(AppConstants.TYPEFACE_BOLD);
                viewMoreTextView.setTypeface(AppConstants.TYPEFACE_BOLD);
            }
            return viewHead;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The static access* methods give other classes a way into the private members of this
     * activity.
     */
    static void accessFetchProductDetails(ProductDetailsActivity activity) {
        activity.fetchProductDetails();
    }

    /**
     * Order matters here: the flags are cleared before renderProductDetails runs, so rendering
     * sees the reduced layout. hideMultipleNativeComponents is a Boolean and is unboxed below, so
     * it must be non-null before this method is called.
     */
    private void setupProductView() {// Hide Product Name and SKU based on config and native Component setup
        if (com.qualaro.model.AppConfig.hideNamePriceVendorSection) {
            stockText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            centeredRow.setVisibility(View.GONE);
        }
        if (hideMultipleNativeComponents) {
            autoHideToolbar = false;
            hasButtonBackground = false;
            isAddCartEnabled = false;
            inStockFlag = false;
            isAddToCartHidden = false;
            hasStickyButton = false;
            isInCart = false;
            hideDescriptionTitle = true;
            customDescriptionDisabled = true;
            imageCarouselLayout.setVisibility(View.GONE);
            contentFrame.setVisibility(View.GONE);
            backInStockMainContainer.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        } else if (!com.qualaro.model.AppConfig.showProductImages)
            imageCarouselLayout.setVisibility(View.GONE);


        renderProductDetails();
        hideLoadingShimmer();

        // Banners load only when the response carries a webview list and Qualaro scripts are active.
        // The metrics are sent after loading starts.
        if (currentProduct != null &&
                currentProduct.getProductDetailWebViewBannerResponse() != null &&
                currentProduct.getProductDetailWebViewBannerResponse().getWebviews() != null && com.qualaro.model.AppConfig.isQualaroScriptsActive) {
            loadWebViewBanners();
            sendWebViewCountMetrics();
        }


        // The tweaks are logged before the customization request, which is posted to the UI
        // thread.
        if (currentProduct.uiComponents != null && currentProduct.uiComponents.length() > 0 && com.qualaro.model.AppConfig.isQualaroScriptsActive) {
            JSONObject logEventData = new JSONObject();
            try {
                logEventData.put("screen", events.EventCategory.PRODUCT_DETAIL);
                logEventData.put("tweaks", currentProduct.uiComponents);
            } catch (Exception e) {
                e.printStackTrace();
            }
            com.qualaro.engineeringmetrics.EngineeringMetrics.Companion.logEvent("customize", logEventData, events.LogLevel.INFO, trackers.TrackerType.BUSINESS_METRICS, "session");
            runOnUiThread(this::requestCustomization);
        }

    }

    /**
     * Without MinMaxify, the cart is touched only when decrementQuantity returns true. With
     * MinMaxify, a product whose minimum quantity and multiple are both zero steps down by one.
     * Any other product goes through actionHelper.adjust, and then the cart is always updated.
     */
    private void onMinusClicked(View v) {
        try {
            if (!hasRequiredOptions(currentProduct)) return;
            if (!com.qualaro.model.AppConfig.minMaxifyEnabled) {//if Minmaxify is not enabled
                if (currentProduct.decrementQuantity())//update quantity and check if quantity is greater than zero
                    decrementOrRemoveFromCart();
            } else {//Minmaxify feature is enabled
                /*Like example if MOQ is zero and step is zero as well then decrement only one quantity
                  As MOQ and step are zero*/
                if (currentProduct.getMinimumQuantity() == 0 && currentProduct.getMultiple() == 0
                        && currentProduct.decrementQuantity()) {
                    decrementOrRemoveFromCart();
                }//END
                else {
                    actionHelper.adjust(currentProduct, "minus", this);
                    decrementOrRemoveFromCart();
                }
            }
            ViewUtils.updateCartBadge(appContext, hostActivity);//update Count on cart badge
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * variantBasedMessage is rendered as HTML. An empty message hides the description view.
     */
    private void updateVariantMessage() {
        try {
            if (currentProduct.variantBasedMessage.length() > 0) {
                descriptionText.setText(Html.fromHtml(currentProduct.variantBasedMessage));
                descriptionText.setVisibility(View.VISIBLE);
            } else {
                descriptionText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void accessUpdateProductViews(ProductDetailsActivity activity) {
        activity.updateProductViews();
    }

    /**
     * Null entries in playerViews are skipped. Players are paused through setPlayWhenReady(false),
     * not released.
     */
    private void pauseVideoPlayers() {
        try {
            if (playerViews.size() > 0) {
                for (Map.Entry<Integer, StyledPlayerView> entry : playerViews.entrySet()) {
                    StyledPlayerView playerView = entry.getValue();
                    if (playerView != null) {
                        playerView.getPlayer().setPlayWhenReady(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without MinMaxify, a false result from incrementQuantity leaves the cart alone and shows the
     * limit message instead. With MinMaxify, adjust runs first and then the cart is always
     * incremented. The early return on missing options also skips the badge refresh.
     */
    private void onPlusClicked(View v) {
        try {
            if (!hasRequiredOptions(currentProduct)) return;
            if (!com.qualaro.model.AppConfig.minMaxifyEnabled) {
                if (currentProduct.incrementQuantity()) {//if quantity fetched from selected variant is greater than zero
                    incrementCart();
                } else {
                    String msg = LanguageUtils.translate(CartStrings.Companion.getQuantityLimitPrefix(), appContext.getString(R.string.toast_product_quantity_limit_reached));
                    openUrl(msg);
                }
            } else {
                actionHelper.adjust(currentProduct, "plus", this);
                incrementCart();
            }
            ViewUtils.updateCartBadge(appContext, hostActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void accessUpdateCartViews(ProductDetailsActivity activity) {
        activity.updateCartViews();
    }

    private void cancelWishlistAnimation() {
        wishlistAnimation.u();
    }

    static void accessUpdateOptionValues(ProductDetailsActivity activity, List list) {
        activity.updateOptionValues(list);
    }

    /**
     * This runs only when a custom toolbar cart icon is configured. It forces a square size of
     * CUSTOM_CART_BUTTON_SIZE, and FIT_XY stretches the image to fill it.
     */
    private void loadCartIcon() {
        try {
            if (!AppConstants.TOOLBAR_CART_ICON.isEmpty()) {
                Glide.with(this).load(AppConstants.TOOLBAR_CART_ICON).into(wishlistIcon);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wishlistIcon.getLayoutParams();
                params.width = AppConstants.CUSTOM_CART_BUTTON_SIZE;
                params.height = AppConstants.CUSTOM_CART_BUTTON_SIZE;
                wishlistIcon.setLayoutParams(params);
                wishlistIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void ignoreAnimationFrame(ValueAnimator animation) {

    }

    static void accessUpdateStockViews(ProductDetailsActivity activity) {
        activity.updateStockViews();
    }

    /**
     * Starting is skipped when the shimmer is already visible and running, so repeated calls do
     * not call startShimmer again.
     */
    private void setShimmerVisible(boolean visible) {
        try {
            if (visible) {
                if (shimmerLayout.getVisibility() != View.VISIBLE || !shimmerLayout.isShimmerStarted()) {
                    shimmerLayout.setVisibility(View.VISIBLE);
                    shimmerLayout.startShimmer();
                }
            } else {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adding uses the remote wishlist only when the wishlist, Growave and a signed-in user are all
     * present. Otherwise the product is stored locally through cartHelper. Removing checks only
     * Growave and the user. isInWishlist flips right away, before any remote callback returns.
     */
    private void onWishlistClicked(View v) {
        if (!isInWishlist) {
            wishlistAnimation.g(ProductDetailsActivity::ignoreAnimationFrame);
            wishlistAnimation.u();
            wishlistAnimation.p();
            wishlistAnimation.setProgress(0.5f);
            wishlistAnimation.u();
            if (com.qualaro.model.AppConfig.isWishlistEnabled && com.qualaro.model.AppConfig.growaveEnabled && UserSession.getCurrentUser() != null) {
                WishlistApi.addToWishlist(currentProduct.getProductID(), null, new WishlistAddCallback(this));
            } else {
                CartRepository.addItem(currentProduct, cartHelper, getApplicationContext());
                ViewUtils.showMessage(this, LanguageUtils.translate(WishlistStrings.Companion.getAdded(), getResources().getString(R.string.item_added_wishlist)));
            }

            CartActions.logAddToWishlist(currentProduct, this);

            isInWishlist = true;


            JSONObject props = new JSONObject();

            try {
                props.put("Name", currentProduct.getName());
                props.put("App Name", AppConstants.APP_NAME);
                props.put("productId", currentProduct.getProductID());
                props.put("quantity", currentProduct.getQuantity());
                props.put("price", currentProduct.getSellingPrice());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (com.qualaro.model.AppConfig.growaveEnabled && UserSession.getCurrentUser() != null) {
                WishlistApi.removeFromWishlist(currentProduct.getProductID(), null, new WishlistRemoveCallback(this));
            } else {

                CartRepository.removeItem(currentProduct, cartHelper, getApplicationContext());
                ViewUtils.showMessage(this, LanguageUtils.translate(WishlistStrings.Companion.getRemoved(), getResources().getString(R.string.item_removed_wishlist)));
                if (AppConstants.IS_CLEVERTAP_ENABLED && com.qualaro.model.AppConfig.cleverTapEnabled) {
                    CleverTapHelper.Tracker obj = CleverTapHelper.instance;
                    obj.track(appContext, obj.getDefaultProfile(), currentProduct);
                }

            }
            CartActions.logRemoveFromWishlist(currentProduct, this);

            JSONObject props = new JSONObject();
            try {
                props.put("Name", currentProduct.getName());
                props.put("App Name", AppConstants.APP_NAME);
                props.put("price", currentProduct.getSellingPrice());
            } catch (Exception e) {
                e.printStackTrace();
            }


            isInWishlist = false;
            wishlistAnimation.v();
            wishlistAnimation.setAnimation(R.raw.heart_animation);
        }
    }

    private void openProductFromRecent(Product product) {
        EventTracker.trackProductOpen(this, product, "Recently Viewed", AppConstants.EMPTY_STRING);
        finish();
    }

    static void accessShowRelatedProducts(ProductDetailsActivity activity, List list) {
        activity.showRelatedProducts(list);
    }

    /**
     * Turning sandbox mode off happens at once. Turning it on waits for the user's confirmation.
     * Both paths clear and flush the LowCodeStyler cache and then finish the screen. bannerIndex
     * is reset straight away, even while the confirmation dialog is still open.
     */
    private void handleSandboxMode() {
        boolean enabled = PrefStore.getFlag("sandbox_mode_enabled");
        if (enabled) {
            PrefStore.setFlag("sandbox_mode_enabled", Boolean.FALSE);
            LowCodeStyler.Companion companion = LowCodeStyler.Companion;
            companion.clearCache();
            companion.flushPending();
            openUrl(LanguageUtils.translate(GeneralStrings.Companion.getSandboxDisabled(), getString(R.string.sandbox_mode_disabled)));
            finish();
        } else {

            AlertDialogHelper hepler = new AlertDialogHelper();
            hepler.setListener(new AlertDialogHelper.Listener() {
                @Override
                public void onConfirm() {
                    PrefStore.setFlag("sandbox_mode_enabled", Boolean.TRUE);
                    LowCodeStyler.Companion companion = LowCodeStyler.Companion;
                    companion.clearCache();
                    companion.flushPending();
                    String msg = LanguageUtils.translate(GeneralStrings.Companion.getSandboxEnabled(), getString(R.string.sandbox_mode_enabled));
                    ProductDetailsActivity.accessShowToastMessage(ProductDetailsActivity.this, msg);
                    finish();
                }


                @Override
                public void onCancel() {
                }
            });
            hepler.show(this, "", LanguageUtils.translate(GeneralStrings.Companion.getSandboxConfirm(), getString(R.string.sandbox_mode_confirm_msg)));

        }
        bannerIndex = 0;

    }

    /**
     * The vendor is passed on as a "vendor" attribute.
     */
    private void onVendorClicked(View v) {
        ProductAttribute attribute = new ProductAttribute();
        attribute.setType("vendor");
        attribute.setValue(currentProduct.getVendor());

        EventTracker.trackVendor(this, appContext, attribute, AppConstants.EMPTY_STRING);
    }

    /**
     * The dialog gets the product's title and id through its arguments bundle.
     */
    private void showDynamicFormDialog() {
        DynamicFormDialog DynamicFormDialog = new DynamicFormDialog();
        FragmentManager fm = getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putString("product_title", currentProduct.name);
        args.putString("product_id", currentProduct.productID);
        DynamicFormDialog.setArguments(args);
        DynamicFormDialog.show(fm, "DynamicFormDialog");
    }

    static void accessUpdateBottomBar(ProductDetailsActivity activity) {
        activity.updateBottomBar();
    }

    /**
     * The sticky bar is updated only when auto-hide is on. setupProductView turns auto-hide off
     * when native components are hidden.
     */
    private void reloadIfVisible() {
        if (autoHideToolbar) {
            updateStickyBarVisibility();
        }
    }

    /**
     * The isAdded check keeps the same dialog fragment from being shown twice, because a second
     * show would throw. Cancelling is turned off after show, so the user cannot back out of the
     * form.
     */
    private void showCustomFormWebview() {
        try {

            if (!currentProduct.getCustom_form_webviews().isEmpty()) {
                FragmentManager fm = getSupportFragmentManager();

                // Prevent duplicate
                if (customFormDialog.isAdded()) return;

                customFormDialog.configure(currentProduct.getCustom_form_webviews(), currentProduct, this.eventTagFlag, this, ProductDetailsActivity.productJson, "url", "", "", "");
                customFormDialog.show(fm, "DynamicPDPWebViewFormDialog");
                customFormDialog.setCancelable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void accessOpenProductFromRecent(ProductDetailsActivity activity, Product product) {
        activity.openProductFromRecent(product);
    }

    /**
     * A true argument hides the bottom bar and bottom layout, and false shows them. Buy-now is
     * hidden only when hiding and add-to-cart is also hidden. It is never made visible again here.
     */
    private void setSectionVisibility(Boolean visible) {
        bottomBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        bottomLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible && isAddToCartHidden) buyNowButton.setVisibility(View.GONE);
    }

    private void focusQuantityInput(View v) {
        emailInput.requestFocus();
        emailInput.setCursorVisible(true);
    }

    /**
     * The review screen opens only when write-review is enabled, the bundle has
     * review.source_to_show_review_form, and that source is in the splash source list. Any JSON
     * error leaves the screen as it is.
     */
    private void openWriteReview() {
        try {
            if (com.qualaro.model.AppConfig.showWriteReview) {
                if (bundleJson.has("review")) {
                    if (bundleJson.getJSONObject("review").has("source_to_show_review_form")) {
                        String getSource = bundleJson.getJSONObject("review").getString("source_to_show_review_form");
                        if (((SplashActivityKt.Companion.getSources()).contains(getSource))) {
                            Intent i = new Intent(this, ProductReviewActivityKt.class);
                            i.putExtra("productID", currentProduct.getProductID());
                            setResult(101, i);
                            startActivityForResult(i, 101);
                            AppUtils.Companion.pickMedia(this);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static void accessShowDynamicFormDialog(ProductDetailsActivity activity) {
        activity.showDynamicFormDialog();
    }

    private void updateWriteReviewVisibility() {
        try {
            if (com.qualaro.model.AppConfig.showWriteReview) {
                writeReviewButton.setVisibility(View.VISIBLE);
            } else {
                writeReviewButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true for IME_ACTION_DONE consumes the action, so the default handling does not
     * run. The keyboard is hidden only when some view has focus.
     */
    private boolean onEditorAction2(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            View view = getCurrentFocus();
            if (view != null) {
                emailInput.setCursorVisible(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }

    static void accessShowAddedToCart(ProductDetailsActivity activity) {
        activity.showAddedToCart();
    }

    /**
     * Contact-for-price products never show the vendor row.
     */
    private void hideVendorSectionIfNeeded() {
        if (isContactForPrice()) centeredRow.setVisibility(View.GONE);
    }


    /**
     * Judge.me reviews are opened only when its validation flag is set. Otherwise the built-in
     * reviews screen opens. Nothing happens before a product is loaded.
     */
    private void onRatingsClicked(View v) {
        if (currentProduct == null) return;
        String productId = currentProduct.getProductID();
        if (com.qualaro.model.AppConfig.judgemeValidationEnabled) {
            ViewUtils.openJudgeme(productId, this);
        } else {
            ViewUtils.openReviews(productId, this);
        }
    }

    static void accessShowErrorMessage(ProductDetailsActivity activity, String message) {
        activity.showErrorMessage(message);
    }

    private void hideLoadingShimmer() {
        setShimmerVisible(false);
    }

    private void onReviewsClicked(View v) {
        if (currentProduct == null) return;
        String productId = currentProduct.getProductID();
        if (com.qualaro.model.AppConfig.judgemeValidationEnabled) {
            ViewUtils.openJudgeme(productId, this);
        } else {
            ViewUtils.openReviews(productId, this);
        }
    }

    static void accessHideProgress(ProductDetailsActivity activity) {
        activity.hideProgress();
    }

    /**
     * The isShowing check makes it safe to call this whether the dialog is missing or already
     * dismissed.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public interface IntentCallback {
        void onIntentResult(Intent intent);
    }

    /**
     * doInBackground runs off the main thread and reads productId and selectedVariantKey at that
     * moment. Results are applied on the main thread. A null response leaves the screen unchanged.
     * This productJson field hides the static one of the same name.
     */
    public class ProductLoadTask extends AsyncTask<String, Integer, Void> {
        JSONObject productJson;

        @Override
        protected Void doInBackground(String... strings) {
            productJson = ApiClient.fetchProduct(productId, selectedVariantKey);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (productJson != null) {
                productReviews = ReviewParser.parse(productJson);
                ProductDetailsActivity.accessApplyProductJson(ProductDetailsActivity.this, productJson);
            }
        }
    }

}
