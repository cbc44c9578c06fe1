package com.qualaro.robin.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.gson.Gson;
import com.qualaro.engineeringmetrics.EngineeringMetrics;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.ProductVariant;
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget;
import com.qualaro.robin.kotlin.data.model.response.ProductDetailWebViewResponse;
import com.qualaro.utils.AppUtils;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;
import com.qualaro.widget.horizontalview.OptionsAdapter;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import base.BaseActivity;

import cartdb.CartDbHelper;
import cartdb.CartRepository;

import dialog.DialogHelper;

import events.EventParams;

import helpers.ImageUtils;
import app.helpers.MediaPicker;

import listener.CartListener;

import locale.CartStrings;
import locale.Localization;

import metrics.EventAction;
import metrics.EventCategory;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import pricetest.PriceTestHelper;

import app.product.ApiClient;
import app.product.ReviewParser;

import res.IdRes;
import res.StringRes;

import store.CartStore;

import tracking.AnalyticsTracker;
import tracking.ConfigHolder;

import upload.ImageUploadRequest;

import app.viewmodel.CheckoutViewModel;
import app.viewmodel.FileUploadViewModel;
import viewmodel.UploadCallback;

/**
 * Product details screen.
 */
public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, DialogHelper.DialogListener {

    /**
     * Static, so a value set here is shared by every instance of this screen. The upload success
     * path reads stringCallback from here.
     */
    public static StringCallback stringCallback;
    public static float defaultScale = -1f;
    public static JSONObject productJson;
    public static Product currentProduct;
    public static boolean isProductLoaded = false;
    public static Boolean aspectFillEnabled;
    public static String pendingTitle = "";
    /**
     * Static like the fields above, so it outlives any single instance of the screen.
     */
    public static ValueCallback<Uri[]> filePathCallback;
    FontTextView titleText;
    FontTextView addCartSecondaryText;
    private LinearLayout extraInfoLayout;
    FontTextView quantityText;
    FontTextView deliveryInText;
    FontTextView writeReviewText;
    LinearLayout centeredRow;
    CheckoutViewModel checkoutService;
    FontTextView emiTextView;
    FontTextView descriptionText;
    LinearLayout addToCartLayout;
    LinearLayout footerLayout;
    public FontTextView writeReviewButton;
    FontTextView dispatchTextView;
    FontTextView originalPriceText;
    LinearLayout bannerContainer;
    TextView errorText;
    RecyclerView imageRecycler;
    FrameLayout addToCartLayout2;
    ObservableScrollView scrollView;
    CartStore thumbnailAdapter;
    CartDbHelper cartHelper;
    FrameLayout imageContainer;
    JSONObject productResponse;
    AnalyticsTracker actionHelper;
    DialogHelper variantSelector;
    FrameLayout addCartContainer;
    WebView descriptionWebView;
    FrameLayout actionContainer;
    CustomLinearLayoutManager layoutManager;
    ImageView backButton;
    Dialog loadingDialog;
    FontEditText authorInput;
    String productId;
    FrameLayout contentFrame;
    String pageUrl;
    FrameLayout descriptionListParent;
    private ProductVariant selectedVariant;
    ImageView closeIcon;
    FontEditText emailInput;
    AppCompatImageView shareImage;
    FontEditText alertEmailField;
    ConfigHolder boldSubscriptionWidget;
    FontTextView optionTitle;
    MediaPicker analyticsTracker;
    FontTextView discountText;
    FontTextView originalPriceTextView;
    Context appContext;
    FontTextView installmentText;
    String imageExtension;
    ImageButton backButton2;
    FontTextView badgeView;
    LottieAnimationView wishlistAnimation;
    FontTextView askQuestionText;
    FontTextView nameText;
    RelativeLayout ratingLayout;
    FontTextView subtitleText;
    OptionsAdapter optionsAdapter;
    FontTextView mrpText;
    public RelativeLayout ratingLayoutView;
    FontTextView sellingPriceText;
    LinearLayout loadingLayout;
    FontTextView titleTextView;
    public FontTextView reviewCountText;
    FontTextView stockText;
    ShimmerFrameLayout shimmerLayout;
    FontTextView discountText2;
    FontTextView addCartText;
    FontTextView offerText;
    FontTextView attributesTitle;
    ImageView wishlistIcon;
    FontTextView descriptionTitle;
    RelativeLayout emiLayout;
    ImageView arrowIcon;
    FileUploadViewModel cartLoader;
    FrameLayout backInStockContainer;
    String defaultOptionShape = "circle";
    String viewSource = "";
    String lastQuery = "";
    String extraParams = "";
    boolean autoHideToolbar = true;
    boolean allowEmptyDescription = true;
    boolean isInWishlist = false;
    boolean isInCart2 = false;
    Boolean isInCart;
    Boolean inStockFlag;
    private boolean isBackPressed;
    Float basePrice;
    float descriptionMaxHeight;
    ProductOption selectedOption;
    String accessDeniedText;
    Boolean isLoaded;
    String customizationKey;
    Boolean centerNameVendorPriceText;
    Boolean hasVariantSelector;
    private boolean hasWebviewBanners;
    private boolean isFormSubmitted;
    private final HashMap<String, WebviewBannerWidget> bannerWidgets;
    private boolean isClickBlocked;
    int bannerIndex;
    Boolean customizationApplied;
    ActivityResultLauncher<PickVisualMediaRequest> mediaPickerLauncher;
    private ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * Callback that receives an Intent.
     */
    public interface IntentCallback {
        void onIntentResult(Intent data);
    }

    /**
     * Loads product JSON in the background and applies it on the main thread.
     */
    public class ProductLoadTask extends AsyncTask<String, Integer, Void> {

        JSONObject productJson;

        @Override
        protected Void doInBackground(String... params) {
            // Runs off the main thread. It reads productId and selectedVariantKey from the
            // enclosing activity at the moment the task executes.
            productJson = ApiClient.fetchProduct(productId, selectedVariantKey);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null fetch result skips both the review parse and applyProductJson, so the screen
            // keeps whatever it already showed.
            if (productJson != null) {
                productImages = ReviewParser.parseReviews(productJson);

                applyProductJson(ProductDetailsActivity.this, productJson);
            }
        }
    }

    /**
     * Callback for handling string-based results.
     */
    public interface StringCallback {
        void onStringResult(String result);
    }

    /**
     * The whole body sits in one try block. An exception in any step skips every later step, and
     * trackEnd is then never recorded for that trackStart.
     */
    @SuppressLint("ResourceType")
    void renderProductDetails() {
        try {
            EngineeringMetrics.INSTANCE.trackStart(EventCategory.PRODUCT_DETAIL, EventAction.PRODUCT_DETAIL.getValue() + EventParams.RENDERING_TIME.getValue());
            ViewUtils.setTitle(this, currentProduct.getName());

            try {
                // A product view is reported only on a full load, not an instant one. A failure
                // while reporting is caught here so rendering continues.
                if (!shouldLoadInstantly()){
                AppUtils.trackProductView(currentProduct, viewSource, this);
            }}catch(Exception e){
                e.printStackTrace();
            }

            scrollView.setVisibility(View.VISIBLE);
            addCartContainer.setVisibility(View.VISIBLE);
            EngineeringMetrics.INSTANCE.trackEvent(EventCategory.PRODUCT_DETAIL, EventParams.PRODUCT_VIEWED, currentProduct.name);
            basePrice = currentProduct.getSellingPrice();

            if (centerNameVendorPriceText) {
                LinearLayout.LayoutParams centerAlign = (LinearLayout.LayoutParams) nameText.getLayoutParams();
                centerAlign.gravity = Gravity.CENTER;
                LinearLayout.LayoutParams centerAlign1 = (LinearLayout.LayoutParams) dispatchTextView.getLayoutParams();
                centerAlign1.gravity = Gravity.CENTER;
                LinearLayout.LayoutParams centerAlign2 = (LinearLayout.LayoutParams) centeredRow.getLayoutParams();
                centerAlign2.gravity = Gravity.CENTER;
                nameText.setGravity(Gravity.CENTER);
                dispatchTextView.setGravity(Gravity.CENTER);
                centeredRow.setGravity(Gravity.CENTER);
            }
            updateTitleStyle();
            nameText.setText(currentProduct.getName());
            dispatchTextView.setText(currentProduct.getVendor());
            dispatchTextView.setTypeface(AppConstants.TYPEFACE_BOLD);
            dispatchTextView.setTextColor(Color.parseColor(AppConstants.VENDOR_TEXT_COLOR));
            discountText2.setTextColor(Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR));
            discountText2.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            // The OR keeps the existing paint flags and adds strike-through, so the retail price
            // is shown crossed out.
            mrpText.setPaintFlags(mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mrpText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            sellingPriceText.setTypeface(AppConstants.TYPEFACE_BOLD);
            originalPriceText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            reviewCountText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            writeReviewText.setTypeface(AppConstants.TYPEFACE_BOLD);
            writeReviewButton.setTypeface(AppConstants.TYPEFACE_BOLD);

            emiTextView.setTypeface(AppConstants.TYPEFACE_BOLD);
            descriptionText.setTypeface(AppConstants.TYPEFACE_BOLD);
            addCartSecondaryText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            addCartSecondaryText.setText(LanguageUtils.translate(CartStrings.INSTANCE.getLanguageCode(), getString(StringRes.quantity_label)));

            ImageUtils.Companion.setIconTint(shareImage, appContext);

            quantityText.setTypeface(AppConstants.TYPEFACE_BOLD);
            Localization localization = Localization.INSTANCE;
            quantityText.setText(LanguageUtils.translate(localization.getSizeChartLocale(), getString(StringRes.size_chart_label)));

            authorInput.setTypeface(AppConstants.TYPEFACE_DEFAULT);

            deliveryInText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            deliveryInText.setText(LanguageUtils.translate(localization.getDeliveryLocale(), getString(StringRes.delivery_in)));

            optionTitle.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            optionTitle.setText(LanguageUtils.translate(localization.getOptionsLocale(), getString(StringRes.options_label)));

            discountText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            discountText.setText(LanguageUtils.translate(localization.getDiscountLocale(), getString(StringRes.discount_text_title)));

            originalPriceTextView.setTypeface(AppConstants.TYPEFACE_BOLD);

            offerText.setTypeface(AppConstants.TYPEFACE_BOLD);

            subtitleText.setTypeface(AppConstants.TYPEFACE_BOLD);

            askQuestionText.setTypeface(AppConstants.TYPEFACE_DEFAULT);

            descriptionTitle.setTypeface(AppConstants.TYPEFACE_BOLD);
            titleText.setTypeface(AppConstants.TYPEFACE_BOLD);
            titleText.setText(LanguageUtils.translate(localization.getDescriptionLocale(), getResources().getString(StringRes.view_full_description)));
            attributesTitle.setTypeface(AppConstants.TYPEFACE_BOLD);

            installmentText.setTypeface(AppConstants.TYPEFACE_BOLD);
            badgeView.setTypeface(AppConstants.TYPEFACE_BOLD);
            addCartText.setTypeface(AppConstants.TYPEFACE_BOLD);

            updateStickerImage(false);

            // When isProductInCart reports this product for cartHelper, isInWishlist is set.
            // cancelWishlistAnimation then runs 1000 ms later on the current thread's Looper.
            if (CartRepository.isProductInCart(currentProduct.getProductID(), cartHelper)) {
                isInWishlist = true;
                new Handler().postDelayed(() -> cancelWishlistAnimation(), 1000);
            }

            wishlistAnimation.setOnClickListener(this::onWishlistClicked);

            actionHelper = new AnalyticsTracker();
            setupStickyAddButton();

            applyDiscountStyle(discountText2);
            updatePrices();
            setupQuantityControls();
            updateBuyButtonState();
            setupImages();

            // Reviews, description, description list and options are built only on a full load. An
            // instant load skips them.
            if (!shouldLoadInstantly()) {

                if (currentProduct.isShowReviews()) {
                loadReviews();
            }


                // The has() check comes first because getBoolean throws on a missing key, which
                // would abort the rest of this method.
                if (productJson.has("description") && productJson.getBoolean("description")) {
                    loadProductDescription();
                }
                showProductDescriptionList();
                if(isInCart){
                        setupOptions();
                    }

            }
            setupAttributeList();
            syncCartItems();
            updateQuantityField();
            showProductSpecs();
            updateDiscounts();
            updateDispatchText();
            setupOutOfStockViews();
            updateVariantMessage();

            // With recommendations on, cross-sell needs a non-empty productId. With them off it
            // always loads.
            if(AppConfig.shopifyRecommendationsEnabled) {
                if(!productId.isEmpty()){
                    loadCrossSell();
                }
            } else {
                loadCrossSell();
            }
            refreshProductSections();

            updateCartVisibility(true);
            hideVendorSectionIfNeeded();
            showTaxLabel();
            // When online, a fresh cross-sell starts only if none are stored yet, otherwise the
            // stored one resumes. When offline, an alert is shown instead.
            if(AppConfig.isPriceTestingEnabled) {
                if(ViewUtils.isNetworkConnected(appContext)){
                if (PriceTestHelper.getCrossSells(this).isEmpty()) {
                    PriceTestHelper.startCrossSell(appContext);
                } else {
                    PriceTestHelper.resumeCrossSell(appContext);
                }
            }else{
                ViewUtils.showAlert(this, this, "StoreCreditAndCrossSell");
            }
            }

            if (AppConfig.isShopifyEmiEnabled) {
                loadEmiPaymentInfo();
            } else {
                emiLayout.setVisibility(View.GONE);
            }

            // Related products need both the flag and at least one configured entry.
            if (AppConfig.relatedProductsEnabled && AppConfig.relatedProducts.size() > 0) {
                if (!shouldLoadInstantly()) {
                    showRelatedProducts();
                }
            }

            if (AppConfig.recentlyViewed) {
                if (!shouldLoadInstantly()) {
                    loadRecentlyViewed();
                }
            }

            // Without the share_enabled key, both views keep their current visibility.
            if(productJson.has("share_enabled")){
                if(productJson.getBoolean("share_enabled")){
                    backButton2.setVisibility(View.VISIBLE);
                    addToCartLayout.setVisibility(View.VISIBLE);
                }else{
                    backButton2.setVisibility(View.GONE);
                    addToCartLayout.setVisibility(View.GONE);
                }
            }

            // optBoolean defaults to false, so the vendor line stays as laid out unless the JSON
            // asks for it.
            if (productJson.optBoolean("show_vendor", false)) {
                dispatchTextView.setVisibility(View.VISIBLE);
                if (AppConfig.enableVendorRedirection) {
                    dispatchTextView.setTextColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
                    dispatchTextView.setPaintFlags(dispatchTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    dispatchTextView.setOnClickListener(this::onVendorClicked);
                }
            }

            // This overwrites a global AppConfig flag, so the value from this product stays in
            // effect for later screens.
            if(productJson.has("judgeme_validation_enabled")){
                AppConfig.judgemeValidationEnabled = productJson.getBoolean("judgeme_validation_enabled");
            }

            // The sticky bar shows only when the buy button is frozen and the load is not instant.
            // In every other case the plain action container is used.
            if(productJson.has("freeze_buy_button")){
                autoHideToolbar =  productJson.getBoolean("freeze_buy_button");
                if (autoHideToolbar && !shouldLoadInstantly()) {
                    loadCartIcon();
                    addToCartLayout2.setVisibility(View.VISIBLE);
                }  else {
                    actionContainer.setVisibility(View.VISIBLE);
                    addToCartLayout2.setVisibility(View.GONE);
                }
                // This runs after the visibility changes above, so a hide tag overrides them.
                hideBuyButtonIfTagged();
            }

            // The tag check is repeated here because this block may make the sticky bar visible
            // again.
            if(autoHideToolbar && isInCart){
                addToCartLayout2.setVisibility(View.VISIBLE);
                hideBuyButtonIfTagged();
            }

            loadingLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            // Posting defers reloadIfVisible until the scroll view has been laid out with its new
            // visibility.
            scrollView.post(this::reloadIfVisible);


            try {
                hideLoadingShimmer();
            } catch (Exception e) {
                e.printStackTrace();
            }

            setupBoldSubscription();
            openWriteReview();

            if(isContactForPrice()){
                imageContainer.setVisibility(View.GONE);
            }
            EngineeringMetrics.INSTANCE.trackEnd(EventCategory.PRODUCT_DETAIL, EventAction.PRODUCT_DETAIL.getValue() + EventParams.RENDERING_TIME.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Base64.DEFAULT inserts line breaks every 76 output characters, and those breaks are part of
     * the uploaded string. APP_ID must parse as a decimal int, otherwise parseInt throws before
     * the request is sent.
     */
    void uploadProductImage(byte[] imageBytes, String imageType) {
        showProgressDialog();
        openUrl(LanguageUtils.translate(Localization.INSTANCE.getUploadLocale(), appContext.getString(StringRes.toast_product_details_image)));

        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        ImageUploadRequest request = new ImageUploadRequest();
        request.setAppid(Integer.parseInt(AppConstants.APP_ID));
        request.setImageType(imageType);
        request.setImage(encodedImage);

        new Gson();
        cartLoader.uploadFileWithBody(request, new UploadCallback() {
            @Override
            public void onSuccess(@NonNull ResponseBody responseBody) {
                // Both outcomes call refreshView, so it runs whether or not the upload succeeds.
                refreshView(ProductDetailsActivity.this);

                try {
                    JSONObject json = new JSONObject(responseBody.string());
                    // A missing "key" in the response stores an empty string rather than keeping
                    // the previous value.
                    pendingTitle = json.optString("key", "");
                    // The image URL goes to the static stringCallback only when the response has
                    // it and optionsAdapter exists.
                    if (json.has("imageUrl") && optionsAdapter != null) {
                        try {
                            stringCallback.onStringResult(json.getString("imageUrl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                refreshView(ProductDetailsActivity.this);
            }
        });
    }


    /**
     * All three must hold: instant loading is on, the product is marked loaded, and Qualaro scripts
     * are inactive.
     */
    Boolean shouldLoadInstantly() {
        return AppConfig.loadInstantPdp && isLoaded && !AppConfig.isQualaroScriptsActive;
    }
    /**
     * The banner map is cleared first so a reload does not keep widgets from the previous render.
     * All placements share one loading dialog.
     */
    void loadWebViewBanners() {
        try {
            bannerWidgets.clear();
            resetJsonArrays();

            AlertDialog loading = ViewUtils.createLoadingDialog(appContext);

            ProductDetailWebViewResponse.Webviews webViewBanners =  currentProduct.getProductDetailWebViewBannerResponse().getWebviews();

            // Placements are added in this fixed order, and each is passed to placeWidgetView.
            addWebViewBanners(webViewBanners.getAboveImageCarousel(),false, "above_image_carousel",loading);
            addWebViewBanners(webViewBanners.getAboveProductDetails(),false, "above_product_details",loading);
            addWebViewBanners(webViewBanners.getAboveVariants(),false, "above_variants",loading);
            addWebViewBanners(webViewBanners.getAboveAddToCart(),false, "above_add_to_cart",loading);
            // isFormSubmitted keeps its earlier value when the key is absent. It is passed only to
            // the description placement.
            try {
                if(productJson.has("webViewViewDescriptionEnabled")){
                    isFormSubmitted = productJson.getBoolean("webViewViewDescriptionEnabled");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            addWebViewBanners(webViewBanners.getAboveProductDescription(),isFormSubmitted, "above_product_description",loading);
            addWebViewBanners(webViewBanners.getAboveRecentlyViewed(),false, "above_recently_viewed",loading);
            addWebViewBanners(webViewBanners.getBelowRecentlyViewed(),false, "below_recently_viewed",loading);
            addWebViewBanners(webViewBanners.getHidden(),false, "hidden",loading);
            // Position metrics are sent 10000 ms (10 s) after the banners are added.
            new Handler().postDelayed(this::sendWebViewPositionMetrics, 10000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Out of stock always hides the layout. When in stock, visibleCondition decides between
     * VISIBLE and GONE.
     */
    public void setLayoutVisibility(LinearLayout linearLayout, Boolean visibleCondition) {
        try {
            if (inStockFlag) {
                if (visibleCondition) {
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    linearLayout.setVisibility(View.GONE);
                }
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every banner is created, placed and rendered, whether or not it goes into bannerWidgets.
     */
    void addWebViewBanners(List<ProductDetailWebViewResponse.Banner> bannerResponses,Boolean formSubmitted, String placement, AlertDialog loading){
        try {
            if(bannerResponses != null && !bannerResponses.isEmpty()){
                int index = 0;
                for(ProductDetailWebViewResponse.Banner bannerResponse : bannerResponses) {
                    WebviewBannerWidget webViewBannerWidget = new WebviewBannerWidget(appContext);
                    webViewBannerWidget.initialize(false,EventCategory.PRODUCT_DETAIL);
                    placeWidgetView(webViewBannerWidget, placement);
                    if(AppConfig.oldWebViewEnabled) {
                        // In this mode the key is the placement alone, so a later banner replaces
                        // an earlier one. For example, two "above_variants" banners leave one map
                        // entry.
                        bannerWidgets.put(placement, webViewBannerWidget);

                    } else {
                        // put only required banners which needs to trigger in webview
                        if(placement.equals("hidden")){
                            // Hidden banners are always registered, under keys such as "hidden0"
                            // and "hidden1".
                            bannerWidgets.put(placement + index, webViewBannerWidget);

                        } else if(bannerResponse.getShouldSendTriggers()){
                            bannerWidgets.put(placement + index, webViewBannerWidget);

                        }
                    }
                    // The content type is compared to "html" ignoring case, so "HTML" also renders
                    // as HTML.
                    webViewBannerWidget.render(
                            bannerResponse.getContent(),
                            "",
                            bannerResponse.getContentType().equalsIgnoreCase("html"),
                            bannerResponse.getSourceType(),
                            formSubmitted,
                            bannerResponse.getVisibility(),
                            placement,
                            true,
                            loading
                    );
                    loadWebviewBanner(webViewBannerWidget);
                    index++;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called when a product variant is selected.
     */
    @Override
    public void onVariantSelected() {
        try {
            ProductVariant variant = variantSelector.getSelectedVariant();

            hasVariantSelector = Boolean.TRUE;

            if (variant != null) {
                selectedVariant = variant;

                //  Update product pricing and details dynamically

                currentProduct.sellingPrice=variant.sellingPrice;
                currentProduct.retailPrice=variant.retailPrice;
                currentProduct.setOptionString(variant.variantId);
                currentProduct.setOptionTitle(variant.variantTitle);
                currentProduct.setAvailableQuantity(variant.availableQuantity);
                currentProduct.setIsStockAvailable(variant.isStockAvailable);
                currentProduct.sku = variant.sku;

                showProductSpecs();

                updatePrices();

                // The sticky button is set up again before it is updated, because the selected
                // variant may have changed its price and stock.
                setupStickyAddButton();
                updateStickyButton();

                updateBuyButtonState();

                updateBackInStockVisibility();

                showFirstImage(variant);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void adjustDescriptionHeight(WebView webView, String description) {
        try {
            FrameLayout descriptionLayout = findViewById(IdRes.view_full_description_layout);

            // The content height is compared against descriptionMaxHeight converted from dp to px.
            if (webView.getContentHeight() > ViewUtils.dpToPx(descriptionMaxHeight)) {
                // Set max height when content exceeds limit
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                         LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) descriptionMaxHeight
                );
                descriptionWebView.setLayoutParams(params);

                // Show description layout if enabled in product JSON
                if (productJson.getBoolean("description")) {
                    descriptionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                descriptionLayout.setVisibility(View.GONE);
            }

            // Load the description into WebView
            if (currentProduct != null) {
                // The encoded product handle is used as the base URL. The last argument passes an
                // empty history URL.
                descriptionWebView.loadDataWithBaseURL(
                        LanguageUtils.encoder.encode(currentProduct.handle),
                        description,
                        "text/html; charset=utf-8",
                        "UTF-8",
                        ""
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void hideBuyButtonIfTagged() {
        try {
            // An empty HIDE_BUY_BUTTON_TAG turns this check off. A matching tag hides the
            // add-to-cart container, the sticky bar and the banner container together.
            if (!AppConstants.HIDE_BUY_BUTTON_TAG.isEmpty() &&
                    currentProduct.tags.contains(AppConstants.HIDE_BUY_BUTTON_TAG)) {
                addCartContainer.setVisibility(View.GONE);
                addToCartLayout2.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
