package com.qualaro.robin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import adapters.ThumbnailAdapter;
import analytics.EventCategory;
import base.BaseActivity;
import callbacks.CartListener;
import cart.CartDbHelper;
import cart.CartRepository;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.qualaro.engineeringmetrics.EngineeringMetrics;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.OptionValue;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.ProductVariant;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.customWidget.pdpwebview.DynamicPDPWebViewFormDialog;
import com.qualaro.robin.kotlin.customWidget.productdescriptionlist.ProductDescriptionListWidget;
import com.qualaro.robin.kotlin.customWidget.stickyaddbutton.StickyAddButtonWidget;
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget;
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler;
import com.qualaro.robin.kotlin.ui.productdetails.activity.AskQuestionActivity;
import com.qualaro.utils.AppUtils;
import com.qualaro.utils.CartActions;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ProductActionUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.gridview.GridViewHelper;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.SlowViewPager;
import customizer.ProductCustomizerHelper;
import dialogs.AlertDialogHelper;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import listeners.ProductDetailsDialogListener;
import localization.TranslationKeys;
import metrics.EventParams;
import org.json.JSONObject;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import tracking.TrackingHelper;

import app.viewmodel.FileUploadViewModel;

import widgets.VariantSelectorView;

public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, VariantSelectorView.Listener {
    /**
     * These fields are static, so any other instance of this screen overwrites them.
     */
    public static JSONObject productJson;
    public static Product currentProduct;
    public static String selectedVariantTitle = "";
    private LinearLayout bottomBar;
    private LinearLayout bottomLayout;
    LinearLayout buyButtonLayout;
    LinearLayout addToCartLayout;
    FontTextView taxLabelText;
    LinearLayout bottomLayout2;
    SlowViewPager imagePager;
    CardView quantityCard;
    CardView addToCartCard;
    ListView optionsList;
    ThumbnailAdapter thumbnailAdapter;
    CartDbHelper cartHelper;
    JSONObject lastResponse;
    StickyAddButtonWidget stickyAddButton;
    VariantSelectorView variantSelector;
    FrameLayout addButtonContainer;
    ImageView backButton;
    String pageUrl;
    private ProductVariant selectedVariant;
    String goToCartText;
    ImageView stickerImage;
    FontTextView emailToNotifyText;
    Context appContext;
    String cartProductIds;
    FontTextView quantityText;
    FontTextView mrpText;
    LinearLayout addToCartButton2;
    FontTextView discountText;
    ShimmerFrameLayout shimmerLayout;
    FontTextView brandText;
    String variantId;
    FontTextView addCartText;
    LinearLayout bannerContainer2;
    RelativeLayout imageCarouselLayout;
    ProductDescriptionListWidget descriptionWidget;
    LinearLayout buttonRow;
    FileUploadViewModel fileUploadViewModel;
    LinearLayout bottomContainer;
    private FontButton buyNowButton;
    String compareAtPriceText = "";
    String lastQuery = "";
    String selectedOptionText = "";
    boolean isLoading = false;
    boolean isLoaded = false;
    boolean isFirstLoad = true;
    boolean isLoaded2 = false;
    boolean isCartButtonVisible = true;
    boolean isCartVisible = true;
    boolean disableSoftLayer = false;
    boolean accessDeniedShown = false;
    Boolean inStockFlag;
    Boolean isDeliverable;
    Boolean hideMultipleNativeComponents;
    private boolean isClickBlocked;
    int descriptionTitleFontSize;
    Boolean eventTagFlag;
    String accessDeniedText;
    Boolean isProductFound;
    Boolean hideAllPrices;
    Boolean disableLayerOverride;
    Boolean hasBaseImage;
    boolean hasStickyButton;
    private boolean customFormEnabled;
    private boolean customFormLoaded;
    DynamicPDPWebViewFormDialog customFormDialog;
    private final HashMap<String, WebviewBannerWidget> bannerWidgets;
    int tapCount;
    long lastClickTime;
    private LowCodeStyler lowCodeStyler;
    private boolean isBackPressed;
    private boolean isDestroyed;
    private String cachedString;
    private String selectedSize;
    Boolean centerNameVendorPriceText;
    Boolean hasButtonBackground;

    public interface IntentCallback {
        void onIntentResult(Intent intent);
    }

    /**
     * hideContent is a Boolean and is unboxed here, so null throws. The same holds for
     * hasButtonBackground below.
     */
    private void setContentHidden(Boolean hideContent) {
        buyButtonLayout.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        addButtonContainer.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        addToCartButton2.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        bottomLayout2.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        // The sticky button is touched only when present. The bottom bars are touched only with a
        // button background.
        if (hasStickyButton) {
            stickyAddButton.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        }
        if (hasButtonBackground) {
            bottomBar.setVisibility(hideContent ? View.GONE : View.VISIBLE);
            bottomLayout.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        }
    }

    private void showFormDialog(String formUrl, String formID, String formType, String title) {
        FragmentManager supportFragmentManager;

        try {
            supportFragmentManager = getSupportFragmentManager();

            // Showing a fragment that is already added would fail, so a second tap while the form
            // is open is ignored.
            if (customFormDialog.isAdded()) {
                return;
            }
            // The static title is set before setFormData so the dialog can read the current
            // variant.
            selectedVariantTitle = selectedVariant.variantTitle;

            customFormDialog.setFormData(formID, currentProduct, eventTagFlag, this, productJson, formUrl, formType, "overlay_popup", title);

            customFormDialog.show(supportFragmentManager, "DynamicPDPWebViewFormDialog");
            // The dialog cannot be dismissed by back or outside touch once shown.
            customFormDialog.setCancelable(false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void enableAddToCartButton()
    {
        addToCartLayout.setEnabled(true);
    }

    private void showNoInternetDialog() {
        AlertDialogHelper dialogHelper = new AlertDialogHelper();
        dialogHelper.showWarning(this, getResources().getString(StringRes.popup_title_warning),
                getResources().getString(StringRes.no_internet_message));

        dialogHelper.setClickListener(new AlertDialogHelper.ClickListener() {
            @Override
            public void onPositiveClick() {
                hideLoadingView(ProductDetailsActivity.this);
                Intent intent = new Intent(ProductDetailsActivity.this, CartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ProductDetailsActivity.this.startActivity(intent);
            }

            @Override
            public void onNegativeClick() {
                hideLoadingView(ProductDetailsActivity.this);
            }
        });
    }

    private void addHiddenProductToCart(OptionValue optionValue) {
        try {
            Product hiddenProduct = optionValue.getHiddenProduct();
            if (hiddenProduct != null) {
                // An option string of "0" means this hidden product is not added.
                if (ViewUtils.safeString(hiddenProduct.optionString).equals("0")) {
                    return;
                }
                if (CartRepository.isProductInCart(hiddenProduct,cartHelper)) {
                    // With the customizer, the hidden product's own quantity is added to the cart
                    // quantity. Otherwise the cart quantity grows by exactly one.
                    if(AppConfig.productCustomizerEnabled)
                        hiddenProduct.quantity = CartRepository.getCartQuantity(hiddenProduct,cartHelper) + hiddenProduct.getQuantity();
                    else
                        hiddenProduct.quantity = CartRepository.getCartQuantity(hiddenProduct,cartHelper) + 1;
                    CartRepository.updateCartItem(hiddenProduct);
                } else {

                    CartRepository.addToCart(hiddenProduct, cartHelper, appContext, EventCategory.PRODUCT_DETAIL.getValue());

                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void addCustomOptionsToCart() {
        try {
            if (AppConfig.customProductOptionsEnabled) {
                int quantity = 0;
                String variantId="";
                for (ProductOption option : currentProduct.options) {
                    if (option.isCustomOption() && option.isDynamicPricing()) {
                        if(option.getSelectedOptionValue()!=null) {
                            if (AppConfig.productCustomizerEnabled) {
                                // Each selected value adds its own quantity times the product
                                // quantity. Values "2" and "1" with a product quantity of 3 give
                                // 2*3 + 1*3 = 9. A non-numeric quantity throws here and the outer
                                // catch drops every later option.
                                quantity += Integer.parseInt(option.getSelectedOptionValue().getQuantity()) * currentProduct.quantity;
                                // Only the last selected value's variant id is kept, and it is the
                                // one used for the single combined hidden line.
                                variantId = option.getSelectedOptionValue().getVariant_id();
                            } else {
                                addHiddenProductToCart(option.getSelectedOptionValue());
                            }
                        } else if (option.getSelectedOptionValues() != null) {
                            for (OptionValue selectedOptionValue : option.getSelectedOptionValues()) {
                                if (AppConfig.productCustomizerEnabled) {
                                    quantity += Integer.parseInt(selectedOptionValue.getQuantity()) * currentProduct.quantity;
                                    variantId = selectedOptionValue.getVariant_id();
                                } else {
                                    addHiddenProductToCart(selectedOptionValue);
                                }
                            }
                        }
                    }
                }

                try {
                    if(AppConfig.productCustomizerEnabled) {
                        // An empty variantId means no dynamic-priced value was selected, so no
                        // hidden line is added.
                        if(!variantId.isEmpty()) {
                            OptionValue childOption = ProductCustomizerHelper.Companion.createOptionValue(quantity, variantId);

                            addHiddenProductToCart(childOption);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void incrementCart() {
        try {
            if(CartRepository.isInCart(currentProduct)) {
                // Clearing the previous option title before the update keeps it from being treated
                // as an option change.
                currentProduct.prevOptionTitle = "";
                CartRepository.updateCartItem(currentProduct);
                // The "{{quantity}}" placeholder in the translated text is replaced by the current
                // quantity.
                showToast(LanguageUtils.translate(TranslationKeys.Companion.getCartQuantityMessageKey(),
                        getResources().getString(StringRes.toast_cart_quantity_message))
                        .replace("{{quantity}}", currentProduct.quantity.toString()));
                notifyWebviewBanners(currentProduct,"Increment");
                // The cart event is logged with a value of 0.
                AppUtils.logCartEvent(CartRepository.getCartSummary(cartHelper,""), 0.0F, TrackingHelper.Companion.getScreenName());
            } else {
                if (CartRepository.addToCart(currentProduct, MyApplicationKt.Companion.getDatabase().getCartDb(), appContext, EventCategory.PRODUCT_DETAIL.getValue())) {
                    EngineeringMetrics.Companion.logEvent(EventParams.ADD_TO_CART,
                            EventParams.PAGE, EventCategory.PRODUCT_DETAIL.getValue());
                    trackAddToCart(eventTagFlag);
                    String text = appContext.getString(StringRes.toast_cart_product_added);
                    showToast(LanguageUtils.translate(TranslationKeys.Companion.getProductAddedKey(), text));
                    notifyWebviewBanners(null,"");
                }
            }
            CartActions.onCartChanged(currentProduct);
            // The counter shows currentProduct.quantity whichever branch ran, even when addToCart
            // returned false.
            quantityText.setText(currentProduct.quantity.toString());
        } catch (Exception ex) {
            MyApplicationKt.reportException(ex, true);
        }
    }

    private void handleAddToCartClick(View view) {
        addToCartLayout.setEnabled(false);
        // re-enable after a second to block double taps
        new Handler(Looper.getMainLooper()).postDelayed(this::enableAddToCartButton, 1000);
        shareProduct();
    }


    private void addProductToCart() {
        if (CartRepository.addToCart(currentProduct, MyApplicationKt.Companion.getDatabase().getCartDb(), appContext, EventCategory.PRODUCT_DETAIL.getValue())) {
            EngineeringMetrics.Companion.logEvent(EventParams.ADD_TO_CART,
                    EventParams.PAGE, EventCategory.PRODUCT_DETAIL.getValue());
            trackAddToCart(eventTagFlag);
            showToast(LanguageUtils.translate(TranslationKeys.Companion.getProductAddedKey(), appContext.getString(StringRes.toast_cart_product_added)));
            notifyWebviewBanners(null,"");

        }
        CartActions.onCartChanged(currentProduct);
        // The quantity is reread from the cart so the counter shows the stored total, not the
        // local value.
        currentProduct.quantity = CartRepository.getCartQuantity(currentProduct,cartHelper);
        quantityText.setText(currentProduct.quantity.toString());

        // After adding, the add card gives way to the quantity stepper.
        addToCartCard.setVisibility(View.GONE);
        quantityCard.setVisibility(View.VISIBLE);

        if (hasButtonBackground) {
            buyNowButton.setVisibility(View.VISIBLE);
        }
    }


    private void updateStickerImage(boolean forceShow) {
        int scaledSize;
        try {
            // The product's hide flag wins unless forceShow is set.
            if (productJson.optBoolean("hide_product_sticker", false) && !forceShow) {
                stickerImage.setVisibility(View.GONE);
                return;
            }

            // An empty overlay url hides the sticker.
            if (!currentProduct.overlayImage.url.isEmpty()) {
                int percentage = currentProduct.overlayImage.productDetailScalePercentage;
                // Width scales with the screen: 1080 px wide at 30 percent gives 1080 * 30 / 100 =
                // 324 px. The int cast applies to screenWidth before the multiply.
                scaledSize = (int) GridViewHelper.screenWidth * percentage / 100;
                stickerImage.getLayoutParams().width = scaledSize;

                if (currentProduct.overlayImage.square) {
                    stickerImage.getLayoutParams().height = scaledSize;
                } else {
                    // A non-square sticker's height ignores screen width and is a share of 400 px,
                    // so 30 percent gives 120 px.
                    stickerImage.getLayoutParams().height = percentage * 400 / 100;
                }

                // Only positions 1 to 3 set a gravity. Any other value keeps the current layout
                // gravity.
                switch (currentProduct.overlayImage.position) {
                    case 1:
                        ((FrameLayout.LayoutParams) stickerImage.getLayoutParams()).gravity = Gravity.TOP | Gravity.START;
                        break;
                    case 2:
                        ((FrameLayout.LayoutParams) stickerImage.getLayoutParams()).gravity = Gravity.TOP | Gravity.END;
                        break;
                    case 3:
                        ((FrameLayout.LayoutParams) stickerImage.getLayoutParams()).gravity = Gravity.CENTER;
                        break;
                }

                // Load image with Glide
                RequestOptions requestOptions = new RequestOptions()
                        .override(scaledSize, scaledSize)
                        .centerInside()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .dontTransform();

                // The image is decoded into a scaledSize square box and cached on disk in both
                // original and resized form.
                Glide.with(appContext)
                        .load(currentProduct.overlayImage.url)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .into(stickerImage);

                stickerImage.setVisibility(View.VISIBLE);
            } else {
                stickerImage.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            MyApplicationKt.reportException(exception,false);
            exception.printStackTrace();
        }
    }

    private void onProductActionClick(View view) {
        if (currentProduct == null) return;
        ProductActionUtils.handleAction(this, currentProduct);
    }

    /**
     * Either flag hides the options. The product's own hideVariants overrides a false argument.
     */
    private void setVariantsHidden(Boolean hideVariants) {
        if (!hideVariants && !currentProduct.hideVariants) {
            optionsList.setVisibility(View.VISIBLE);
            // The variant selector may be absent, so it is checked for null.
            if (variantSelector != null) {
                variantSelector.setVisibility(View.VISIBLE);
            }
        } else {
            optionsList.setVisibility(View.GONE);
            if (variantSelector != null) {
                variantSelector.setVisibility(View.GONE);
            }
        }
    }

    private void handleCartAction() {
        try {
            // Nothing else runs while a subscription is active, not even the contact-for-price
            // form.
            if(isSubscriptionActive()){
                return;
            }
            if (isContactForPrice()) {
                showDynamicFormDialog();
            } else {
                // The button's role comes from its displayed text, compared with the translated
                // labels. The text set elsewhere must match these strings exactly. Branch order is
                // update cart, then go to cart, then custom form, then add.
                if (addCartText.getText().toString().equals(LanguageUtils.translate(TranslationKeys.Companion.getUpdateCartKey(), getResources().getString(StringRes.upate_cart)))) {

                    // The limit applies only when it is positive. A quantity above it blocks the
                    // update before the cart is touched.
                    if (AppConfig.restrictQuantityBasedOnSku && AppConfig.restrictedQuantity > 0) {
                        if (currentProduct.getQuantity() > AppConfig.restrictedQuantity) {
                            showRestrictedQuantityAlert();
                            return;
                        }
                    }


                    CartRepository.updateCartItem(currentProduct);

                    Intent cartIntent = new Intent(this, CartActivity.class);
                    startActivity(cartIntent);
                } else if (addCartText.getText().toString().equals(goToCartText)) {
                    Intent cartIntent = new Intent(this, CartActivity.class);
                    startActivity(cartIntent);
                } else if (customFormEnabled && customFormLoaded) {
                    showCustomFormWebview();
                } else {
                    // Platform names are matched exactly. A platform outside the listed ones makes
                    // the button do nothing.
                    if (AppConstants.STORE_PLATFORM.equals("Shopify") || AppConstants.STORE_PLATFORM.equals("StoreHippo")) {
                        if (validateSelection()) {
                            if (currentProduct.getQuantity() != null) {
                                // Quantity is raised to at least 1, so 0 or -2 becomes 1. A null
                                // quantity gets an alert instead.
                                if (currentProduct.getQuantity() < 1) {
                                    currentProduct.setQuantity(1);
                                }
                                validateAndAddToCart();
                            } else {
                                new AlertDialogHelper()
                                        .showAlert(this, getResources().getString(StringRes.popup_title_message),
                                                getResources().getString(StringRes.invalid_quantity_message));
                            }
                        }
                    } else if (AppConstants.STORE_PLATFORM.equals("KartRocket") ||
                            AppConstants.STORE_PLATFORM.equals("Opencart")) {
                        if (validateOptions()) {
                            if (currentProduct.getQuantity() != null) {
                                if (currentProduct.getQuantity() < 1) {
                                    currentProduct.setQuantity(1);
                                }
                                validateAndAddToCart();
                            } else {
                                new AlertDialogHelper()
                                        .showAlert(this, getResources().getString(StringRes.popup_title_message),
                                                getResources().getString(StringRes.invalid_quantity_message));
                            }
                        }
                    } else if (AppConstants.STORE_PLATFORM.equals("WooCommerce")) {
                        // Handle WooCommerce options selection
                        if ((currentProduct.getOptions() == null ||
                                currentProduct.getOptions().size() == 0)) {
                            currentProduct.setOptionValueWooCommerce("");
                            currentProduct.setOptionName("");
                            currentProduct.setOptionString("");
                            // WooCommerce never adds a duplicate line. A product already in the
                            // cart shows a dialog instead.
                            if (CartRepository.isProductInCart(currentProduct,cartHelper)) {
                                showProductExistsDialog();
                            } else {
                                validateAndAddToCart();
                            }
                        } else if (currentProduct.isAllWooCcommerceOptionsSelected() &&
                                currentProduct.getOptions().size() > 0) {
                            if (CartRepository.isProductInCart(currentProduct,cartHelper)) {
                                showProductExistsDialog();
                            } else {
                                validateAndAddToCart();
                            }
                        } else {
                            new AlertDialogHelper()
                                    .showAlert(this, getResources().getString(StringRes.popup_title_error),
                                            getResources().getString(StringRes.invalid_option_message));
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }



    private void onAskQuestionClick
            (View view) {
        if (currentProduct == null) return;
        Intent intent1 = new Intent(this, AskQuestionActivity.class).putExtra("productId", currentProduct.getProductID());
        startActivity(intent1);
    }

    private void showQuadPayDialog(String imageUrl) {
        try {
            Dialog quadPayDialog = new Dialog(appContext, android.R.style.Theme_Translucent_NoTitleBar);
            quadPayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            quadPayDialog.setContentView(LayoutRes.layout_alert_quadpay);
            quadPayDialog.setCancelable(true);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Attributes are copied from the dialog window so only width, height and gravity
            // change.
            layoutParams.copyFrom(quadPayDialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            quadPayDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;

            AppCompatImageView quadPayImage = quadPayDialog.findViewById(IdRes.imgQuadPayPop);
            AppCompatImageView closeButton = quadPayDialog.findViewById(IdRes.imgClose);

            Glide.with(appContext).load(imageUrl).into(quadPayImage);
            // The full-screen size applies only once these params are set on the window.
            quadPayDialog.getWindow().setAttributes(layoutParams);

            closeButton.setOnClickListener(view -> dismissDialog(quadPayDialog, view));

            quadPayDialog.show();



        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void notifyWebviewBanners(Product product, String action) {
        try {
            // Banners are told only when the product has webview banners and scripts are enabled.
            if (currentProduct.getProductDetailWebViewBannerResponse() != null && currentProduct.getProductDetailWebViewBannerResponse().getWebviews() != null && AppConfig.isQualaroScriptsActive) {
                String appContextJson = LowCodeStyler.Companion.getAppInfoJson(this);
                String productJson;
                if (product == null) {
                    // no product given: report the last product in the cart
                    List<Product> recentList = LowCodeStyler.Companion.getCartProducts(this);
                    // With no product given, the newest cart entry is reported. An empty cart
                    // makes get(-1) throw, which the catch below absorbs, and no banner is told.
                    productJson = LowCodeStyler.Companion.toProductJson(recentList.get(recentList.size() - 1));
                    for (WebviewBannerWidget banner : bannerWidgets.values()) {
                        banner.onProductAdded(appContextJson, productJson);
                    }

                } else {
                    productJson = LowCodeStyler.Companion.toProductJson(product);
                    for (WebviewBannerWidget banner : bannerWidgets.values()) {
                        banner.onCartAction(appContextJson, action, productJson);
                    }

                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // seven taps within five seconds of each other open sandbox mode
    private void onRapidTapped(View view) {
        // A gap of 5000 ms or more restarts the count. Taps at 0, 1, ..., 6 s reach seven at 6 s,
        // while a tap at 12 s after one at 6 s starts again at 1.
        if ((new Date().getTime() - lastClickTime) >= 5000) {
            tapCount = 0;
        }
        lastClickTime = new Date().getTime();
        tapCount++;
        // The count is not reset after triggering, so every further quick tap calls
        // handleSandboxMode again.
        if (tapCount >= 7) {
            handleSandboxMode();
        }
    }

    private void showProductExistsDialog() {
        AlertDialogHelper dialogHelper = new AlertDialogHelper();
        dialogHelper.showAlert(this, getResources().getString(StringRes.popup_title_oops),
                getResources().getString(StringRes.product_already_exist_message));

        dialogHelper.setClickListener(new AlertDialogHelper.ClickListener() {
            @Override
            public void onPositiveClick() {
                hideLoadingView(ProductDetailsActivity.this);
                Intent intent = new Intent(ProductDetailsActivity.this, CartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ProductDetailsActivity.this.startActivity(intent);
            }

            @Override
            public void onNegativeClick() {
                hideLoadingView(ProductDetailsActivity.this);
            }
        });

    }

    /**
     * Static accessor that gives outside code the private banner map, keyed by string.
     */
    static HashMap getBannerWidgets(ProductDetailsActivity activity) {
        return activity.bannerWidgets;
    }

    private void refreshWebviewBanners(int bannerId) {
        try {
            // A banner id of 0 refreshes every banner. Any other id refreshes only the banner with
            // that id.
            if(bannerId!=0) {
                for (WebviewBannerWidget banner : bannerWidgets.values()) {
                    if (bannerId == banner.getId()) {
                        String appContextString = LowCodeStyler.Companion.getAppInfoJson(appContext);
                        String productJsonString = new Gson().toJson(currentProduct);
                        banner.updateProduct(appContextString, productJsonString);
                    }
                }
            }
            else{
                for (WebviewBannerWidget banner : bannerWidgets.values()) {
                        String appContextString = LowCodeStyler.Companion.getAppInfoJson(appContext);
                        String productJsonString = new Gson().toJson(currentProduct);
                        banner.updateProduct(appContextString, productJsonString);

                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void showTaxLabel() {
        try {
            // The label shows only when both keys exist. Otherwise its visibility is left as it
            // was.
            if (AppConfig.taxLabelEnabled && AppConfig.taxLabelJson != null && AppConfig.taxLabelJson.has("label_text") && AppConfig.taxLabelJson.has("translate_key")) {
                taxLabelText.setVisibility(View.VISIBLE);
                taxLabelText.setText(LanguageUtils.translate(AppConfig.taxLabelJson.getString("translate_key"), AppConfig.taxLabelJson.getString("label_text")));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void showProductNotFound() {
        // The flag is set before the dialog so later checks see the product as missing. Confirming
        // closes the screen, and cancel goes to ProductDetailsDialogListener.
        isProductFound = false;
        hideLoadingShimmer();
        AlertDialogHelper dialogHelper = new AlertDialogHelper();
        dialogHelper.showMessage(this, getResources().getString(StringRes.popup_title_message),
                getResources().getString(StringRes.product_not_found_message), true);

        dialogHelper.setCancelListener(new ProductDetailsDialogListener(this));
        dialogHelper.setClickListener(new AlertDialogHelper.ClickListener() {
            @Override
            public void onPositiveClick() {

                finish();
            }
            @Override
            public void onNegativeClick() {
            }
        });


    }

    /**
     * Static accessor that gives outside code the private styler.
     */
    static LowCodeStyler getLowCodeStyler(ProductDetailsActivity activity) {
        return activity.lowCodeStyler;
    }

    // runs the checkout once and re-enables the view a second later
    private void onAddClickDebounced(View view) {
        // Checkout is gated by isClickBlocked, not by the view's enabled state. Re-enabling the
        // view below does not clear the flag.
        if (!isClickBlocked) {
            view.setEnabled(false);
            isClickBlocked = true;

            startCheckout();
        }

        // This is posted on every call, including blocked ones, so the view comes back enabled one
        // second after each tap.
        new Handler(Looper.getMainLooper()).postDelayed(() -> enableView(view), 1000);
    }



    private void applyColorOption(JSONObject jsonObject) {
        // optString gives an empty string when "color" is missing, and that empty string is passed
        // on.
        thumbnailAdapter.applyColor(jsonObject.optString("color"));
    }
}
