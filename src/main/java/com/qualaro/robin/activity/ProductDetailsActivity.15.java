package com.qualaro.robin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import factory.CheckoutViewModelFactory;
import factory.CustomerAccountViewModelFactory;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.qualaro.image.QualaroImageView;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.AutoListView;
import com.qualaro.widget.other.CustomRatingBar;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.SlowViewPager;
import java.util.Arrays;
import java.util.HashMap;

import translations.AskQuestionTranslations;
import translations.BuyButtonTranslations;
import translations.Localization;
import translations.ScriptTranslations;

import base.BaseActivity;
import app.viewmodel.CheckoutViewModel;
import app.viewmodel.CustomerAccountViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import fonts.FontManager;

import res.R;

import dialog.DialogHelper;

import adapter.IndicatorAdapter;

import callbacks.CartListener;

import pager.ImagePagerAdapter;

import storage.CartDbHelper;
import storage.CartRepository;
import storage.PrefStore;

/**
 * Product detail screen. onCreate reads the "product-page" section of
 * AppConstants.DEFAULT_PAGES_JSON into fields and global AppConfig/AppConstants values, wires the
 * views, and only then starts loading the product. Several results are static, so another instance
 * of this screen overwrites them.
 */
public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, DialogHelper.DialogListener {

    /**
     * Static so other classes can read the computed image height. -1 means onCreate has not got as
     * far as computing it.
     */
    public static float productImageHeight = -1.0F;
    public static boolean optionTitleRemoveStar;
    /**
     * Static and replaced on every onCreate. Readers see the flags of the most recently created
     * instance.
     */
    public static JSONObject productPageFlags;
    /**
     * Static and reset to an empty Product in every onCreate, so a second instance discards the
     * first one's product.
     */
    public static Product currentProduct;
    FontTextView viewDescriptionText;
    FontTextView optionTitleText;
    private LinearLayout occButton;
    FontTextView sizeChartText;
    FontTextView deliveryInText;
    private LinearLayout secondaryOccButton;
    FontTextView writeReviewText;
    LinearLayout pricesLayout;
    CheckoutViewModel checkoutViewModel;
    FontTextView customLockText;
    LinearLayout bulkDiscountsLayout;
    CustomerAccountViewModel customerAccountViewModel;
    FontTextView dispatchTimeText;
    LinearLayout buyButtonLayout;
    ConstraintLayout membershipLayout;
    FontTextView variantBasedText;
    LinearLayout secondaryShareLayout;
    LinearLayout nameLayout;
    FontTextView toolbarTitle;
    LinearLayout descriptionTitleContainer;
    FontTextView membershipPriceText;
    public FontTextView writeReviewButton;
    LinearLayout deliveryInLayout;
    QualaroImageView membershipImage;
    FontTextView vendorNameText;
    LinearLayout shareLayout;
    FontTextView taxLabelText;
    LinearLayout cartLayout;
    FontTextView quadPayText;
    LinearLayout secondaryLayout;
    AppCompatImageView quadPayImage;
    LinearLayout minusPlusLayout;
    LinearLayout horizontalTopView;
    ListView deliveryPromiseList;
    RecyclerView indicatorList;
    HashMap<Integer, StyledPlayerView> playerViews;
    FontButton actionButton;
    ListView discountList;
    SlowViewPager imagePager;
    CardView plusMinusCard;
    ListView deliveryInfoList;
    Intent launchIntent;
    CardView plusMinusBuyButtonCard;
    FrameLayout secondaryButtonLayout;
    ListView variantsList;
    ObservableScrollView scrollView;
    FontTextView plusMinusAddCartText;
    AutoListView attributesList;
    ImagePagerAdapter imagePagerAdapter;
    JSONObject cartJson;
    IndicatorAdapter indicatorAdapter;
    JSONObject horizontalListConfig;
    CartDbHelper cartHelper;
    JSONObject stickyAddToCartConfig;
    FrameLayout wishlistLayout;
    JSONObject sizeChartJson;
    View progressWheelView;
    FrameLayout scrollIdentifierLayout;
    JSONObject productPageJson;
    FrameLayout checkoutButtonLayout;
    JSONObject widgetsJson;
    WebView descriptionWebView;
    FrameLayout adjustHeightLayout;
    JSONObject commonJson;
    FrameLayout dividerLayout;
    RecyclerView extraDetailsList;
    FrameLayout viewFullDescriptionLayout;
    ImageView expandDescriptionIcon;
    ImageView expandAttributesIcon;
    FontEditText quantityEditText;
    String selectedVariantId;
    ImageView cartIconView;
    String buyButtonText;
    ImageView cartButton;
    String buyButtonFontSize;
    FrameLayout productNameParentLayout;
    ImageView secondaryCartView;
    String viewInCartText;
    FontTextView extraInfoText;
    ImageView overlayImage;
    String screenName;
    AppCompatImageView bagIcon;
    FrameLayout overlayImageLayout;
    FontTextView optionsTitleText;
    FontTextView bulkDiscountsText;
    boolean sizeChartEnabled;
    Activity hostActivity;
    FontTextView shareText;
    Context context;
    TextView productUnavailableText;
    FontTextView relatedProductsTitle;
    ImageButton shareButton;
    FontTextView shareTitleText;
    RelativeLayout askQuestionLayout;
    LottieAnimationView wishlistAnimation;
    RelativeLayout parentLayout;
    FontTextView askQuestionText;
    FontTextView productNameText;
    FontTextView quantityText;
    FontTextView retailPriceText;
    LinearLayout variantsLayout;
    public RelativeLayout ratingLayout;
    FontTextView sellingPriceText;
    LinearLayout relatedProductsLayout;
    public CustomRatingBar ratingBar;
    FontTextView noteText;
    FontTextView prefixText;
    LinearLayout secondaryBuyButton;
    public FontTextView ratingCountText;
    FontTextView suffixText;
    ShimmerFrameLayout shimmerLayout;
    FontTextView discountText;
    String cartId;
    FontTextView addCartText;
    LinearLayout pincodeLayout;
    LinearLayout parentContainer;
    FontTextView addCartSecondaryText;
    LinearLayout customParaLayout;
    RelativeLayout imageParentLayout;
    FontTextView attributesTitle;
    LinearLayout recentsLayout;
    ImageView minusIcon;
    FontTextView descriptionTitle;
    RelativeLayout quadPayLayout;
    ImageView plusIcon;
    LinearLayout bannerLayout;
    LinearLayout quantityEditorLayout;
    private FontButton thirdOccButton;
    String indicatorShape = "circle";
    String source = "";
    String productHandle = "";
    String customCss = "";
    String titleTextColor = "";
    boolean showPlusMinus = false;
    boolean hideWishlist = false;
    boolean handleScrollEnabled = true;
    boolean allowEmptyDescription = true;
    boolean showOptionSpecificImages = true;
    boolean showVariantSpecificImages = false;
    boolean swapDescription = false;
    boolean optionSpecificQuantity = true;
    boolean disableSoftLayerMode = false;
    boolean minimiseDescriptionEnabled = true;
    boolean viewFullDescriptionEnabled = true;
    boolean accessDeniedShown = false;
    boolean showCommonMrp = false;
    /**
     * These boxed flags stay null unless their key or extra is present. Unboxing one while null
     * throws a NullPointerException, so each read is kept inside a try.
     */
    Boolean showAddCartButton;
    Boolean hideAllPrices;
    Boolean quantityEditorEnabled;
    Boolean hideDescriptionTitle;
    Boolean displaySearchIcon;
    Boolean hideProductOptions;
    /**
     * Stays 0 unless the description widget supplies "maxHeight". title_font_size below behaves
     * the same way.
     */
    float descriptionMaxHeight;
    int descriptionTitleFontSize;
    Boolean eventTag;
    String accessDeniedText;
    Boolean hideMultipleNativeComponents;
    Boolean centerNameVendorPriceText;
    Boolean showVendorOnTop;
    private Boolean hideDiscountOption;
    String reviewsLabel;
    boolean stickyAddButtonEnabled;
    private Boolean recentlyViewedEnabled;
    private Boolean relatedProductsEnabled;
    private boolean customDescriptionDisabled;
    private boolean variantWebviewFormEnabled;
    private Drawable placeholderDrawable;
    private boolean hasPendingUpdate;
    private String pendingTitle;
    private String pendingMessage;
    Boolean showBuyInPdp;
    ActivityResultLauncher<Intent> activityResultLauncher;

    public interface IntentCallback {
        void onIntentResult(Intent intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever it changes is already in
        // place when the layout below is inflated.
        applyLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        hostActivity = this;
        context = this;
        // Cleared here so nothing from a product shown earlier is visible through the static field
        // while this one loads.
        currentProduct = new Product();
        // Initialize UI components
        nameLayout = findViewById(R.id.nameLayout);
        sizeChartText = findViewById(R.id.sizechart_textview);
        writeReviewText = findViewById(R.id.write_review_textview);
        customLockText = findViewById(R.id.custom_lock_text);
        writeReviewButton = findViewById(R.id.write_review);
        vendorNameText = findViewById(R.id.vendor_name);
        taxLabelText = findViewById(R.id.tvTaxLabel);
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        // The shimmer shows while the product loads. The scroll view is hidden further down for
        // the same period.
        setShimmerVisible(true); // Show Shimmer effect
        dispatchTimeText = findViewById(R.id.dispatch_time_textview);
        variantBasedText = findViewById(R.id.variant_based_text_textview);
        parentLayout = findViewById(R.id.parent);
        wishlistAnimation = findViewById(R.id.btnAddToFavPDP);
        wishlistLayout = findViewById(R.id.wishlist_layout);
        overlayImageLayout = findViewById(R.id.overlay_image_layout);
        overlayImage = findViewById(R.id.overlay_image_Id);
        horizontalTopView = findViewById(R.id.horizontal_top_view);
        productNameText = findViewById(R.id.product_name);
        retailPriceText = findViewById(R.id.retail_price_textview);
        sellingPriceText = findViewById(R.id.selling_price_textview);
        prefixText = findViewById(R.id.prefix_textview);
        suffixText = findViewById(R.id.suffix_textview);
        discountText = findViewById(R.id.discount_textview);
        addCartText = findViewById(R.id.add_cart_textview);
        bulkDiscountsLayout = findViewById(R.id.bulk_discounts_layout);
        bulkDiscountsText = findViewById(R.id.tvBulkDiscounts);
        addCartSecondaryText = findViewById(R.id.add_cart_secondary_textview);
        imagePager = findViewById(R.id.viewpager);
        indicatorList = findViewById(R.id.viewpager_indicator_list);
        variantsList = findViewById(R.id.variants_listview);
        variantsLayout = findViewById(R.id.variants_layout);
        optionsTitleText = findViewById(R.id.tvOptions);
        relatedProductsLayout = findViewById(R.id.related_products_layout);
        relatedProductsTitle = findViewById(R.id.tvRelatedProducts);
        scrollIdentifierLayout = findViewById(R.id.scroll_identifier_layout);
        checkoutButtonLayout = findViewById(R.id.checkout_button_layout);
        secondaryButtonLayout = findViewById(R.id.secondary_btn_layout);
        buyButtonLayout = findViewById(R.id.buy_button);
        secondaryBuyButton = findViewById(R.id.secondary_buy_button);
        shareLayout = findViewById(R.id.share);
        shareTitleText = findViewById(R.id.tvShareTitle);
        cartLayout = findViewById(R.id.cart);
        secondaryLayout = findViewById(R.id.secondary);
        scrollView = findViewById(R.id.scroll_view);
        attributesList = findViewById(R.id.attributes_listview);
        shareButton = findViewById(R.id.shareButton);
        secondaryShareLayout = findViewById(R.id.share_secondary);
        shareText = findViewById(R.id.tvShare);
        deliveryInfoList = findViewById(R.id.delivery_info_listview);
        pincodeLayout = findViewById(R.id.pincode_parent);
        customParaLayout = findViewById(R.id.custom_para);
        deliveryPromiseList = findViewById(R.id.delivery_promise_listview);
        quantityEditText = findViewById(R.id.quantity_edittext);
        // Inflated with no parent, so it is not part of the layout until something adds it.
        progressWheelView = LayoutInflater.from(this).inflate(R.layout.template_progress_wheel, null);
        descriptionWebView = findViewById(R.id.desc_webview);
        descriptionTitle = findViewById(R.id.tv_description_text_title);
        viewDescriptionText = findViewById(R.id.tvViewDescription);
        attributesTitle = findViewById(R.id.attributes_title);
        extraDetailsList = findViewById(R.id.extra_details_list);
        discountList = findViewById(R.id.discount_list);
        expandDescriptionIcon = findViewById(R.id.expand_desc);
        expandAttributesIcon = findViewById(R.id.expand_attr);
        bannerLayout = findViewById(R.id.lv_banner);
        adjustHeightLayout = findViewById(R.id.adj_height_layout);
        dividerLayout = findViewById(R.id.divider);
        quadPayImage = findViewById(R.id.imgQuadPay);
        quadPayLayout = findViewById(R.id.rlQuadPay);
        quadPayText = findViewById(R.id.tvQuadPayText);
        pricesLayout = findViewById(R.id.prices_layout);
        quantityEditorLayout = findViewById(R.id.quantity_editor_layout);
        optionTitleText = findViewById(R.id.option_title_textview);
        deliveryInLayout = findViewById(R.id.delivery_in_linear);
        deliveryInText = findViewById(R.id.tvDeliveryIn);
        askQuestionLayout = findViewById(R.id.rlAskQuestion);
        askQuestionText = findViewById(R.id.tvAskQuestion);
        quantityText = findViewById(R.id.quantity_textview);
        recentsLayout = findViewById(R.id.recents_layout);
        ratingLayout = findViewById(R.id.rating_layout);
        ratingBar = findViewById(R.id.rating_bar);
        ratingCountText = findViewById(R.id.rating_count_textview);
        minusPlusLayout = findViewById(R.id.minus_plus_layout);
        plusMinusCard = findViewById(R.id.plus_minus_cardview);
        plusMinusBuyButtonCard = findViewById(R.id.plus_minus_buy_buttoncardview);
        plusMinusAddCartText = findViewById(R.id.plus_minus_add_cart_textview);
        occButton = findViewById(R.id.occ_button);
        secondaryOccButton = findViewById(R.id.secondary_occ_button);
        thirdOccButton = findViewById(R.id.third_occ_button);
        toolbarTitle = findViewById(R.id.text_view_toolbar_title);
        // This uses TYPEFACE_DEFAULT as it is at this point. A custom regular font read later in
        // onCreate does not reach the toolbar title.
        toolbarTitle.setTypeface(AppConstants.TYPEFACE_DEFAULT);
        toolbarTitle.setText(LanguageUtils.textOrDefault(Localization.INSTANCE.productDetailsTitle(), getString(R.string.title_activity_product_details)));

        minusIcon = findViewById(R.id.minusiv);
        plusIcon = findViewById(R.id.plusiv);
        parentContainer = findViewById(R.id.llParentLayout);
        imageParentLayout = findViewById(R.id.rlProductImageParentLayouts);
        bagIcon = findViewById(R.id.iv_bag);
        membershipLayout = findViewById(R.id.clMembership);
        membershipPriceText = findViewById(R.id.tvMembershipPrice);
        membershipImage = findViewById(R.id.ivMembership);
        productNameParentLayout = findViewById(R.id.flProductNameParent);
        productUnavailableText = findViewById(R.id.tvProductUnavailable);

        placeholderDrawable = AppConfig.globalPlaceholder;

        cartHelper = new CartDbHelper(this);
        checkoutViewModel = new ViewModelProvider(this, new CheckoutViewModelFactory(this)).get(CheckoutViewModel.class);
        customerAccountViewModel = new ViewModelProvider(this, new CustomerAccountViewModelFactory(this)).get(CustomerAccountViewModel.class);
        launchIntent = getIntent();
        cartJson = new JSONObject();
        selectedVariantId = "";
        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        productHandle = launchIntent.getStringExtra("product_handle");
        // Any of these getJSONObject calls throws if "occ_config" is not an object. The catch then
        // leaves showBuyInPdp null and the Razorpay globals unchanged.
        try {
            if (AppConfig.addonConfigJson != null) {
                if (AppConfig.addonConfigJson.has("occ_config")) {
                    showBuyInPdp = AppConfig.addonConfigJson.getJSONObject("occ_config").optBoolean("show_buy_in_pdp", false);
                    // True only when provider matches "Razorpay" ignoring case. A missing provider
                    // becomes the empty string and gives false.
                    AppConfig.razorpayEnabled = AppConfig.addonConfigJson.getJSONObject("occ_config").optString("provider", AppConstants.EMPTY_STRING).equalsIgnoreCase("Razorpay");
                    AppConfig.razorPayCheckoutToken = AppConfig.addonConfigJson.getJSONObject("occ_config").optString("checkoutToken", AppConstants.EMPTY_STRING);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        // INVISIBLE keeps the price views' space in the layout, unlike GONE.
        if (AppConfig.lockedRouteHidePrice) {
            sellingPriceText.setVisibility(View.INVISIBLE);
            pricesLayout.setVisibility(View.INVISIBLE);
        }

        Localization localization = Localization.INSTANCE;
        viewInCartText = LanguageUtils.textOrDefault(localization.viewInCartTitle(), getResources().getString(R.string.view_in_cart_button_title));
        scrollView.setVisibility(View.GONE);
        reviewsLabel = LanguageUtils.textOrDefault(localization.reviewsLabel(), getResources().getString(R.string.reviews_label));

        cartId = CartRepository.getCartId(cartHelper);
        playerViews = new HashMap<>();
        cartButton = findViewById(R.id.cartButton);
        cartIconView = findViewById(R.id.cartIconView);
        secondaryCartView = findViewById(R.id.secondaryCartView);

        if (AppConfig.addonConfigJson != null && AppConfig.addonConfigJson.has("toolbar_icon")) {
            try {
                if (AppConfig.addonConfigJson.getJSONObject("toolbar_icon").has("android_cart_icon")) {
                    String iconUrl = AppConfig.addonConfigJson.getJSONObject("toolbar_icon").getString("android_cart_icon");
                    Glide.with(this).load(iconUrl).into(cartButton);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Intents reported through this listener are started for a result by this activity.
        setIntentResultListener(intent -> launchIntentForResult(intent));

        // Applied only when the constant is non-empty. The value must then parse with
        // Color.parseColor, for example "#FFFFFF", or the call throws.
        if (!AppConstants.PRIMARY_BUTTON_TEXT_COLOR.isEmpty()) {
            quantityText.setTextColor(Color.parseColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR));
            addCartText.setTextColor(Color.parseColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR));
            addCartSecondaryText.setTextColor(Color.parseColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR));
            plusMinusAddCartText.setTextColor(Color.parseColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR));
            cartIconView.setColorFilter(Color.parseColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR), PorterDuff.Mode.SRC_IN);
            secondaryCartView.setColorFilter(Color.parseColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR), PorterDuff.Mode.SRC_IN);
            minusIcon.setColorFilter(Color.parseColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR), PorterDuff.Mode.SRC_IN);
            plusIcon.setColorFilter(Color.parseColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR), PorterDuff.Mode.SRC_IN);
        }
        // The login-attributed color takes precedence. BUY_BUTTON_COLOR is used only when that one
        // is empty.
        if (!AppConstants.LOGIN_ATTRIBUTED_TEXT_COLOR.isEmpty()) {
            writeReviewText.setTextColor(Color.parseColor(AppConstants.LOGIN_ATTRIBUTED_TEXT_COLOR));
            writeReviewButton.setTextColor(Color.parseColor(AppConstants.LOGIN_ATTRIBUTED_TEXT_COLOR));
        } else if (!AppConstants.BUY_BUTTON_COLOR.isEmpty()) {
            writeReviewText.setTextColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
            writeReviewButton.setTextColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
        }

        // An exception anywhere in this block skips everything up to its catch, and the fields
        // keep their declared defaults. That includes the two GradientDrawable casts, an empty or
        // unparseable BUY_BUTTON_COLOR, a missing section, and the required flags read with
        // getBoolean.
        try {
            ((GradientDrawable) secondaryBuyButton.getBackground()).setColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
            ((GradientDrawable) buyButtonLayout.getBackground()).setColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));

            try {
                source = launchIntent.getStringExtra("source");
                // Keeps source non-null even when the extra is missing.
                if (source == null) source = "";
                if (launchIntent.hasExtra("eventTag")) {
                    eventTag = launchIntent.getBooleanExtra("eventTag", false);
                }
                if (launchIntent.hasExtra("access_denied_text")) {
                    accessDeniedText = launchIntent.getStringExtra("access_denied_text");
                    // The text is parsed as HTML. accessDeniedShown becomes true only when the
                    // extra holds non-null text.
                    if (accessDeniedText != null) {
                        Spanned html = HtmlCompat.fromHtml(accessDeniedText, HtmlCompat.FROM_HTML_MODE_COMPACT);
                        customLockText.setVisibility(View.VISIBLE);
                        customLockText.setText(html);
                        accessDeniedShown = true;
                    }
                }
                // The global collection id is cleared when the extra is absent, so a value set by
                // an earlier launch does not persist.
                if (launchIntent.hasExtra("collectionId")) {
                    AppConstants.collectionId = launchIntent.getStringExtra("collectionId");
                } else {
                    AppConstants.collectionId = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getJSONObject throws if "product-page", "flags" or "widgets" is missing, which skips
            // all of the configuration below.
            productPageJson = AppConstants.DEFAULT_PAGES_JSON.getJSONObject("product-page");
            productPageFlags = productPageJson.getJSONObject("flags");
            widgetsJson = productPageJson.getJSONObject("widgets");

            AppConfig.fadeOutOfStockOptions = productPageFlags.optBoolean("fade_out_of_stock_options", false);
            if (widgetsJson.has("horizontalProductList") && widgetsJson.getJSONObject("horizontalProductList").has("config")) {
                horizontalListConfig = widgetsJson.getJSONObject("horizontalProductList").getJSONObject("config");
            }

            if (widgetsJson.has("imageSlider")) {
                JSONObject imageSlider = widgetsJson.getJSONObject("imageSlider");
                indicatorShape = imageSlider.optString("indicatorShape", "circle");
            }

            if (productPageJson.has("sticky_add_to_cart_config")) {
                stickyAddToCartConfig = productPageJson.getJSONObject("sticky_add_to_cart_config");
            }

            hideMultipleNativeComponents = productPageFlags.optBoolean("hideMultipleNativeComponents", false);
            AppConfig.showProductImages = productPageFlags.optBoolean("showProductImages", true);

            centerNameVendorPriceText = productPageFlags.optBoolean("center_name_vendor_price_text", false);
            showVendorOnTop = productPageFlags.optBoolean("showVendorOnTop", false);
            try {
                if (productPageFlags.has("hide_discount_option")) {
                    // getBoolean throws when the value is not a boolean. This inner try keeps that
                    // from skipping the rest of the page setup.
                    hideDiscountOption = productPageFlags.getBoolean("hide_discount_option");
                }
                AppConfig.enableVendorRedirection = productPageFlags.optBoolean("enableVendorRedirection", false);
                showCommonMrp = productPageFlags.optBoolean("showCommonMrp", false);

                if (productPageFlags.has("recentlyViewedConfigEnabled"))
                    recentlyViewedEnabled = productPageFlags.getBoolean("recentlyViewedConfigEnabled");
                if (productPageFlags.has("scriptStaticWebViewHeightEnabled")) {
                    AppConfig.scriptStaticWebViewHeightEnabled = productPageFlags.getBoolean("scriptStaticWebViewHeightEnabled");
                }
                if (productPageFlags.has("relatedProductsConfigEnabled"))
                    relatedProductsEnabled = productPageFlags.getBoolean("relatedProductsConfigEnabled");
                if (productPageFlags.has("customDescriptionDisabled"))
                    customDescriptionDisabled = productPageFlags.getBoolean("customDescriptionDisabled");
                if (widgetsJson.has("common")) {
                    commonJson = widgetsJson.getJSONObject("common");
                    if (commonJson.has("custom_font_regular")) {
                        // The configured name gets ".ttf" appended, for example "Lato" becomes
                        // "Lato.ttf". The font is used only if a file with exactly that name is at
                        // the root of assets. It replaces the default typeface for the whole app,
                        // not just this screen.
                        String regularFont = commonJson.getString("custom_font_regular") + ".ttf";
                        if (Arrays.asList(context.getResources().getAssets().list("")).contains(regularFont)) {
                            FontTextView.regularFontName = regularFont;
                            FontManager.INSTANCE.setRegularFont(regularFont);
                            AppConstants.TYPEFACE_DEFAULT = Typeface.createFromAsset(context.getAssets(), regularFont);
                        }
                    }
                    if (commonJson.has("custom_font_bold")) {
                        String boldFont = commonJson.getString("custom_font_bold") + ".ttf";
                        if (Arrays.asList(context.getResources().getAssets().list("")).contains(boldFont)) {
                            FontTextView.boldFontName = boldFont;
                            FontManager.INSTANCE.setBoldFont(boldFont);
                            AppConstants.TYPEFACE_BOLD = Typeface.createFromAsset(context.getAssets(), boldFont);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (widgetsJson.has("buyButton")) {
                    JSONObject buyButton = widgetsJson.getJSONObject("buyButton");
                    // A buyButton widget without "text" throws here, and the catch falls back to
                    // the built-in title.
                    buyButtonText = buyButton.getString("text");
                } else {
                    buyButtonText = this.getResources().getString(R.string.buy_now_button_title);
                }
            } catch (Exception e) {
                buyButtonText = this.getResources().getString(R.string.buy_now_button_title);
            }

            if (widgetsJson.has("buyButton")) {
                JSONObject buyButton = widgetsJson.getJSONObject("buyButton");
                if (buyButton.has("androidBuyButtonFontSize")) {
                    buyButtonFontSize = buyButton.getString("androidBuyButtonFontSize");
                    // The size is stored as a string and parsed as a float. setTextSize(float)
                    // uses sp, so "16" gives 16sp. A non-numeric value throws to the outer catch.
                    addCartText.setTextSize(Float.parseFloat(buyButtonFontSize));
                }
            }

            try {
                if (widgetsJson.has("price")) {
                    JSONObject price = widgetsJson.getJSONObject("price");
                    if (price.has("androidRetailPriceFontSize")) {
                        // Both price sizes are whole numbers in sp.
                        retailPriceText.setTextSize(price.getInt("androidRetailPriceFontSize"));
                    }
                    if (price.has("androidSellingPriceFontSize")) {
                        sellingPriceText.setTextSize(price.getInt("androidSellingPriceFontSize"));
                    }
                    if (price.has("retailPriceTextColor")) {
                        retailPriceText.setTextColor(Color.parseColor(price.optString("retailPriceTextColor")));
                    }
                    if (price.has("sellingPriceTextColor")) {
                        sellingPriceText.setTextColor(Color.parseColor(price.optString("sellingPriceTextColor")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            writeReviewButton.setText(LanguageUtils.text(localization.writeReviewTitle()));
            writeReviewText.setText(LanguageUtils.text(localization.writeReviewTitle()));

            try {
                String customBuyLabel = LanguageUtils.text(BuyButtonTranslations.INSTANCE.buyButtonTitle());
                // A non-empty translated label overrides both the config text and the default
                // title.
                if (customBuyLabel.length() > 0) {
                    buyButtonText = customBuyLabel;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            addCartText.setText(buyButtonText);
            addCartSecondaryText.setText(buyButtonText);
            viewFullDescriptionLayout = findViewById(R.id.view_full_description_layout);
            descriptionTitleContainer = findViewById(R.id.description_title_container);

            if (productPageFlags.has("showPlusMinus"))
                showPlusMinus = productPageFlags.getBoolean("showPlusMinus");
            // The flag is stored both on this screen and in the global AppConfig.
            if (productPageFlags.has("stickeyAddBtnEnabled")) {
                stickyAddButtonEnabled = productPageFlags.getBoolean("stickeyAddBtnEnabled");
                AppConfig.stickyAddBtnEnabled = productPageFlags.getBoolean("stickeyAddBtnEnabled");
            }
            if (productPageFlags.has("hide_wishlist")) {
                hideWishlist = productPageFlags.getBoolean("hide_wishlist");
            }
            if (productPageFlags.has("variant_webview_form_enabled"))
                variantWebviewFormEnabled = productPageFlags.getBoolean("variant_webview_form_enabled");

            if (hideWishlist) {
                wishlistLayout.setVisibility(View.GONE);
            }

            // deliveryPromise, customPara and pincodeChecker are read with getBoolean, so each one
            // is required. If one is missing, the rest of the configuration is skipped, including
            // the image height.
            if (productPageFlags.getBoolean("deliveryPromise")) {
                deliveryPromiseList.setVisibility(View.VISIBLE);
                loadDeliveryPromise();
            } else {
                deliveryPromiseList.setVisibility(View.GONE);
            }

            if (productPageFlags.getBoolean("customPara")) {
                customParaLayout.setVisibility(View.VISIBLE);
                addCustomParas();
            } else {
                customParaLayout.setVisibility(View.GONE);
            }

            if (productPageFlags.getBoolean("pincodeChecker")) {
                pincodeLayout.setVisibility(View.VISIBLE);
            } else {
                pincodeLayout.setVisibility(View.GONE);
            }

            if (productPageFlags.has("optionsSpecificImage"))
                showOptionSpecificImages = productPageFlags.getBoolean("optionsSpecificImage");

            // The key is matched exactly as written, including the capital S.
            showVariantSpecificImages = productPageFlags.optBoolean("ShowVariantSpecificImages", false);

            if (productPageFlags.has("swap_description"))
                swapDescription = productPageFlags.getBoolean("swap_description");
            if (productPageFlags.has("allowEmptyDescription"))
                allowEmptyDescription = productPageFlags.getBoolean("allowEmptyDescription");
            if (productPageFlags.has("hide_outofstock_options"))
                AppConfig.hideOutOfStockOptions = productPageFlags.getBoolean("hide_outofstock_options");
            if (productPageFlags.has("optionSpecificQuantity"))
                optionSpecificQuantity = productPageFlags.getBoolean("optionSpecificQuantity");
            if (productPageFlags.has("option_title_remove_star"))
                optionTitleRemoveStar = productPageFlags.getBoolean("option_title_remove_star");
            if (productPageFlags.has("minimise_description_enabled"))
                minimiseDescriptionEnabled = productPageFlags.getBoolean("minimise_description_enabled");
            if (productPageFlags.has("view_full_description_enabled"))
                viewFullDescriptionEnabled = productPageFlags.getBoolean("view_full_description_enabled");
            if (productPageFlags.has("productVideoEnabled"))
                AppConfig.productVideoEnabled = productPageFlags.getBoolean("productVideoEnabled");
            if (productPageFlags.has("disableSoftLayerModeForWebView"))
                disableSoftLayerMode = productPageFlags.getBoolean("disableSoftLayerModeForWebView");
            // Both default to true when the key is absent.
            quantityEditorEnabled = productPageFlags.optBoolean("quantity_editor", true);
            showAddCartButton = productPageFlags.optBoolean("show_add_cart_button", true);

            if (productPageFlags.has("btm_banner_enabled") && productPageFlags.getBoolean("btm_banner_enabled")) {
                addBannerSection();
            }

            // When true, the description starts collapsed behind the expand icon. When the key is
            // absent, the layout's own visibility is left as is.
            if (productPageFlags.has("desc_min_enabled")) {
                if (productPageFlags.getBoolean("desc_min_enabled")) {
                    expandDescriptionIcon.setVisibility(View.VISIBLE);
                    descriptionWebView.setVisibility(View.GONE);
                } else {
                    expandDescriptionIcon.setVisibility(View.GONE);
                }
            }

            if (productPageFlags.has("auto_select_optionvalues"))
                AppConfig.autoSelectOptionValues = productPageFlags.getBoolean("auto_select_optionvalues");
            if (productPageFlags.has("show_outofstock_products"))
                AppConfig.showOutofStockProducts = productPageFlags.getBoolean("show_outofstock_products");
            // Same rule as desc_min_enabled, applied to the attributes list.
            if (productPageFlags.has("spec_min_enabled")) {
                if (productPageFlags.getBoolean("spec_min_enabled")) {
                    expandAttributesIcon.setVisibility(View.VISIBLE);
                    attributesList.setVisibility(View.GONE);
                } else {
                    expandAttributesIcon.setVisibility(View.GONE);
                }
            }

            // Image height is screen width times the aspect ratio, where the ratio is height over
            // width. For example, 1080 px × 1.25 gives 1350 px. A ratio of zero or less falls back
            // to PRODUCT_IMG_ASPECT_RATIO. If the result is still not positive, 400dp is used.
            try {
                float productImageAspectRatio = AppConstants.PRODUCT_IMG_ASPECT_RATIO;
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;
                if (widgetsJson.has("product_image")) {
                    if (widgetsJson.getJSONObject("product_image").has("aspect_ratio")) {
                        productImageAspectRatio = (float) widgetsJson.getJSONObject("product_image").getDouble("aspect_ratio");
                    }
                    // Video fill follows "aspect_fill" when it is given, and otherwise follows the
                    // image fill setting.
                    if (widgetsJson.getJSONObject("product_image").has("aspect_fill")) {
                        AppConstants.PRODUCT_VIDEO_ASPECT_FILL = widgetsJson.getJSONObject("product_image").getBoolean("aspect_fill");
                    } else {
                        AppConstants.PRODUCT_VIDEO_ASPECT_FILL = AppConstants.PRODUCT_IMG_ASPECT_FILL;
                    }
                } else {
                    AppConstants.PRODUCT_VIDEO_ASPECT_FILL = AppConstants.PRODUCT_IMG_ASPECT_FILL;
                }
                productImageHeight = width * (productImageAspectRatio <= 0 ? AppConstants.PRODUCT_IMG_ASPECT_RATIO : productImageAspectRatio);
                if (productImageHeight <= 0) {
                    productImageHeight = ViewUtils.dpToPx(400.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (widgetsJson.has("description")) {
                JSONObject desc = widgetsJson.getJSONObject("description");
                if (desc.has("custom_css"))
                    customCss = desc.getString("custom_css");
                if (desc.has("title_text_color"))
                    titleTextColor = desc.getString("title_text_color");
                // Read as an int and stored in a float field.
                if (desc.has("maxHeight"))
                    descriptionMaxHeight = desc.getInt("maxHeight");
                if (desc.has("title_font_size"))
                    descriptionTitleFontSize = desc.getInt("title_font_size");
            }

            hideProductOptions = productPageFlags.optBoolean("hide_product_options", false);
            // Called with the flag's value, which is false when the key is absent.
            setVariantsVisibility(hideProductOptions);
            if (productPageFlags.has("hide_description_title")) {
                hideDescriptionTitle = productPageFlags.optBoolean("hide_description_title", false);
            }
            if (hideDescriptionTitle) {
                descriptionTitleContainer.setVisibility(View.GONE);
            } else {
                descriptionTitleContainer.setVisibility(View.VISIBLE);
            }

            // The size chart is enabled only when the flag is true and a "sizechart" widget
            // exists. If the flag key is absent, sizeChartEnabled stays false and sizeChartJson
            // stays null.
            if (productPageFlags.has("sizechart_enabled")) {
                if (productPageFlags.getBoolean("sizechart_enabled") && widgetsJson.has("sizechart")) {
                    sizeChartEnabled = true;
                    sizeChartJson = widgetsJson.getJSONObject("sizechart");
                } else {
                    sizeChartEnabled = false;
                    sizeChartJson = new JSONObject();
                }
            }

            // hideAllPrices stays null when the flag is absent. This try keeps that case from
            // reaching the outer catch, and the price layout keeps its current visibility.
            try {
                if (productPageFlags.has("hideall_prices")) {
                    hideAllPrices = productPageFlags.getBoolean("hideall_prices");
                }
                if (hideAllPrices) {
                    pricesLayout.setVisibility(View.GONE);
                } else {
                    pricesLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        screenName = ViewUtils.getScreenName(this);
        cartHelper = new CartDbHelper(this);

        shareButton.setOnClickListener(v -> onShareClick(v));
        secondaryShareLayout.setOnClickListener(v -> onSecondaryShareClick(v));

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both adapters must be set before the first page change. imagePagerAdapter is not
                // assigned in onCreate, and indicatorAdapter is assigned only at its end.
                imagePagerAdapter.setSelectedPosition(position);
                indicatorAdapter.setSelectedPosition(position);
                indicatorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // When handleScrollEnabled is false, scroll events are ignored.
                if (handleScrollEnabled)
                    handleScrollChanged(ProductDetailsActivity.this);
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }

            @Override
            public void onDownMotionEvent() {

            }
        });
        sizeChartText.setOnClickListener(v -> onSizeChartClick(v));
        // Runs after the flags above have been read into fields.
        updateContentVisibility();
        ViewUtils.setupToolbar(this);
        // This activity is passed as its own network listener.
        ViewUtils.registerNetworkListener(this, this);

        // displaySearchIcon is null when the flag is absent. The try keeps that case from reaching
        // the outer catch, and no search icon is shown.
        try {
            if (productPageFlags.has("displaySearchIcon")) {
                displaySearchIcon = productPageFlags.getBoolean("displaySearchIcon");
            }
            if (displaySearchIcon) {
                ViewUtils.showSearchIcon(this, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called only after all page configuration has been read into fields.
        loadProductDetails();

        askQuestionLayout.setOnClickListener(v -> onAskQuestionClick(v));

        if (AppConfig.askQuestionEnabled) {
            askQuestionLayout.setVisibility(View.VISIBLE);
        } else {
            askQuestionLayout.setVisibility(View.GONE);
        }

        askQuestionText.setText(LanguageUtils.textOrDefault(AskQuestionTranslations.INSTANCE.askQuestionTitle(), getString(R.string.ask_question)));

        // The sandbox notice and the product-name click handler exist only while scripts are
        // active. The notice also requires the stored sandbox preference to be true.
        if (AppConfig.isQualaroScriptsActive) {
            if (PrefStore.getBoolean("sandbox_mode_enabled")) {
                showSandboxMessage(LanguageUtils.textOrDefault(ScriptTranslations.INSTANCE.sandboxModeText(), getString(R.string.you_are_in_sandbox_mode)));
            }
            productNameText.setOnClickListener(v -> onProductNameClick(v));
        }

        // Created last, after loadProductDetails. The page-change listener above uses it, so it
        // must exist before the user first changes page.
        indicatorAdapter = new IndicatorAdapter(this);
    }
}
