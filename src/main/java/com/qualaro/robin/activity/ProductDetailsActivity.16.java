package com.qualaro.robin.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.JsonArray;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.ProductReview;
import com.qualaro.model.ProductVariant;
import com.qualaro.robin.kotlin.customWidget.stickyaddbutton.StickyAddButtonWidget;
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget;
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler;
import com.qualaro.utils.AppUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.OptionsAdapter;
import com.qualaro.widget.other.AutoListView;
import com.qualaro.widget.other.CustomRatingBar;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import java.util.HashMap;
import java.util.List;

import b1.CartListener;
import cc.FileUploadViewModelFactory;
import ii.Unit;
import kotlin.jvm.functions.Function1;
import m0.BaseActivity;
import app.viewmodel.FileUploadViewModel;
import na.TrackerType;
import oa.EventCategory;
import oa.LogLevel;
import org.json.JSONException;
import org.json.JSONObject;
import app.helpers.IntegrationLogger;
import app.helpers.ProductFields;
import qa.ConfigHolder;
import app.product.ApiCallback;
import app.product.ApiClient;
import app.product.ReviewParser;
import wa.IdRes;
import wa.StringRes;
import wg.DialogHelper;
import xg.AlertDialogHelper;
import ya.ProductOptionAdapter;

public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, DialogHelper.DialogListener {
    public static IntentCallback intentCallback;
    public static Product currentProduct;
    public static Boolean aspectFillEnabled;
    public static String imageUrl = "", pendingTitle = "";
    private LinearLayout bottomLayout;
    LinearLayout descriptionContainer, contentLayout, bottomContainer, badgeContainer, bannerContainer, addToCartLayout;
    FontTextView vendorText, stockText, emiTextView;
    AppCompatImageView emiLogoView;
    List<ProductReview> reviews;
    RecyclerView imageRecycler;
    AutoListView attributesList;
    ProductOptionAdapter optionAdapter;
    JSONObject lastResponse;
    StickyAddButtonWidget stickyAddButton;
    FrameLayout wishlistContainer;
    JSONObject extrasJson, bundleJson, pendingJson;
    WebView descriptionWebView;
    FrameLayout headerContainer, emiFallbackFrame, actionContainer, imageContainer, stickerContainer;
    ImageView backButton, backIcon, cartIcon, arrowIcon, closeIcon;
    Dialog dialog, loadingDialog;
    String productId, selectedVariantText, buyButtonText, variantId;
    FontEditText inputField;
    private ProductVariant selectedVariant;
    ConfigHolder boldSubscriptionWidget;
    Integer maxQuantity;
    Context appContext;
    TextView titleView;
    ImageButton toolbarButton;
    LottieAnimationView wishlistAnimation;
    FontTextView productNameText, retailPriceText, sellingPriceText, prefixTextView, suffixTextView, discountText;
    OptionsAdapter variantSelector;
    public CustomRatingBar ratingBar;
    ShimmerFrameLayout shimmerLayout;
    RelativeLayout emiLayout;
    LinearLayout footerContainer, headerLayout;
    FileUploadViewModel fileUploadViewModel;
    private FontButton buyNowButton;
    String selectedVariantKey = "", lastQuery = "", compareAtPriceText = "";
    boolean hideWishlist = false, isInCart = false, isBackInStock = true, autoLoadImages = true;
    boolean isLoaded = false, accessDeniedShown = false, isLoading = false;
    ProductOption selectedOption;
    boolean hasStickyButton;
    private final HashMap<String, WebviewBannerWidget> bannerWidgets;
    private Drawable placeholderDrawable;
    private boolean isDestroyed;
    Boolean hasButtonBackground, customizationApplied;

    public interface IntentCallback {
        void onIntentResult(Intent data);
    }

    public interface StringCallback {
        void onStringResult(String text);
    }

    /**
     * Shows the sticky add button only when enabled and the page is not set to load instantly.
     * hasButtonBackground is a boxed Boolean and must be set before this runs, or the unboxing
     * throws.
     */
    void setupStickyAddButton() {
        if (hasStickyButton && !shouldLoadInstantly()) {
            stickyAddButton = new StickyAddButtonWidget(appContext);
            stickyAddButton = findViewById(IdRes.stickeyAddBtn);
            stickyAddButton.setVisibility(View.VISIBLE);
            stickyAddButton.setDynamicHeight(lastResponse);
            // With no variant chosen on a product that has options, the button is bound with
            // false. Every other case binds with true.
            if (selectedVariant == null && currentProduct.isHasOptions()) {
                stickyAddButton.bindProduct(currentProduct, false);
            } else {
                stickyAddButton.bindProduct(currentProduct, true);
            }
            if (hasButtonBackground) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    public void initViewModel() {
        this.fileUploadViewModel = new ViewModelProvider(this, new FileUploadViewModelFactory(this)).get(FileUploadViewModel.class);
    }

    /**
     * Static state is cleared here because it is shared by every instance of this screen. onResume
     * checks currentProduct for null for that reason.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If pausing or destroying the web view throws, currentProduct and PUSH_SOURCE are left as
        // they were. Only the two resets after the catch always run.
        try {
            pauseWebView();
            descriptionWebView.destroy();

            currentProduct = null;
            AppConstants.PUSH_SOURCE = "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Puts back the global placeholder held in placeholderDrawable, because the low-code
        // "placeHolder" data overwrites AppConfig.globalPlaceholder while this screen is open.
        AppConfig.globalPlaceholder = placeholderDrawable;
        aspectFillEnabled = null;

    }

    /**
     * Pauses the description web view, its JavaScript timers and any video players. onResume
     * resumes the web view and timers.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            descriptionWebView.onPause();
            pauseWebView();
            descriptionWebView.pauseTimers();
            pauseVideoPlayers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.looxEnabled) {
            // The flag is cleared after the reviews reload, so each time it is set the reviews
            // reload only once.
            if (AppConfig.looxClosePage) {
                loadReviews2();
                AppConfig.looxClosePage = false;
            }
        }
        AppUtils.trackPageView("product-details", this);
        if (currentProduct != null) {
            updateBuyButtonState();
            updateQuantityField();
        }
        ViewUtils.registerNetworkListener(this, this);
        if (AppConfig.boldSubscriptionEnabled) {
            if (boldSubscriptionWidget != null) {
                boldSubscriptionWidget.refresh();
            }
        }
        try {
            if (descriptionWebView != null) {
                descriptionWebView.onResume();
                descriptionWebView.resumeTimers();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every resume and registers a new styler each time.
        registerLowCodeCallbacks();
        // Banners are refreshed only once at least one banner widget exists and a product is
        // loaded.
        if (bannerWidgets.size() > 0 && currentProduct != null) {
            refreshWebviewBanners(0);
        }
    }

    /**
     * Video players are paused before super.onStop().
     */
    @Override
    protected void onStop() {
        pauseVideoPlayers();
        super.onStop();
    }

    /**
     * Does nothing when auto-loading is off or the variant has no images. The variant's first
     * image becomes the product's image URL.
     */
    void showFirstImage(ProductVariant selectedProduct) {
        if (autoLoadImages && selectedProduct.imagesArray.size() > 0) {
            try {
                List<String> productImagesArray = (List<String>) selectedProduct.imagesArray;
                loadProductImages(productImagesArray);
                currentProduct.setImageUrl(productImagesArray.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches product details for productId and variantId off the main thread. The result is
     * applied in onPostExecute, which runs on the UI thread.
     */
    public class ProductLoadTask extends AsyncTask<String, Integer, Void> {
        JSONObject productJson;

        @Override
        protected Void doInBackground(String... params) {
            productJson = ApiClient.getProductDetails(productId, variantId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null response leaves the screen unchanged and shows no error. Reviews are parsed
            // before the JSON is applied.
            if (productJson != null) {
                reviews = ReviewParser.parseReviews(productJson);
                applyProductJson(ProductDetailsActivity.this, productJson);
            }
        }
    }

    void showInvalidPincodeDialog() {
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
        alertDialogHelper.showAlert(ProductDetailsActivity.this, getResources().getString(StringRes.popup_title_invalid_pincode), getResources().getString(StringRes.enter_validpincode_text));
    }

    /**
     * Stored in a static field, so the last listener set by any instance wins.
     */
    public void setIntentResultListener(IntentCallback listener) {
        intentCallback = listener;
    }

    /**
     * Asks for EMI payment info for the current selling price and language. The layout is shown
     * only on a "success" status. onError hides it.
     */
    public void loadEmiPaymentInfo() {
        String getURl = AppConstants.BASE_API_URL + "/v4/shopify/emiPaymentGateway?appid=" + AppConstants.APP_ID + "&amount=" + currentProduct.getSellingPrice() + "&languageCode=" + com.qualaro.utils.LanguageUtils.getLanguageCode();
        JSONObject jsonObject = new JSONObject();
        // The Authorization header is signed over the URL path. If building it throws, the request
        // is still sent without it.
        try {
            jsonObject.put("Authorization", ViewUtils.getAuthorizationHeader(ViewUtils.getUrlPath(getURl)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.get(getURl, jsonObject, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject paymentInfo) {
                try {
                    if (paymentInfo.has("status") && paymentInfo.optString("status").equals("success")) {
                        emiLayout.setVisibility(View.VISIBLE);
                        emiFallbackFrame.setVisibility(View.GONE);
                        // Substitution runs only with multi-currency on and both "replaceText" and
                        // "price" non-empty. For example, text "Pay X monthly" with replaceText
                        // "X" and price "12.5" replaces X with 12.5 run through PriceFormatter.
                        if (AppConfig.multiCurrencyEnabled && !paymentInfo.optString("replaceText", "").equals("") && !paymentInfo.optString("price", "").equals("")) {
                            // A non-numeric price throws here and lands in the catch. By then
                            // emiLayout is already visible and its text is not yet set.
                            String emiAmount = com.qualaro.utils.PriceFormatter.formatPrice(Float.valueOf(paymentInfo.optString("price")));
                            emiTextView.setText(Html.fromHtml(paymentInfo.optString("text").replace(paymentInfo.optString("replaceText"), emiAmount), Html.FROM_HTML_MODE_COMPACT));

                        } else {
                            emiTextView.setText(Html.fromHtml(paymentInfo.optString("text"), Html.FROM_HTML_MODE_COMPACT));
                        }

                        String logo = paymentInfo.optString("img");
                        String popUpImage = paymentInfo.optString("popUpImage");
                        Glide.with(getApplicationContext()).load(logo).into(emiLogoView);
                        // The popup image URL is captured when the response arrives, so each click
                        // opens that image.
                        emiLayout.setOnClickListener(view -> showEmiPopup(ProductDetailsActivity.this, popUpImage));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The failure is logged as a buy-now-pay-later integration error before the EMI
                // row is hidden.
                IntegrationLogger.Companion.trackIntegrationMetrics(ProductFields.PaymentMethod.BUYNOWPAYLATER.getValue(), getURl, 0, true, error, AppConstants.EMPTY_STRING, AppConstants.EMPTY_STRING, AppConstants.EMPTY_STRING, AppConstants.EMPTY_STRING, AppConstants.EMPTY_STRING, LogLevel.ERROR, TrackerType.ERROR_TRACKER);
                emiLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Connects the low-code styler to this screen. Its callbacks map template keys to this
     * screen's views, banners and navigation.
     */
    public void registerLowCodeCallbacks() {

        try {
            LowCodeStyler styler = new LowCodeStyler();

            styler.register(new LowCodeStyler.Callback() {
                @Override
                public void onPageReady() {

                }

                @Override
                @SuppressLint("CheckResult")
                public JsonArray resolveWidgetData(@NonNull String templateRef, @NonNull String dataArrayRef) {
                    JsonArray widgetData;
                    switch (dataArrayRef) {

                        case "vendorName":
                            widgetData = getWebviewHelper(ProductDetailsActivity.this).resolveArray(vendorText, templateRef, "vendorName", ProductDetailsActivity.this);
                            if (!widgetData.isEmpty()) return widgetData;
                            break;

                        case "placeHolder":
                            try {
                                // submit() loads the drawable in the background. When it arrives,
                                // the list is redrawn on the UI thread so it can show the new
                                // global placeholder.
                                Glide.with(ProductDetailsActivity.this)
                                        .asDrawable()
                                        .load(templateRef)
                                        .addListener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                                        Target<Drawable> target, boolean isFirstResource) {
                                                // Returning false lets Glide carry on with its
                                                // normal failure handling.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model,
                                                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                AppConfig.globalPlaceholder = resource;
                                                if (optionAdapter != null) {
                                                    runOnUiThread(() -> optionAdapter.notifyDataSetChanged());
                                                }
                                                return false;
                                            }
                                        })
                                        .submit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // no break: the placeholder data also goes through the product name styling

                        case "productName":
                            widgetData = getWebviewHelper(ProductDetailsActivity.this).resolveArray(productNameText, templateRef, "productName", ProductDetailsActivity.this);
                            if (!widgetData.isEmpty()) return widgetData;
                            break;

                        case "retailPrice":
                            widgetData = getWebviewHelper(ProductDetailsActivity.this).resolveArray(retailPriceText, templateRef, "retailPrice", ProductDetailsActivity.this);
                            if (!widgetData.isEmpty()) return widgetData;
                            break;

                        case "discount":
                            widgetData = getWebviewHelper(ProductDetailsActivity.this).resolveArray(discountText, templateRef, "discount", ProductDetailsActivity.this);
                            if (!widgetData.isEmpty()) return widgetData;
                            break;

                        // Image widgets are added on the UI thread.
                        case "wishlist":
                            runOnUiThread(() -> addImageWidget(ProductDetailsActivity.this, wishlistContainer, templateRef));
                            break;

                        case "sticker":
                            runOnUiThread(() -> {
                                updateVariantVisibility(ProductDetailsActivity.this, true);
                                addImageWidget(ProductDetailsActivity.this, stickerContainer, templateRef);
                            });
                            break;

                        case "sellingPrice":
                            widgetData = getWebviewHelper(ProductDetailsActivity.this).resolveArray(sellingPriceText, templateRef, "sellingPrice", ProductDetailsActivity.this);
                            // Prefix and suffix get the same selling-price styling. Only the
                            // selling-price result is returned.
                            getWebviewHelper(ProductDetailsActivity.this).resolveArray(prefixTextView, templateRef, "sellingPrice", ProductDetailsActivity.this);
                            getWebviewHelper(ProductDetailsActivity.this).resolveArray(suffixTextView, templateRef, "sellingPrice", ProductDetailsActivity.this);

                            if (!widgetData.isEmpty()) return widgetData;
                            break;

                        case "variantSelection":
                            updateHorizontalItem(ProductDetailsActivity.this, variantSelector, templateRef);
                            break;

                        case "productRating":
                            setSizeGuideText(ProductDetailsActivity.this, templateRef);
                            break;

                        // Both colours are applied only when isValidColor accepts them. Malformed
                        // JSON skips the colours, but the buy button state is still refreshed.
                        case "addToCart":
                            setMetaText(ProductDetailsActivity.this, templateRef);
                            try {
                                JSONObject jsonObject = new JSONObject(templateRef);

                                if (getWebviewHelper(ProductDetailsActivity.this).isValidColor(jsonObject.optString("addToCartBgColor"))) {
                                    setPromoText(ProductDetailsActivity.this, jsonObject.optString("addToCartBgColor"));
                                }
                                if (getWebviewHelper(ProductDetailsActivity.this).isValidColor(jsonObject.optString("outOfStockBgColor"))) {
                                    setWarrantyText(ProductDetailsActivity.this, jsonObject.optString("outOfStockBgColor"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(() -> updateBuyButtonState());

                            break;

                        // The flag is set only when the option adapter exists. Any value other
                        // than "true" turns it off.
                        case "aspectFill":
                            if (optionAdapter != null) {
                                aspectFillEnabled = templateRef.equals("true");
                                runOnUiThread(() -> optionAdapter.notifyDataSetChanged());
                            }
                            break;

                        case "sliderIndicator":
                            widgetData = buildWidgetJson(ProductDetailsActivity.this, imageRecycler, templateRef, "sliderIndicator");
                            if (!widgetData.isEmpty())
                                return widgetData;
                            break;

                        // Relies on currentProduct being loaded, since its variants are read here.
                        case "sliderMedia":
                            widgetData = getWebviewHelper(ProductDetailsActivity.this).buildSliderMedia(templateRef, currentProduct.variants, ProductDetailsActivity.this, "sliderMedia");
                            runOnUiThread(() -> resetVariants(ProductDetailsActivity.this));
                            if (!widgetData.isEmpty())
                                return widgetData;
                            break;
                        case "recentlyViewed":
                            setTaxText(ProductDetailsActivity.this, templateRef);
                            break;
                        case "suffixText":
                            // Prefix and suffix text replace any earlier value and make the view
                            // visible.
                            suffixTextView.setText(templateRef);
                            suffixTextView.setVisibility(View.VISIBLE);
                            break;
                        case "prefixText":
                            prefixTextView.setText(templateRef);
                            prefixTextView.setVisibility(View.VISIBLE);
                            break;
                        case "customAddButton":
                            runOnUiThread(() -> updateWidgetLocation(ProductDetailsActivity.this, templateRef));
                            break;
                    }

                    return null;
                }


                @Override
                public void onVariantIndexChanged(int index, String selectedVariantKey) {
                    applyVariantIndex(ProductDetailsActivity.this, index);
                }

                @Override
                public void onPageEvent(@NonNull String eventName) {

                }

                @Override
                public void onPageAction(@NonNull String actionName, @NonNull String payloadJson) {

                }

                @Override
                @NonNull
                public void setWebViewContent(@NonNull String type,
                                              @NonNull String instanceId,
                                              @NonNull String instanceKey,
                                              boolean isIndex,
                                              @NonNull String htmlWithStyles,
                                              @NonNull String scriptWithStyles,
                                              @NonNull Function1<? super String, Unit> onResult) {


                    // Every type except "overlay_popup" goes to a banner widget looked up by the
                    // type name. Only "above_product_details" passes true. Unknown types are
                    // ignored.
                    switch (type) {
                        case "overlay_popup":
                            showOverlayPopup(ProductDetailsActivity.this, instanceId, instanceKey, htmlWithStyles, scriptWithStyles);
                            break;

                        case "above_product_description":
                            LowCodeStyler.Companion.showWebviewBanner(bannerWidgets.get(type), instanceId, instanceKey, isIndex, htmlWithStyles, "above_product_description", false, EventCategory.PRODUCT_DETAIL, onResult);
                            break;

                        case "below_recently_viewed":
                            LowCodeStyler.Companion.showWebviewBanner(bannerWidgets.get(type), instanceId, instanceKey, isIndex, htmlWithStyles, "below_recently_viewed", false, EventCategory.PRODUCT_DETAIL, onResult);
                            break;

                        case "above_recently_viewed":
                            LowCodeStyler.Companion.showWebviewBanner(bannerWidgets.get(type), instanceId, instanceKey, isIndex, htmlWithStyles, "above_recently_viewed", false, EventCategory.PRODUCT_DETAIL, onResult);
                            break;

                        case "above_add_to_cart":
                            LowCodeStyler.Companion.showWebviewBanner(bannerWidgets.get(type), instanceId, instanceKey, isIndex, htmlWithStyles, "above_add_to_cart", false, EventCategory.PRODUCT_DETAIL, onResult);
                            break;

                        case "above_variants":
                            LowCodeStyler.Companion.showWebviewBanner(bannerWidgets.get(type), instanceId, instanceKey, isIndex, htmlWithStyles, "above_variants", false, EventCategory.PRODUCT_DETAIL, onResult);
                            break;

                        case "above_image_carousel":
                            LowCodeStyler.Companion.showWebviewBanner(bannerWidgets.get(type), instanceId, instanceKey, isIndex, htmlWithStyles, "above_image_carousel", false, EventCategory.PRODUCT_DETAIL, onResult);
                            break;
                        case "hidden":
                            LowCodeStyler.Companion.showWebviewBanner(bannerWidgets.get(type), instanceId, instanceKey, isIndex, htmlWithStyles, "hidden", false, EventCategory.PRODUCT_DETAIL, onResult);
                            break;

                        case "above_product_details":
                            LowCodeStyler.Companion.showWebviewBanner(bannerWidgets.get(type), instanceId, instanceKey, isIndex, htmlWithStyles, "above_product_details", true, EventCategory.PRODUCT_DETAIL, onResult);
                            break;
                    }
                }

                @Override
                public void getWebViewFormData(@NonNull JSONObject webFormData) {
                }

                @Override
                public void loadCartFragment() {
                }

                @Override
                public void loadHomeFragment() {
                }

                @Override
                public void addToCartResponse(String productId) {

                }

                @Override
                public void removeFromCartResponse(String productId) {
                }


                @Override
                public void lowCodePageNavigation(@NonNull String screen, @NonNull String pageType, String data, @NonNull Function1<? super String, Unit> onResult) {
                    // Navigation uses the activity's selectedVariantKey field as it stands at call
                    // time.
                    LowCodeStyler.Companion.navigate(screen, pageType, appContext, selectedVariantKey, data, onResult);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
