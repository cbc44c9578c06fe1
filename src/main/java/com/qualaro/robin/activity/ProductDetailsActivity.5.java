package com.qualaro.robin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.Gson;
import com.qualaro.engineeringmetrics.EngineeringMetrics;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.model.ProductDiscount;
import com.qualaro.model.ProductOption;
import com.qualaro.model.ProductVariant;
import com.qualaro.robin.kotlin.customWidget.pdpwebview.DynamicPDPWebViewFormDialog;
import com.qualaro.robin.kotlin.customWidget.productdescriptionlist.ProductDescriptionListWidget;
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;
import com.qualaro.widget.horizontalview.OptionsAdapter;
import com.qualaro.widget.other.AutoListView;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.SlowViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import analytics.EventCategory;
import analytics.EventLabel;
import app.product.ApiClient;
import app.product.ReviewParser;
import base.BaseActivity;
import database.CartDbHelper;
import database.CartRepository;
import dialogs.DialogHelper;
import app.helpers.AppUtils;
import org.json.JSONObject;
import pdp.AnalyticsTracker;
import pdp.ConfigHolder;
import res.IdRes;
import res.StringRes;
import strings.CartStrings;
import strings.Localization;
import thumbnails.ThumbnailAdapter;
import tracing.EventParams;
import ui.CartActions;
import ui.ImagePagerAdapter;

public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartActions.CartListener, DialogHelper.DialogListener {

    public static float defaultScale = -1.0F;
    public static JSONObject productJson;
    public static Product currentProduct;
    public static Boolean aspectFillEnabled;
    private LinearLayout primaryActionLayout;
    private LinearLayout secondaryActionLayout;
    FontTextView dispatchText;
    LinearLayout optionsLayout;
    LinearLayout contentLayout;
    LinearLayout bannerContainer;
    FontTextView shippingInfoLabel;
    RecyclerView imageRecycler;
    HashMap<Integer, StyledPlayerView> playerViews;
    SlowViewPager imagePager;
    CardView quantityCard;
    CardView addToCartCard;
    ListView optionsList;
    FontTextView cartButtonText;
    AutoListView attributesList;
    ImagePagerAdapter optionAdapter;
    JSONObject cartJson;
    ThumbnailAdapter thumbnailAdapter;
    JSONObject accessoriesJson;
    CartDbHelper cartHelper;
    View optionsView;
    AnalyticsTracker actionHelper;
    JSONObject bundleJson;
    CartActions cartActions;
    ImageView backButton;
    Dialog loadingDialog;
    ImageView shareButton;
    String selectedSize;
    FrameLayout contentFrame;
    ImageView wishlistIcon;
    String variantId;
    String selectedVariantKey;
    AppCompatImageView shareIcon;
    ConfigHolder boldSubscriptionWidget;
    boolean hasSizeChart;
    Activity hostActivity;
    Context appContext;
    TextView titleView;
    FontTextView quantityText;
    FontTextView mrpText;
    FontTextView originalPriceText;
    FontTextView discountText;
    FontTextView attributesTitle;
    ImageView arrowIcon;
    RelativeLayout emiLayout;
    ImageView closeIcon;
    ProductDescriptionListWidget descriptionWidget;
    private FontButton buyNowButton;
    String defaultOptionShape = "circle";
    String compareAtPriceText = "";
    String quantityBreaksMessage = "";
    boolean isAddToCartHidden = false;
    boolean hideWishlist = false;
    boolean allowEmptyDescription = true;
    boolean isBackInStock = true;
    boolean isLoaded = false;
    boolean isLoading = false;
    Boolean isInCart;
    Boolean isBackInStockRequested;
    Boolean disableLayerOverride;
    Float basePrice;
    ProductOption selectedOption;
    Boolean isProductFound;
    Boolean isPreorder;
    String shopDomain;
    String sizeChartUrl;
    boolean hasStickyButton;
    private boolean hasBlockEditor;
    DynamicPDPWebViewFormDialog customFormDialog;
    private LowCodeStyler lowCodeRenderer;

    // Set once a custom background color has been applied to the cart cards and button.
    private boolean hasCustomColors;

    Boolean hasButtonBackground;
    Boolean customizationApplied;

    public interface IntentCallback {
        void onIntentResult(Intent intent);
    }

    public interface StringCallback {
        void onStringResult(String value);
    }

    /**
     * Shows the plus/minus banner only when isAddToCartHidden is set and the product is not loaded
     * instantly. Any exception is logged and leaves the views as they were.
     */
    private void setupQuantityControls() {
        try {
            if (!isAddToCartHidden || shouldLoadInstantly()) {
                bannerContainer.setVisibility(View.GONE);
            } else {
                bannerContainer.setVisibility(View.VISIBLE);
                // The quantity starts from zero, so the first tap on the add card is the first
                // increment.
                currentProduct.quantity = 0;
                FrameLayout minusContainer = findViewById(IdRes.minus_container);
                FrameLayout plusContainer = findViewById(IdRes.plus_container);

                if (isContactForPrice()) {
                    cartButtonText.setText(LanguageUtils.translate(CartStrings.INSTANCE.getDefaultStrings(), appContext.getString(StringRes.contact_for_price)));
                } else {
                    cartButtonText.setText(LanguageUtils.translate(Localization.INSTANCE.getDefaultStrings(), getResources().getString(StringRes.str_plus_minus_add_to_cart)));
                }

                // Skipped once applyCustomStyle has set a background, so colors from the style
                // JSON are not overwritten by the default buy-button color.
                if (!hasCustomColors) {
                    quantityCard.setCardBackgroundColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
                    addToCartCard.setCardBackgroundColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
                    if (hasButtonBackground) {
                        buyNowButton.setBackgroundColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
                    }
                }

                addToCartCard.setVisibility(View.VISIBLE);
                quantityCard.setVisibility(View.GONE);

                if (hasButtonBackground) {
                    buyNowButton.setVisibility(View.GONE);
                }

                hideBuyButtonIfTagged();
                // Contact-for-price products open the form instead of changing quantity. For
                // others, the cart message is shown whether or not the increment happened.
                addToCartCard.setOnClickListener(v -> {
                    try {
                        if (isContactForPrice()) {
                            showCustomForm(ProductDetailsActivity.this);
                        } else {
                            if (checkProductAvailable(ProductDetailsActivity.this, currentProduct)) {
                                // With minMaxify the quantity is reset and then passed through the
                                // helper's "plus" rule. Otherwise variants are reloaded only when
                                // incrementQuantity reports a change.
                                if (AppConfig.minMaxifyEnabled) {
                                    actionHelper.resetQuantity(currentProduct);
                                    actionHelper.applyQuantityChange(currentProduct, "plus", appContext);
                                    reloadVariants(ProductDetailsActivity.this);
                                } else if (currentProduct.incrementQuantity()) {
                                    reloadVariants(ProductDetailsActivity.this);
                                }
                            } else {
                                showToastMessage(ProductDetailsActivity.this, LanguageUtils.translate(CartStrings.INSTANCE.getErrorStrings(), appContext.getString(StringRes.toast_product_quantity_limit_reached)));
                            }
                            ViewUtils.showCartMessage(appContext, hostActivity);
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                });
                plusContainer.setOnClickListener(this::onPlusClicked);
                minusContainer.setOnClickListener(this::onMinusClicked);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Starts from basePrice on every call, so repeated selections never stack. Example: base 100,
     * one option "+" 20 and one option "-" 5 gives 115.
     */
    private void recalculatePrice() {
        currentProduct.setSellingPrice(basePrice);
        if (currentProduct.getOptions() == null) {
            return;
        }
        for (ProductOption option : currentProduct.getOptions()) {
            // Only options with dynamic pricing and a selected value move the price. Any prefix
            // other than "-" adds.
            if (option.getSelectedOptionValue() != null && option.isDynamicPricing()) {
                if (option.getSelectedOptionValue().getPricePrefix().equals("-")) {
                    currentProduct.setSellingPrice(currentProduct.getSellingPrice() - option.getSelectedOptionValue().getSellingPrice());
                } else {
                    currentProduct.setSellingPrice(currentProduct.getSellingPrice() + option.getSelectedOptionValue().getSellingPrice());
                }
            }
        }
        updateBuyButtonState();
    }

    /**
     * Static bridge so callers holding an instance can reach the private method.
     */
    static String accessDisplayLabel(ProductDetailsActivity activity) {
        return activity.getDisplayLabel();
    }

    private void onPrimaryActionClick(View view) {
        action(primaryActionLayout);
    }

    /**
     * Runs only for the KartRocket platform. The tier price replaces the current selling price
     * outright.
     */
    private void applyDiscountTiers() {
        if (AppConstants.STORE_PLATFORM.equals("KartRocket")) {
            Float effectivePrice = currentProduct.getSellingPrice();
            if (currentProduct.getDiscountArrayList() != null && currentProduct.getDiscountArrayList().size() != 0) {
                boolean tierApplied = false;
                for (ProductDiscount discount : currentProduct.getDiscountArrayList()) {
                    // The last tier in list order whose threshold the quantity reaches wins.
                    // Example: tiers (2 to 90) and (5 to 80) with quantity 6 gives 80, and
                    // quantity 1 leaves the price as it was.
                    if (currentProduct.getQuantity() >= discount.getDiscountQuantity()) {
                        effectivePrice = discount.getDiscountPrice();
                        tierApplied = true;
                    }
                }
                if (!tierApplied) {
                    effectivePrice = currentProduct.getSellingPrice();
                }
            } else {
                effectivePrice = currentProduct.getSellingPrice();
            }
            currentProduct.setSellingPrice(effectivePrice);
        }
    }

    /**
     * Styles apply only while isAddToCartHidden is set. Each key is optional. An exception, such
     * as a non-numeric radius, skips every key after it.
     */
    private void applyCustomStyle(String jsonStr) {
        try {
            if (isAddToCartHidden) {
                JSONObject json = new JSONObject(jsonStr);
                // Colors are checked with isValidColor first, because Color.parseColor throws on
                // bad input.
                if (json.has("bgColor") && lowCodeRenderer.isValidColor(json.getString("bgColor"))) {
                    quantityCard.setCardBackgroundColor(Color.parseColor(json.getString("bgColor")));
                    addToCartCard.setCardBackgroundColor(Color.parseColor(json.getString("bgColor")));
                    if (hasButtonBackground) {
                        buyNowButton.setBackgroundColor(Color.parseColor(json.getString("bgColor")));
                    }
                    // Tells setupQuantityControls not to repaint these views with the default
                    // color.
                    hasCustomColors = true;
                }
                if (json.has("plusMinusIconColor") && lowCodeRenderer.isValidColor(json.getString("plusMinusIconColor"))) {
                    arrowIcon.setColorFilter(Color.parseColor(json.getString("plusMinusIconColor")), PorterDuff.Mode.SRC_IN);
                    closeIcon.setColorFilter(Color.parseColor(json.getString("plusMinusIconColor")), PorterDuff.Mode.SRC_IN);
                }
                if (json.has("radius") && !json.getString("radius").isEmpty()) {
                    quantityCard.setRadius(Float.parseFloat(json.getString("radius")));
                    addToCartCard.setRadius(Float.parseFloat(json.getString("radius")));
                }
                if (json.has("textStyle")) {
                    lowCodeRenderer.applyTextStyle(cartButtonText, json.getString("textStyle"), "", this);
                    lowCodeRenderer.applyTextStyle(quantityText, json.getString("textStyle"), "", this);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    static void accessOptionSelected(ProductDetailsActivity activity, OptionsAdapter adapter, String value) {
        activity.onOptionSelected(adapter, value);
    }

    /**
     * Offline, no trace is started and only the no-network dialog is shown.
     */
    private void startProductLoad() {
        if (ViewUtils.isNetworkAvailable(this)) {
            EngineeringMetrics.INSTANCE.startTrace(EventCategory.PRODUCT_DETAIL, EventLabel.PRODUCT_DETAIL.getValue() + EventParams.RESPONSE_TIME.getValue());
            // The instant path is used only when scripts are inactive and loadInstantPdp is on. If
            // the extra yields no product, nothing is displayed and no fetch is made.
            if (!AppConfig.isQualaroScriptsActive && AppConfig.loadInstantPdp) {
                // Show the product passed with the intent right away instead of fetching it
                String productObject = getIntent().getStringExtra("productObject");
                Product product = new Gson().fromJson(productObject, Product.class);
                if (product != null) {
                    currentProduct = product;
                    isProductFound = Boolean.TRUE;
                    displayProductDetails();
                }
            } else {
                fetchProductDetails();
            }
            // Runs 200 ms later on both the instant and the fetch path.
            new Handler().postDelayed(() -> runDelayedSetup(), 200L);
        } else {
            ViewUtils.showNoNetworkDialog(this, this, "");
        }
    }

    private void onSecondaryActionClick(View view) {
        action(secondaryActionLayout);
    }

    private void updateSelectedVariant() {
        // Stays false unless a variant title matches below. The price is also reset to basePrice,
        // so a non-matching selection shows the base price.
        isBackInStock = false;
        currentProduct.setSellingPrice(basePrice);
        String variantTitle = "";
        // A title is built only once every option has a selection. Custom options are left out of
        // the title.
        if (currentProduct.isAllOptionsSelected()) {
            for (ProductOption option : currentProduct.getOptions()) {
                if (!option.isCustomOption()) {
                    String optionValueName;
                    if (!option.getDefaultLanguageOptionValues().isEmpty()) {
                        optionValueName = option.getSelectedLanguageOptionValue().getName();
                    } else {
                        optionValueName = option.getSelectedOptionValue().getName();
                    }
                    // With quantity breaks the quantity is part of the title. Example: "Red" with
                    // quantity 3 becomes "Red 3+".
                    if (AppConfig.quantityBreaksEnabled && currentProduct.quantity.intValue() > 1) {
                        optionValueName = optionValueName + " " + currentProduct.quantity + "+";
                    }
                    variantTitle = variantTitle + " " + optionValueName + " /";
                }
            }
            // Each option appends " name /". Dropping the first character and the trailing " /"
            // turns " Red / M /" into "Red / M".
            variantTitle = variantTitle.substring(1, variantTitle.length() - 2);
        }
        // The default-language title is compared when it is not empty, otherwise the plain title.
        // The comparison ignores case and the first match wins. The variant prices are set after
        // the button and specs are refreshed.
        for (ProductVariant variant : currentProduct.getVariants()) {
            if (!variant.getDefaultLanguageVariantTitle().isEmpty()) {
                if (variant.getDefaultLanguageVariantTitle().equalsIgnoreCase(variantTitle)) {
                    isBackInStock = true;
                    updateBuyButtonState();
                    showProductSpecs();
                    updateVariantMessage();
                    currentProduct.setSellingPrice(variant.getSellingPrice());
                    currentProduct.setRetailPrice(variant.getRetailPrice());
                    break;
                }
            } else {
                if (variant.getVariantTitle().equalsIgnoreCase(variantTitle)) {
                    isBackInStock = true;
                    updateBuyButtonState();
                    showProductSpecs();
                    updateVariantMessage();
                    currentProduct.setSellingPrice(variant.getSellingPrice());
                    currentProduct.setRetailPrice(variant.getRetailPrice());
                    break;
                }
            }
        }
        // A full selection that matches no variant still refreshes the button, message and specs,
        // so they reflect the missing variant.
        if (variantTitle.length() > 0 && !isBackInStock) {
            updateBuyButtonState();
            updateVariantMessage();
            showProductSpecs();
        }
        if (AppConfig.isShopifyEmiEnabled) {
            loadEmiPaymentInfo();
        } else {
            emiLayout.setVisibility(View.GONE);
        }
        if (hasStickyButton) {
            updateStickyButton();
        }
    }

    static void accessDisplayProductDetails(ProductDetailsActivity activity) {
        activity.displayProductDetails();
    }

    private void onBuyNowClick(View view) {
        action(buyNowButton);
    }

    /**
     * With no extra images, the main image becomes a one-item list and is stored back on the
     * product. Thumbnail dots are set up only when extra images already exist.
     */
    private void setupImages() {
        try {
            List<Product.ProductImage> images = new ArrayList<>();
            if (currentProduct.getExtraImages() == null) {
                images.add(new Product.ProductImage(currentProduct.getImageUrl()));
                currentProduct.setExtraImages(images);
            } else if (currentProduct.getExtraImages().size() == 0) {
                images.add(new Product.ProductImage(currentProduct.getImageUrl()));
                currentProduct.setExtraImages(images);
            } else if (currentProduct.getExtraImages().size() > 0) {
                images = currentProduct.extraImages;
                CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                layoutManager.setAutoMeasureEnabled(true);
                imageRecycler.setLayoutManager(layoutManager);
                thumbnailAdapter = new ThumbnailAdapter(this);
                thumbnailAdapter.setSpacing(0);
                thumbnailAdapter.setDots(currentProduct.getExtraImages().size(), defaultOptionShape);
                imageRecycler.setAdapter(thumbnailAdapter);
                if (AppConfig.sliderDotsRepositionEnabled && !AppConfig.sliderDotsPosition.isEmpty()) {
                    RelativeLayout.LayoutParams dotParams = (RelativeLayout.LayoutParams) imageRecycler.getLayoutParams();
                    AppUtils.Companion.adjustDotsPosition(dotParams, imageRecycler);
                }
            }
            // Dots are visible only for more than one image.
            if (images.size() > 1) {
                imageRecycler.setVisibility(View.VISIBLE);
            } else {
                imageRecycler.setVisibility(View.GONE);
            }
            try {
                // The flag is true as soon as any image carries a video source, and false
                // otherwise.
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).video_src != null && !images.get(i).video_src.isEmpty()) {
                        disableLayerOverride = true;
                        break;
                    } else {
                        disableLayerOverride = false;
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            // An existing adapter is reused, keeping the pager's adapter instance.
            if (optionAdapter != null) {
                optionAdapter.updateItems(images);
            } else {
                optionAdapter = new ImagePagerAdapter(this, currentProduct, images, bundleJson);
                imagePager.setAdapter(optionAdapter);
            }
            optionAdapter.setPlayerCallback(new ImagePagerAdapter.PlayerCallback() {
                @Override
                public void onPlayersReady(HashMap<Integer, StyledPlayerView> players) {
                    // Players are keyed by position. Later callbacks replace entries at the same
                    // key and keep the others.
                    playerViews.putAll(players);
                }
            });

            try {
                // defaultScale keeps its -1 default until set. Only a positive value overrides the
                // pager height, truncated to whole pixels.
                if (ProductDetailsActivity.defaultScale > 0) {
                    ViewGroup.LayoutParams layoutParams = imagePager.getLayoutParams();
                    layoutParams.height = (int) ProductDetailsActivity.defaultScale;
                    imagePager.setLayoutParams(layoutParams);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Reads saved products newest first and refreshes them from the API. Returns quietly when the
     * helper is not ready or nothing is stored.
     */
    private void loadRecentlyViewed() {
        try {
            List<Product> cartProducts;
            if (cartHelper.isReady()) {
                cartProducts = CartRepository.query(" ORDER BY timestamp DESC", cartHelper);
            } else {
                cartProducts = null;
            }
            if (cartProducts == null || cartProducts.size() == 0) {
                return;
            }
            String productIds = "";
            for (Product product : cartProducts) {
                productIds = productIds + product.getProductID() + ",";
            }
            // IDs are joined with commas and the trailing comma is cut. Example: "12,34," becomes
            // "12,34". The early return above keeps this from running on an empty string.
            ApiClient.fetchProducts(productIds.substring(0, productIds.length() - 1).trim(), new ApiClient.ProductsCallback() {
                @Override
                public void onProductsLoaded(List<Product> products, List<Product> rawProducts) {
                    for (Product product : cartProducts) {
                        // products and rawProducts are read at the same position
                        int i = 0;
                        for (Product rawProduct : rawProducts) {
                            if (product.getProductID().equals(rawProduct.getProductID())) {
                                product.setShippingTime(rawProduct.getShippingTime());
                                product.setProductType(rawProduct.getProductType());
                                // A stored image URL is kept. The fetched one is used only when
                                // the stored URL is empty.
                                if (product.getImageUrl().length() == 0) {
                                    product.setImageUrl(rawProduct.getImageUrl());
                                }
                                if (!rawProduct.tags.isEmpty()) {
                                    product.tags = rawProduct.tags;
                                }
                                product.setHasOptions(rawProduct.isHasOptions());
                                product.optionString = rawProduct.optionString;
                                product.optionTitle = rawProduct.optionTitle;
                                product.handle = rawProduct.handle;
                                // i indexes products, so a shorter products list leaves price,
                                // retail price and tiers unchanged for this entry.
                                if (i >= 0 && i < products.size()) {
                                    // A fetched original price lower than the stored selling price
                                    // lowers it. A higher one never raises it.
                                    if (product.getSellingPrice() > products.get(i).getOriginalSellingPrice()) {
                                        product.setSellingPrice(products.get(i).getOriginalSellingPrice());
                                    }
                                    product.setRetailPrice(products.get(i).getRetailPrice());
                                    product.setDiscountArrayList(products.get(i).getDiscountArrayList());
                                }
                                float effectivePrice;
                                Boolean tierApplied = false;
                                // The same last-matching-tier rule as applyDiscountTiers. The tier
                                // price is applied only when it is below the original selling
                                // price.
                                if (product.getDiscountArrayList() != null && product.getDiscountArrayList().size() != 0) {
                                    effectivePrice = 0.0f;
                                    for (ProductDiscount discount : product.getDiscountArrayList()) {
                                        if (product.getQuantity() >= discount.getDiscountQuantity()) {
                                            effectivePrice = discount.getDiscountPrice();
                                            tierApplied = true;
                                        }
                                    }
                                    if (!tierApplied) {
                                        effectivePrice = product.getOriginalSellingPrice();
                                    }
                                } else {
                                    effectivePrice = product.getOriginalSellingPrice();
                                }
                                if (product.getOriginalSellingPrice() > effectivePrice) {
                                    product.setSellingPrice(effectivePrice);
                                }
                                product.setAvailableQuantity(rawProduct.getAvailableQuantity());
                            }
                            i++;
                        }
                    }
                    int size = cartProducts.size();
                    List<Product> tempList = new ArrayList<>();
                    List<Product> tempRawProducts = new ArrayList<>();
                    tempList.addAll(cartProducts);
                    // Builds the fetched list in the stored newest-first order rather than the API
                    // order. A repeated ID in products is added once per repeat.
                    for (int j = 0; j < size; j++) {
                        Product p = tempList.get(j);
                        for (Product rawProduct : products) {
                            if (p.getProductID().equals(rawProduct.getProductID())) {
                                tempRawProducts.add(rawProduct);
                            }
                        }
                    }
                    if (tempRawProducts.size() > 0) {
                        // Appends the stored entries that removeAll does not match against fetched
                        // ones after the fetched list, as far as Product equality tells them
                        // apart.
                        if (AppConfig.showOutofStockProducts) {
                            try {
                                List<Product> allProducts = new ArrayList<>();
                                allProducts.addAll(cartProducts);
                                allProducts.removeAll(tempRawProducts);
                                tempRawProducts.addAll(allProducts);
                            } catch (Exception exc2) {
                                exc2.printStackTrace();
                            }
                        }
                        applyImages(ProductDetailsActivity.this, tempRawProducts);
                    }
                }
            });
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    static void accessRefreshProductViews(ProductDetailsActivity activity) {
        activity.refreshProductViews();
    }

    /**
     * Reports InputStream.available(), the number of bytes readable without blocking, which can be
     * less than the whole content. Returns 0 on an IOException. Any other throwable is rethrown
     * after the stream is closed.
     */
    public static long getStreamSize(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream = null;
        long size;
        try {
            inputStream = contentResolver.openInputStream(uri);
            size = inputStream.available();
        } catch (IOException e7) {
            e7.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            return 0L;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            throw th;
        }
        try {
            inputStream.close();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        return size;
    }

    private void onContactForPriceClick(View view) {
        if (isContactForPrice()) {
            showDynamicFormDialog();
        }
    }

    /**
     * Fetches on a background thread and applies the result on the main thread in onPostExecute.
     */
    public class ProductLoadTask extends AsyncTask<String, Integer, Void> {
        JSONObject jsonObject;

        @Override
        protected Void doInBackground(String... params) {
            jsonObject = ApiClient.fetchProductJson(productId, selectedVariantKey);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null result leaves the screen unchanged.
            if (jsonObject != null) {
                productImages = ReviewParser.parse(jsonObject);
                applyProductJson(ProductDetailsActivity.this, jsonObject);
            }
        }
    }

}
