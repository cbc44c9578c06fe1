package com.qualaro.robin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.qualaro.engineeringmetrics.EngineeringMetrics;
import com.qualaro.image.QualaroImageView;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.model.ProductImage;
import com.qualaro.model.ProductOption;
import com.qualaro.model.ProductReview;
import com.qualaro.model.ProductVariant;
import com.qualaro.robin.kotlin.customWidget.pdpwebview.DynamicPDPWebViewFormDialog;
import com.qualaro.robin.kotlin.customWidget.productdescriptionlist.ProductDescriptionListWidget;
import com.qualaro.robin.kotlin.customWidget.stickyaddbutton.StickyAddButtonWidget;
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget;
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;
import com.qualaro.widget.horizontalview.HorizontalRecyclerView;
import com.qualaro.widget.horizontalview.OptionsAdapter;
import com.qualaro.widget.other.AutoListView;
import com.qualaro.widget.other.CustomRatingBar;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.SlowViewPager;
import adapters.AttributeAdapter;
import adapters.MediaHelper;
import adapters.OptionAdapter;
import analytics.EventCategory;
import base.BaseActivity;
import cart.CartDbHelper;
import cart.CartRepository;
import dialogs.AlertDialogHelper;
import app.helpers.AppUtils;
import helpers.ProductHelper;
import metrics.EventParams;
import productdetail.PageController;
import productdetail.PageState;
import productdetail.PageTracker;
import res.StringRes;
import services.AnalyticsTracker;
import services.ConfigHolder;
import session.ClientSession;
import session.Localization;
import store.CartStore;
import variantpicker.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, OptionAdapter.CartListener, DialogHelper.DialogListener {
    public interface IntentCallback {
        void onIntentResult(Intent intent);
    }

    public interface StringCallback {
        void onStringResult(String result);
    }
    /**
     * These fields are static, so all instances of this screen share one value and the last write
     * wins.
     */
    public static StringCallback stringCallback;
    public static IntentCallback intentCallback;
    public static float defaultScale = -1.0f;
    public static boolean isPageRefreshing;
    public static JSONObject productJson;
    public static Product currentProduct;
    public static boolean isProductLoaded;
    public static Boolean aspectFillEnabled;
    public static String imageUrl = "";
    public static String selectedUrl = "";
    public static ValueCallback<Uri[]> filePathCallback;
    FontTextView titleText;
    FontTextView customLockText;
    private LinearLayout bottomBar2;
    FontTextView sellingPriceText;
    FontTextView bulkDiscountsTextView;
    private LinearLayout bottomLayout2;
    FontTextView originalPriceText;
    LinearLayout bannerContainer;
    PageController pageController;
    FontTextView discountText;
    LinearLayout actionLayout;
    Bitmap shareBitmap;
    PageTracker pageTracker;
    FontTextView mrpText;
    LinearLayout buyButtonLayout;
    ConstraintLayout membershipLayout;
    FontTextView availabilityText;
    LinearLayout addToCartLayout;
    LinearLayout descriptionTitle;
    FontTextView stockStatusText;
    LinearLayout galleryContainer;
    FontTextView badgeText;
    public FontTextView writeReviewButton;
    LinearLayout addToCartContainer;
    QualaroImageView mainImageView;
    FontTextView nameText;
    LinearLayout contentLayout;
    FontTextView quantityText;
    LinearLayout bulkDiscountsText;
    FontTextView deliveryInText;
    LinearLayout bottomLayout3;
    AppCompatImageView emiLogoView;
    LinearLayout detailsContainer;
    TextView errorText;
    LinearLayout bulkDiscountsLayout;
    List<ProductReview> productReviews;
    FontTextView outOfStockText;
    ListView variantListView;
    RecyclerView imageRecycler;
    HashMap<Integer, StyledPlayerView> playerViews;
    FontButton notifyMeButton;
    ListView discountList;
    SlowViewPager imagePager;
    CardView quantityCard;
    ListView deliveryPromiseList;
    Intent launchIntent;
    CardView addToCartCard;
    FrameLayout addToCartLayout2;
    ListView optionsList;
    ObservableScrollView scrollView;
    FontTextView emailToNotifyText;
    AutoListView attributesList;
    MediaHelper mediaHelper;
    JSONObject bundleJson;
    CartStore thumbnailAdapter;
    JSONObject lastResponse;
    CartDbHelper cartHelper;
    JSONObject extrasJson;
    StickyAddButtonWidget stickyAddButton;
    FrameLayout backInStockContainer;
    JSONObject commonJson;
    View rootView;
    AnalyticsTracker analyticsTracker;
    FrameLayout actionContainer;
    JSONObject pendingJson;
    Uri imageUri;
    DialogHelper variantSelector;
    FrameLayout addCartContainer;
    JSONObject settingsJson;
    WebView webView;
    FrameLayout buyButtonContainer;
    JSONObject layoutJson;
    OptionAdapter optionAdapter;
    FrameLayout headerContainer;
    RecyclerView extraDetailsList;
    FrameLayout imageContainer;
    CustomLinearLayoutManager layoutManager;
    ImageView wishlistIcon;
    FontEditText authorInput;
    Dialog loadingDialog;
    ImageView backIcon;
    FontEditText commentInput;
    String productId;
    Dialog dialog;
    ImageView closeIcon;
    FontEditText phoneInput;
    String productHandle;
    FrameLayout descriptionListParent;
    ImageView arrowIcon;
    FontEditText emailInput;
    String variantId;
    FrameLayout descriptionFrame;
    private ProductVariant selectedVariant;
    ImageView cartIconView;
    FontEditText alertEmailField;
    String sourcePage;
    FontTextView installmentText;
    ImageView cartButtonIcon;
    FontEditText addressInput;
    String collectionId;
    FontTextView emiTextView;
    AppCompatImageView shareIcon;
    FontEditText nameInput;
    ConfigHolder boldSubscriptionWidget;
    FrameLayout mainContent;
    FontTextView dispatchText;
    ProductHelper productHelper;
    FontTextView lowStockText;
    boolean hasSizeChart;
    Activity hostActivity;
    Integer maxQuantity;
    FontTextView tagText;
    Context appContext;
    TextView titleTextView;
    FontTextView cartTotalText;
    String shareUrl;
    ImageButton backButton;
    FontTextView navigationText;
    RelativeLayout parentLayout;
    LottieAnimationView wishlistAnimation;
    RelativeLayout imageCarouselLayout;
    FontTextView deliveryInCalendarText;
    FontTextView stockText;
    RelativeLayout bottomBarLayout;
    FontTextView slaDeliveryText;
    OptionsAdapter optionsAdapter;
    FontTextView currentPriceText;
    LinearLayout badgeContainer;
    public RelativeLayout ratingLayout;
    HorizontalRecyclerView crossSellList;
    FontTextView addCartText;
    LinearLayout buttonRow;
    public CustomRatingBar ratingBar;
    FontTextView addCartSecondaryText;
    FontTextView descriptionText;
    LinearLayout addToCartButton;
    public FontTextView reviewCountText;
    FontTextView subtitleText;
    LinearLayout emiLayout;
    ShimmerFrameLayout shimmerLayout;
    FontTextView headerText;
    LinearLayout pincodeLayout;
    String shareMessage;
    FontTextView vendorText;
    LinearLayout contentContainer;
    LinearLayout descriptionContainer;
    FontTextView savingsText;
    LinearLayout attributeParent;
    RelativeLayout headerBarLayout;
    FontTextView attributesTitle;
    LinearLayout headerLayout;
    ImageView overlayIcon;
    FontTextView deliveryDateText;
    RelativeLayout footerLayout;
    ImageView badgeIcon;
    ProductDescriptionListWidget descriptionWidget;
    LinearLayout priceLayout;
    PageState pageState;
    FrameLayout cartIconContainer;
    LinearLayout bottomContainer;
    private FontButton buyNowButton;
    String optionShape = "circle";
    String pageTitle = "";
    String descriptionHtml = "";
    String productUrl = "";
    String productTitle = "";
    boolean isWishlisted = false;
    boolean isFromDeepLink = false;
    boolean showShare = true;
    boolean showWishlist = true;
    boolean isLoading = false;
    boolean isVideoPlaying = false;
    boolean showReviews = true;
    boolean showRelated = true;
    boolean hasLoaded = false;
    boolean isScrolled = false;
    boolean showPrice = true;
    boolean isFullScreen = false;
    boolean showQuantity = true;
    boolean showDescription = true;
    boolean customizationApplied = false;
    boolean isPaused = false;
    Boolean isInCart;
    Boolean isAddCartEnabled;
    Boolean isBundle;
    Boolean showVendor;
    Boolean isSubscribed;
    Boolean isPreview;
    Boolean isQuickView;
    Boolean isGiftCard;
    private boolean isRestored;
    Float imageAspectRatio;
    float animationDuration;
    int selectedImageIndex;
    ProductOption selectedOption;
    Handler handler;
    Boolean isVideoMuted;
    String selectedVariantId;
    Boolean isShareEnabled;
    String imageFormat;
    Boolean isZoomEnabled;
    Boolean isSwatchEnabled;
    Boolean isCompact;
    Boolean isPreorder;
    Boolean hasVariantSelector;
    int selectedPosition;
    String couponCode;
    String discountLabel;
    private Boolean isSharing;
    String stockMessage;
    String countPlaceholder;
    boolean hasStickyButton;
    private Boolean showBanner;
    private Boolean showStockAlert;
    private boolean isPopupShown;
    private boolean viewTracked;
    private boolean isBackPressed;
    DynamicPDPWebViewFormDialog webViewFormDialog;
    private boolean isFormShown;
    private final HashMap<String, WebviewBannerWidget> webviewBanners;
    private boolean isBannerLoaded;
    int scrollPosition;
    long lastClickTime;
    private Drawable placeholderDrawable;
    private String videoUrl;
    private String videoTitle;
    private String videoThumbnail;
    private LowCodeStyler lowCodeStyler;
    private boolean isVideoReady;
    private boolean isVideoLoading;
    private boolean isVideoEnded;
    private String pendingAction;
    private String pendingActionData;
    Boolean isSubscriptionWidgetLoaded;
    Boolean hasButtonBackground;
    Boolean isReturning;
    ActivityResultLauncher<Intent> activityResultLauncher;
    ActivityResultLauncher<PickVisualMediaRequest> mediaPickerLauncher;
    private ActivityResultLauncher<String[]> permissionLauncher;

    public ProductDetailsActivity() {
        Boolean trueValue = Boolean.TRUE;
        isInCart = trueValue;
        isAddCartEnabled = trueValue;
        Boolean falseValue = Boolean.FALSE;
        isBundle = falseValue;
        showVendor = trueValue;
        isSubscribed = falseValue;
        isPreview = falseValue;
        isQuickView = falseValue;
        isGiftCard = falseValue;
        isRestored = false;
        imageAspectRatio = 0.0f;
        animationDuration = 1000.0f;
        selectedImageIndex = 0;
        selectedOption = null;
        // Posts through this handler run on the UI thread, whichever thread queues them.
        handler = new Handler(Looper.getMainLooper());
        isVideoMuted = falseValue;
        selectedVariantId = "";
        isShareEnabled = falseValue;
        imageFormat = "jpg";
        isZoomEnabled = falseValue;
        isSwatchEnabled = falseValue;
        isCompact = falseValue;
        isPreorder = falseValue;
        hasVariantSelector = falseValue;
        // -1 means no position has been selected yet.
        selectedPosition = -1;
        couponCode = "";
        discountLabel = "";
        isSharing = falseValue;
        stockMessage = "";
        // Placeholder token that is meant to be substituted with a count in display text.
        countPlaceholder = "{{count}}";
        hasStickyButton = false;
        showBanner = trueValue;
        showStockAlert = trueValue;
        isPopupShown = false;
        viewTracked = false;
        isBackPressed = false;
        webViewFormDialog = new DynamicPDPWebViewFormDialog();
        isFormShown = false;
        webviewBanners = new HashMap<>();
        isBannerLoaded = false;
        scrollPosition = 0;
        lastClickTime = 0L;
        placeholderDrawable = null;
        videoUrl = "";
        videoTitle = "";
        videoThumbnail = "";
        lowCodeStyler = new LowCodeStyler();
        isVideoReady = false;
        isVideoLoading = false;
        isVideoEnded = false;
        pendingAction = null;
        pendingActionData = null;
        isSubscriptionWidgetLoaded = falseValue;
        hasButtonBackground = falseValue;
        isReturning = falseValue;
        // The launchers are registered while the activity is being constructed, because AndroidX
        // requires registerForActivityResult to be called before the activity reaches STARTED;
        // registering later, such as from a click handler, throws.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleActivityResult(result));
        mediaPickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                uri -> handleSelectedImage(uri));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                map -> onPermissionsResult(map));
    }

    /**
     * Static accessors give code outside this class read access to private fields.
     */
    static LinearLayout getBottomBar2(ProductDetailsActivity activity) {
        return activity.bottomBar2;
    }

    /**
     * optBoolean gives false when "hide" is missing, so views stay visible by default.
     */
    private static void applyHideFlag(View view, JSONObject obj) {
        view.setVisibility(obj.optBoolean("hide") ? View.GONE : View.VISIBLE);
    }

    /**
     * Only turns the shimmer on; nothing else is reloaded here.
     */
    private void refreshStockState() {
        setShimmerVisible(true);
    }

    static Boolean getShowStockAlert(ProductDetailsActivity activity) {
        return activity.showStockAlert;
    }

    /**
     * Custom attributes are rebuilt only when the subscription feature is on and a widget exists
     * but isBoldEnabled() is false. On any exception, the product keeps its previous attributes.
     */
    private void applySubscriptionAttributes() {
        try {
            if (AppConfig.boldSubscriptionEnabled && boldSubscriptionWidget != null && !boldSubscriptionWidget.isBoldEnabled()) {
                currentProduct.customAttributes = boldSubscriptionWidget.buildCustomAttributes(currentProduct);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Metrics, banner notification and navigation happen only after CartRepository reports a
     * successful add. A failed add leaves the screen untouched.
     */
    private void addToCart() {
        Product product = currentProduct;
        CartDbHelper cartDbHelper = cartHelper;
        Context context = appContext;
        EventCategory eventCategory = EventCategory.PRODUCT_DETAIL;
        if (CartRepository.addProduct(product, cartDbHelper, context, eventCategory.getValue())) {
            EngineeringMetrics.instance.trackEvent(EventParams.ADD_TO_CART, EventParams.PAGE, eventCategory.getValue());
            notifyWebviewBanners(null, "");
            try {
                // If autoCartNavigate is missing or true, the cart screen opens. If it is false, a
                // confirmation popup is shown instead. A null productJson or a non-boolean flag
                // throws, and the exception is caught here, so neither happens.
                if (productJson.has("autoCartNavigate")) {
                    if (!productJson.getBoolean("autoCartNavigate")) {
                        AlertDialogHelper dialogHelper = new AlertDialogHelper();
                        dialogHelper.show(this, LanguageUtils.translate(ClientSession.instance.getLanguage(), getResources().getString(StringRes.popup_title_message)), LanguageUtils.translate(Localization.instance.getLanguage(), getResources().getString(StringRes.addcart_success_message)));
                        dialogHelper.setListener(new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // The popup can be answered after the static product has been
                                // replaced or cleared, so the refresh is skipped when it is null.
                                if (ProductDetailsActivity.currentProduct != null) {
                                    ProductDetailsActivity.this.updateBuyButtonState();
                                    ProductDetailsActivity.refreshQuantity(ProductDetailsActivity.this);
                                }
                                // The listener is dropped after the first positive tap, so the
                                // helper stops holding a reference to this activity.
                                dialogHelper.setListener(null);
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
                    } else {
                        startActivity(new Intent(this, CartActivity.class));
                    }
                } else {
                    startActivity(new Intent(this, CartActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on every successful add, whether the user navigated, saw the popup, or the flag
            // failed to parse.
            updateBuyButtonState();
            ViewUtils.updateCartBadge(this, this);
        }
    }

    private void openUrl(String url) {
        try {
            ViewUtils.openLink(this, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static ActivityResultLauncher getPermissionLauncher(ProductDetailsActivity activity) {
        return activity.permissionLauncher;
    }

    /**
     * Returns false when the feature is off, no widget exists, the widget reports disabled, or the
     * check throws.
     */
    private boolean isSubscriptionActive() {
        try {
            if (!AppConfig.boldSubscriptionEnabled || boldSubscriptionWidget == null || !boldSubscriptionWidget.isBoldEnabled()) {
                return false;
            }
            return boldSubscriptionWidget.isBoldActive(currentProduct);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing when the cart helper is disabled. If the product is already stored, its entry
     * is removed first so the save writes the current state in its place.
     */
    private void syncCartItems() {
        if (cartHelper.isEnabled()) {
            if (!CartRepository.containsProduct(currentProduct.getProductID(), cartHelper)) {
                CartRepository.saveProduct(currentProduct, cartHelper);
                return;
            }
            CartRepository.removeProduct(currentProduct.getProductID(), cartHelper);
            CartRepository.saveProduct(currentProduct, cartHelper);
        }
    }

    /**
     * A null or empty attribute list both hide the list. The title is only made visible, never
     * hidden, here.
     */
    private void setupAttributeList() {
        if (currentProduct.getAttributes() != null) {
            if (currentProduct.getAttributes().size() > 0) {
                attributesTitle.setVisibility(View.VISIBLE);
                attributesList.setVisibility(View.VISIBLE);
                AttributeAdapter attributeAdapter = new AttributeAdapter(this);
                attributeAdapter.setItems(currentProduct.getAttributes());
                attributesList.setAdapter(attributeAdapter);
                // With spec_min_enabled, the list starts hidden but keeps its adapter. The back
                // icon's handler, attached only in this branch, switches it.
                if (productJson.has("spec_min_enabled")) {
                    try {
                        if (productJson.getBoolean("spec_min_enabled")) {
                            attributesList.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                backIcon.setOnClickListener(view -> toggleOptionsList(view));
                return;
            }
            attributesList.setVisibility(View.GONE);
            return;
        }
        attributesList.setVisibility(View.GONE);
    }

    /**
     * For preorders, the name and stock views are moved to positions 0 and 1. They are removed
     * first because addView throws when a child already has a parent.
     */
    private void updateTitleStyle() {
        if (isPreorder) {
            descriptionTitle.removeView(stockText);
            descriptionTitle.removeView(nameText);
            descriptionTitle.addView(nameText, 0);
            descriptionTitle.addView(stockText, 1);
            // The size is converted from sp to px here and then applied as COMPLEX_UNIT_PX, so it
            // is scaled only once; 18sp on a screen with a font scale of 2 becomes 36px.
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.instance.spToPx(18.0f, appContext));
            stockText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.instance.spToPx(14.0f, appContext));
            stockText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            nameText.setTypeface(AppConstants.TYPEFACE_BOLD);
        } else {
            stockText.setTypeface(AppConstants.TYPEFACE_BOLD);
        }
    }

    static LinearLayout getBottomLayout2(ProductDetailsActivity activity) {
        return activity.bottomLayout2;
    }

    /**
     * A product with no options passes. The check fails on the first non-optional option with no
     * selected value.
     */
    private boolean hasRequiredOptions(Product product) {
        for (ProductOption option : product.getOptions()) {
            if (option.getSelectedOptionValue() == null && !option.getOptional()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every entry must carry all five keys. A missing key, a non-object element or a non-numeric
     * aspectRatio makes the whole method return null rather than a partial list, so callers must
     * tell null apart from an empty list. An empty array yields an empty list.
     */
    private List<ProductImage> parseProductImages(JSONArray jArray) {
        List<ProductImage> productImages = new ArrayList<>();
        try {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = (JSONObject) jArray.get(i);
                ProductImage image = new ProductImage();
                image.setName(jObject.getString("name"));
                image.setImageUrl(jObject.getString("imageUrl"));
                image.setType(jObject.getString("type"));
                image.setValue(jObject.getString("value"));
                // getString also accepts a JSON number and gives its text, so both "aspectRatio":
                // 0.75 and "aspectRatio": "0.75" parse to 0.75.
                image.setAspectRatio(Double.valueOf(jObject.getString("aspectRatio")));
                productImages.add(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return productImages;
    }

    /**
     * If addcart_enabled is false, the add-to-cart views are hidden and isInCart is cleared. A
     * non-boolean value only logs, and nothing is hidden. isAddCartEnabled is left unchanged, so
     * the branch below still decides addCartContainer's final visibility.
     */
    private void updateCartVisibility(boolean hasUpdates) {
        if (productJson.has("addcart_enabled")) {
            try {
                if (!productJson.getBoolean("addcart_enabled")) {
                    isInCart = false;
                    addToCartLayout2.setVisibility(View.GONE);
                    addCartContainer.setVisibility(View.GONE);
                    optionsList.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setLayoutVisibility(bottomContainer, true);
        // With a sticky add button, none of the bottom-bar views below are toggled.
        if (!hasStickyButton) {
            if (isAddCartEnabled && hasUpdates && !shouldLoadInstantly()) {
                addCartContainer.setVisibility(View.VISIBLE);
                buyButtonLayout.setVisibility(View.VISIBLE);
                addToCartButton.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                addToCartLayout.setVisibility(View.VISIBLE);
                bulkDiscountsText.setVisibility(View.VISIBLE);
                bottomLayout3.setVisibility(View.VISIBLE);
                // The second bottom bar appears only for an in-stock product when
                // hasButtonBackground is set. It is hidden below only when hasButtonBackground is
                // set.
                if (currentProduct.isStockAvailable && hasButtonBackground) {
                    bottomBar2.setVisibility(View.VISIBLE);
                    bottomLayout2.setVisibility(View.VISIBLE);
                }
                loadToolbarCartIcon();
                hideBuyButtonIfTagged();
                return;
            }
            addCartContainer.setVisibility(View.GONE);
            buyButtonLayout.setVisibility(View.GONE);
            addToCartButton.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            addToCartLayout.setVisibility(View.GONE);
            bulkDiscountsText.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
            if (hasButtonBackground) {
                bottomBar2.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
            }
        }
    }

    static boolean isViewTracked(ProductDetailsActivity activity) {
        return activity.viewTracked;
    }

    /**
     * The checks run in a fixed order and the first failure wins. Out of stock returns false
     * without any dialog. Incomplete options show the invalid-option popup only when
     * hideVariantThatDoesNotExist is off.
     */
    private boolean validateSelection() {
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
        if (!currentProduct.isStockAvailable()) {
            return false;
        }

        boolean allOptionsSelected = currentProduct.isAllOptionsSelected();

        if (!allOptionsSelected && !AppConfig.hideVariantThatDoesNotExist) {
            alertDialogHelper.show(this,
                    getResources().getString(StringRes.popup_title_message),
                    getResources().getString(StringRes.invalid_option_message));
            alertDialogHelper.setListener(new AlertDialogHelper.AlertDialogListener() {
                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {
                }
            });
            return false;
        }
        boolean isValid = true;
        // With hideVariantThatDoesNotExist on and a product with options, the result depends only
        // on the variant selector. The cart-conflict and custom-option checks below are never
        // reached in that case.
        if (AppConfig.hideVariantThatDoesNotExist && currentProduct.isHasOptions()) {
            if (hasVariantSelector) {
                if (variantSelector.getSelectedVariant() != null) {
                    return true;
                } else {
                    alertDialogHelper.show(this,
                            getResources().getString(StringRes.popup_title_message),
                            getResources().getString(StringRes.invalid_option_message));
                    return false;
                }
            } else {
                alertDialogHelper.show(this,
                        getResources().getString(StringRes.popup_title_message),
                        getResources().getString(StringRes.invalid_option_message));
                return false;
            }
        }

        // When there is a cart conflict and subscriptions are on, the selection passes only if
        // there is no widget or the cart attributes don't match. With subscriptions off, the user
        // is sent to the cart instead.
        if (CartRepository.hasCartConflict(currentProduct, cartHelper)) {
            if (AppConfig.boldSubscriptionEnabled) {
                return boldSubscriptionWidget == null
                        || !matchesCartAttributes(boldSubscriptionWidget.getCartAttributes());
            } else {
                startActivity(new Intent(this, CartActivity.class));
                return false;
            }
        }

        if (AppConfig.customProductOptionsEnabled )
        {
            try {
                List<ProductOption> options = currentProduct.getOptions();
                for (int i=0; i<options.size(); i++)
                {
                    // An exception while checking one option is logged and that option counts as
                    // passing, so the loop moves on to the next option.
                    try {
                        if (!options.get(i).isRequired())
                            continue;
                        // A required checkbox option needs at least one selected value. Any other
                        // required type needs a single selected value.
                        if (options.get(i).getType().equalsIgnoreCase("checkbox"))
                        {
                            try {
                                if (options.get(i).getSelectedOptionValues()== null || options.get(i).getSelectedOptionValues().size() == 0)
                                {
                                    isValid = false;
                                    alertDialogHelper.show(this,
                                            getResources().getString(StringRes.popup_title_message),
                                            getResources().getString(StringRes.invalid_option_message));
                                    return false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            try {
                                if (options.get(i).getSelectedOptionValue() == null)
                                {
                                    isValid = false;
                                    alertDialogHelper.show(this,
                                            getResources().getString(StringRes.popup_title_message),
                                            getResources().getString(StringRes.invalid_option_message));
                                    return false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // isValid is only set to false right before a return false, so reaching this line always
        // returns true.
        return isValid;
    }
}
