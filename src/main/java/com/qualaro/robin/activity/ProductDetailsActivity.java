package com.qualaro.robin.activity;

import access.RouteAccess;
import access.RouteAccessChecker;
import adapter.IndicatorAdapter;
import adapter.ProductSpecAdapter;
import adapters.AttributeAdapter;
import adapters.ProductWidgetAdapter;
import analytics.CleverTapHelper;
import logging.EventCategory;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import api.CrossSellParser;
import app.checkout.CheckoutManager;
import app.helpers.AppUtils;
import app.helpers.DeviceInfo;
import app.helpers.IntegrationLogger;
import app.helpers.MediaPicker;
import app.helpers.MediaPickerCallback;
import services.MinMaxifyHelper;
import app.helpers.ProductFields;
import app.product.ApiCallback;
import app.product.ApiClient;
import app.product.ReviewParser;
import app.viewmodel.CheckoutViewModel;
import app.viewmodel.CustomerAccountViewModel;
import app.viewmodel.FileUploadViewModel;
import base.BaseActivity;
import callbacks.CartListener;
import cart.CartDbHelper;
import cart.CartManager;
import cart.CartRepository;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.qualaro.engineeringmetrics.EngineeringMetrics;
import com.qualaro.engineeringmetrics.MetricsLogger;
import com.qualaro.image.QualaroImageView;
import com.qualaro.model.AddOn;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.OptionValue;
import com.qualaro.model.Order;
import com.qualaro.model.Product;
import com.qualaro.model.ProductAttribute;
import com.qualaro.model.ProductDiscount;
import com.qualaro.model.ProductImage;
import com.qualaro.model.ProductOption;
import com.qualaro.model.ProductReview;
import com.qualaro.model.ProductVariant;
import com.qualaro.model.StoreSettings;
import com.qualaro.model.UserSession;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.customWidget.contactforprice.DynamicFormDialog;
import com.qualaro.robin.kotlin.customWidget.pdpwebview.DynamicPDPWebViewFormDialog;
import com.qualaro.robin.kotlin.customWidget.productdescriptionlist.ProductDescriptionListWidget;
import com.qualaro.robin.kotlin.customWidget.stickyaddbutton.StickyAddButtonWidget;
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget;
import com.qualaro.robin.kotlin.data.model.response.CheckoutResponse;
import com.qualaro.robin.kotlin.data.model.response.HtmlResponse;
import com.qualaro.robin.kotlin.data.model.response.ProductDetailWebViewResponse;
import com.qualaro.robin.kotlin.integration.sharebottomsheet.ShareBottomSheet;
import com.qualaro.robin.kotlin.integration.zipcodevalidator.ZipcodeValidator;
import com.qualaro.robin.kotlin.lowCode.LowCodeError;
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler;
import com.qualaro.robin.kotlin.ui.productdetails.activity.AskQuestionActivity;
import com.qualaro.robin.kotlin.ui.productreview.activity.ProductReviewActivityKt;
import com.qualaro.robin.kotlin.ui.reviewlist.activity.ReviewActivityKt;
import com.qualaro.robin.kotlin.ui.reviewlist.fragment.ReviewFragmentKt;
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt;
import com.qualaro.utils.CartActions;
import com.qualaro.utils.CartAnalytics;
import com.qualaro.utils.EventLogger;
import com.qualaro.utils.EventTracker;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.PriceFormatter;
import com.qualaro.utils.ProductActionUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.gridview.GridViewHelper;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;
import com.qualaro.widget.horizontalview.HorizontalItemTouchListener;
import com.qualaro.widget.horizontalview.HorizontalRecyclerView;
import com.qualaro.widget.horizontalview.OptionsAdapter;
import com.qualaro.widget.other.AutoListView;
import com.qualaro.widget.other.CustomRatingBar;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.SlowViewPager;
import com.qualaro.widget.verticallist.smartbanner.BannerImageListview;
import config.AppEnvironment;
import currency.CurrencyFormatter;
import customizer.ProductCustomizerHelper;
import dialog.AlertDialogHelper;
import factory.CheckoutViewModelFactory;
import factory.CustomerAccountViewModelFactory;
import factory.FileUploadViewModelFactory;
import fonts.FontManager;
import helpers.DeviceUtils;
import helpers.ErrorLogger;
import helpers.ImageUtils;
import helpers.ScreenNames;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import listeners.DialogCloseListener;
import listeners.ProductDetailsDialogListener;
import localization.Localization;
import localization.TranslationKeys;
import logging.ErrorReporter;
import events.EventAction;
import metrics.EventParams;
import metrics.TrackerType;
import logging.LogLevel;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import pager.ImagePagerAdapter;
import pricetest.PriceTestHelper;
import res.ColorRes;
import res.Colors;
import res.DrawableRes;
import res.Drawables;
import res.IdRes;
import res.Ids;
import res.LayoutRes;
import res.R;
import res.StringRes;
import res.Strings;
import res.StyleRes;
import services.WishlistApi;
import session.AppPreferences;
import session.ClientSession;
import storage.PrefStore;
import strings.AlertStrings;
import subscription.BoldSubscriptionWidget;
import tracking.TrackingHelper;
import translations.AskQuestionTranslations;
import translations.BuyButtonTranslations;
import translations.CartStrings;
import translations.GeneralStrings;
import translations.ScriptTranslations;
import translations.WishlistStrings;
import upload.ImageUploadRequest;
import viewmodel.CheckoutCallback;
import viewmodel.HtmlCheckoutCallback;
import viewmodel.UploadCallback;
import widgets.VariantSelectorView;

public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, VariantSelectorView.Listener {

    public interface IntentCallback {
        void onIntentResult(Intent intent);
    }

    public interface StringCallback {
        void onStringResult(String result);
    }

    public static StringCallback stringCallback = null;

    public static IntentCallback intentCallback;

    /**
     * Static so other classes can read the computed image height. -1 means onCreate has not got as
     * far as computing it.
     */
    public static float productImageHeight = -1.0f;

    /**
     * Static and replaced on every onCreate. Readers see the flags of the most recently created
     * instance.
     */
    public static JSONObject productPageFlags;

    public static Product currentProduct = null;

    public static Boolean aspectFillEnabled;

    public static String imageUrl = "";

    public static ValueCallback<Uri[]> filePathCallback;

    FontTextView viewDescriptionText;

    FontTextView customLockText;

    private LinearLayout bottomBar;
    RelativeLayout pincodeInputLayout;

    FontTextView sellingPriceText;

    private LinearLayout bottomLayout;

    LinearLayout bannerContainer;

    FontTextView discountText2;

    LinearLayout actionLayout;

    FontTextView mrpText;

    LinearLayout buyButtonLayout;

    ConstraintLayout membershipLayout;

    LinearLayout addToCartLayout;

    FontTextView descriptionTitle;

    LinearLayout galleryContainer;

    FontTextView badgeText;

    public FontTextView writeReviewButton;

    LinearLayout addToCartContainer;

    QualaroImageView mainImageView;

    FontTextView nameText;

    LinearLayout parentContainer;

    FontTextView quantityText;

    FontTextView bulkDiscountsText;

    FontTextView deliveryInText;

    LinearLayout secondaryLayout;

    AppCompatImageView quadPayImage;

    TextView errorText;

    LinearLayout bulkDiscountsLayout;

    List<ProductReview> productReviews;

    FontTextView outOfStockText;

    ListView variantListView;

    RecyclerView imageRecycler;

    HashMap<Integer, StyledPlayerView> playerViews;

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

    ProductSpecAdapter mediaHelper;

    JSONObject widgetsJson;

    IndicatorAdapter thumbnailAdapter;

    JSONObject lastResponse;

    CartDbHelper cartHelper;

    StickyAddButtonWidget stickyAddButton;

    FrameLayout backInStockContainer;

    JSONObject commonJson;

    MediaPicker analyticsTracker;

    FrameLayout addCartContainer;

    JSONObject sizeChartJson;

    Uri imageUri;

    VariantSelectorView variantSelector;

    WebView webView;

    ImagePagerAdapter optionAdapter;

    RecyclerView extraDetailsList;

    FrameLayout adjustHeightLayout;

    CustomLinearLayoutManager layoutManager;

    LottieAnimationView wishlistAnimation;

    FontEditText qty_edit_text;

    Dialog loadingDialog;

    ImageView expandAttributesIcon;

    FontEditText commentInput;

    String productId;

    Dialog dialog;

    ImageView plusIcon;

    String productHandle = "";

    FrameLayout descriptionListParent;

    ImageView minusIcon;

    String variantId;

    FrameLayout descriptionFrame;

    private ProductVariant selectedVariant;

    ImageView cartIconView; // cart button in toolbar

    FontEditText alertEmailField;

    FontTextView quadPayText;

    String collectionId;

    BoldSubscriptionWidget boldSubscriptionWidget;

    FontTextView dispatchText;

    FontTextView lowStockText;

    boolean sizeChartEnabled;

    Activity hostActivity;

    Integer maxQuantity;

    Context appContext;

    TextView titleTextView;

    ImageView expandDescriptionIcon;

    RelativeLayout parentLayout;

    RelativeLayout imageParentLayout;

    FontTextView dispatchTextView;

    OptionsAdapter variantSelector2;

    public RelativeLayout ratingLayout;

    HorizontalRecyclerView crossSellList;

    FontTextView addCartText;

    public CustomRatingBar ratingBar;

    FontTextView addCartSecondaryText;

    FontTextView descriptionText;

    public FontTextView reviewCountText;

    FontTextView attributesTitle;

    RelativeLayout quadPayLayout;

    ShimmerFrameLayout shimmerLayout;

    LinearLayout pincodeLayout;

    LinearLayout contentContainer;

    LinearLayout descriptionContainer;

    ProductDescriptionListWidget descriptionWidget;

    LinearLayout cartLayout;

    private FontButton buyNowButton;

    String optionShape = "circle";

    String productTitle = "";

    boolean isLoading = false;

    boolean customizationApplied = false;

    boolean isInCart = false;
    boolean productInCart = false;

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

    private final HashMap<String, WebviewBannerWidget> bannerWidgets;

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

    CustomerAccountViewModel deliveryPromiseHelper;

    public FontTextView askQuestionText;

    List<ProductReview> productImages;

    WebView descriptionWebView;

    String selectedVariantKey = "";

    String buyButtonText;

    FontTextView optionsTitleText;

    LinearLayout customParaLayout;

    LinearLayout bannerContainer2;

    String compareAtPriceText = "";

    boolean hideWishlist = false;

    boolean isLoaded = false;

    boolean isFirstLoad = true;

    Boolean hideProductOptions;

    Boolean hideMultipleNativeComponents;

    Boolean centerNameVendorPriceText;

    private boolean isClickBlocked;

    Boolean hideDescriptionTitle;

    int buttonColor;

    String boldSubscriptionMessage;

    private boolean hasWebviewBanners;

    private String cacheKey = "";

    private String cachedString = "";

    private String defaultPrice = "";

    String cachedText = "";

    private String optionsJson = "";

    ActivityResultLauncher<Intent> activityLauncher;

    String customCss = "";

    float descriptionMaxHeight;

    String currentUrl;

    JSONObject cartJson;

    FrameLayout dividerLayout;

    ImageButton closeButton;

    int descriptionTitleFontSize;

    private boolean customDescriptionDisabled = false;

    boolean allowEmptyDescription = true;

    private boolean isDestroyed;

    boolean autoLoadImages = true;

    boolean disableSoftLayer = false;

    boolean preloadDescription = true;

    boolean isCartVisible = true;

    Boolean disableLayerOverride;

    boolean isInWishlist = false;

    boolean isBuyNow = false;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    Boolean eventTagFlag = false;

    Bitmap productBitmap;

    String imageExtension;

    Boolean hasBaseImage = false;

    String selectedVariant2 = "";

    FontTextView writeReviewText;

    CheckoutViewModel checkoutService;

    ImageView addToCartIcon;

    String viewInCartText;

    ImageButton shareButton;

    FontTextView prefixText;

    LinearLayout addToCartButton2;

    private Boolean hideDiscount;

    private boolean cartLocked = false;

    Boolean isDeliverable = false;

    FontTextView cartButtonText;

    MinMaxifyHelper actionHelper;

    String defaultOptionShape = "circle";

    boolean isAddToCartHidden = false;

    boolean isBackInStock = true;

    Float basePrice;

    Boolean isProductFound;

    // Set once a custom background color has been applied to the cart cards and button.
    private boolean hasCustomColors;

    public static String pendingTitle = "";

    JSONObject variantJson;

    TextView title;

    FontTextView productName;

    String variantTitle = "";

    String reviewCountLabel;

    String countTemplate = "{count}";

    FontTextView shareText;

    String accessDeniedText;

    private Boolean isDescriptionHidden;

    private Boolean cartEnabled;

    private boolean isBannerLoading;

    LinearLayout centeredRow;

    RelativeLayout askQuestionLayout;

    LinearLayout horizontalTopView;

    String selectedOptionValue = "";

    boolean autoHideToolbar = true;

    Boolean inStockFlag = false;

    private boolean isFormSubmitted;

    int bannerIndex;

    /**
     * Once set, selectVariant returns at once, for every instance, until something clears it.
     */
    public static boolean variantPreselected;

    /**
     * Pending WebView file-chooser callback. It is set elsewhere and answered in
     * handleActivityResult.
     */
    public static ValueCallback<Uri[]> mUploadMessage;

    Bitmap bitmap;

    FontTextView ratingText;

    FrameLayout recentlyViewedLayout;

    Dialog reviewDialog;

    FontEditText reviewMessageEdit;

    FontEditText reviewTitleEdit;

    FrameLayout productDetailsLayout;

    FontEditText authorEdit;

    FontEditText emailEdit;

    MediaPicker mediaPicker;

    // 1 = camera capture, 3 = web file chooser
    Integer pickerMode;

    FontButton actionButton;

    String cartProductIds;

    LinearLayout widgetContainer;

    LinearLayout variantContainer;

    boolean crossSellOnTop = false;

    Boolean isFileAttached;

    private String pendingReviewData;

    public static String selectedVariantTitle = "";

    FontTextView taxLabelText;

    FrameLayout addButtonContainer;

    String pageUrl;

    ImageView overlayImage;

    FileUploadViewModel fileUploadViewModel;

    boolean isLoaded2 = false;

    boolean accessDeniedShown = false;

    /**
     * These boxed flags stay null unless their key or extra is present. Unboxing one while null
     * throws a NullPointerException, so each read is kept inside a try.
     */
    Boolean hideAllPrices;

    private boolean customFormEnabled;

    private boolean customFormLoaded;

    int tapCount;

    JSONObject extraJson;

    AppCompatImageView bagIcon;

    FontTextView optionTitle;

    FileUploadViewModel cartLoader;

    LinearLayout contentLayout2;

     FontButton emailButton;

    public static boolean optionTitleRemoveStar;

    FontTextView sizeChartText;

    LinearLayout secondaryShareLayout;

    LinearLayout nameLayout;

    FontTextView toolbarTitle;

    LinearLayout deliveryInLayout;

    FrameLayout wishlistLayout;

    View progressWheelView;

    FrameLayout scrollIdentifierLayout;

    JSONObject productPageJson;

    FrameLayout viewFullDescriptionLayout;

    ImageView cartButton;

    String buyButtonFontSize;

    FrameLayout productNameParentLayout;

    ImageView secondaryCartView;

    String screenName;

    FrameLayout overlayImageLayout;

    TextView productUnavailableText;

    FontTextView relatedProductsTitle;

    FontTextView shareTitleText;

    LinearLayout relatedProductsLayout;

    FontTextView suffixText;

    String cartId;

    LinearLayout recentsLayout;

    String indicatorShape = "circle";

    String source = "";

    boolean handleScrollEnabled = true;

    boolean showVariantSpecificImages = false;

    boolean swapDescription = false;

    boolean optionSpecificQuantity = true;

    boolean minimiseDescriptionEnabled = true;

    boolean viewFullDescriptionEnabled = true;

    boolean showCommonMrp = false;

    Boolean displaySearchIcon;

    Boolean showVendorOnTop;

    String reviewsLabel;

    private Boolean recentlyViewedEnabled;

    private Boolean relatedProductsEnabled;

    private boolean variantWebviewFormEnabled;

    List<ProductReview> reviews;

    FrameLayout wishlistContainer;

    FrameLayout emiFallbackFrame;

    /**
     * Fetches the product in the background and applies the result in onPostExecute on the UI
     * thread. A null response leaves productImages unchanged and skips the stock-alert handling.
     */
    public class ProductLoadTask extends AsyncTask<String, Integer, Void> {
        /**
         * This field shadows the activity's static productJson, so the response never replaces the
         * static one.
         */
        JSONObject productJson;

        @Override
        protected Void doInBackground(String... params) {

            // Reads productId and selectedVariantKey from the background thread at the moment the
            // task runs, not when it was created.
            productJson = ApiClient.request(productId, selectedVariantKey);
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (productJson != null) {
                productImages = ReviewParser.parse(productJson);
                ProductDetailsActivity.handleStockAlertResponseOf(ProductDetailsActivity.this, productJson);
            }

        }
    }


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
        bannerWidgets = new HashMap<>();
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
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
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
        return activity.bottomBar;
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
                // confirmation popup is shown instead. A null productPageFlags or a non-boolean flag
                // throws, and the exception is caught here, so neither happens.
                if (productPageFlags.has("autoCartNavigate")) {
                    if (!productPageFlags.getBoolean("autoCartNavigate")) {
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
                if (productPageFlags.has("spec_min_enabled")) {
                    try {
                        if (productPageFlags.getBoolean("spec_min_enabled")) {
                            attributesList.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                expandAttributesIcon.setOnClickListener(view -> toggleOptionsList(view));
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
            nameLayout.removeView(dispatchTextView);
            nameLayout.removeView(nameText);
            nameLayout.addView(nameText, 0);
            nameLayout.addView(dispatchTextView, 1);
            // The size is converted from sp to px here and then applied as COMPLEX_UNIT_PX, so it
            // is scaled only once; 18sp on a screen with a font scale of 2 becomes 36px.
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.instance.spToPx(18.0f, appContext));
            dispatchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.instance.spToPx(14.0f, appContext));
            dispatchTextView.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            nameText.setTypeface(AppConstants.TYPEFACE_BOLD);
        } else {
            dispatchTextView.setTypeface(AppConstants.TYPEFACE_BOLD);
        }
    }


    static LinearLayout getBottomLayout2(ProductDetailsActivity activity) {
        return activity.bottomLayout;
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
        if (productPageFlags.has("addcart_enabled")) {
            try {
                if (!productPageFlags.getBoolean("addcart_enabled")) {
                    isInCart = false;
                    addToCartLayout2.setVisibility(View.GONE);
                    addCartContainer.setVisibility(View.GONE);
                    optionsList.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setLayoutVisibility(cartLayout, true);
        // With a sticky add button, none of the bottom-bar views below are toggled.
        if (!hasStickyButton) {
            if (isAddCartEnabled && hasUpdates && !shouldLoadInstantly()) {
                addCartContainer.setVisibility(View.VISIBLE);
                buyButtonLayout.setVisibility(View.VISIBLE);
                buyButtonLayout.setVisibility(View.VISIBLE);
                parentContainer.setVisibility(View.VISIBLE);
                addToCartLayout.setVisibility(View.VISIBLE);
                bulkDiscountsText.setVisibility(View.VISIBLE);
                secondaryLayout.setVisibility(View.VISIBLE);
                // The second bottom bar appears only for an in-stock product when
                // hasButtonBackground is set. It is hidden below only when hasButtonBackground is
                // set.
                if (currentProduct.isStockAvailable && hasButtonBackground) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                loadToolbarCartIcon();
                hideBuyButtonIfTagged();
                return;
            }
            addCartContainer.setVisibility(View.GONE);
            buyButtonLayout.setVisibility(View.GONE);
            buyButtonLayout.setVisibility(View.GONE);
            parentContainer.setVisibility(View.GONE);
            addToCartLayout.setVisibility(View.GONE);
            bulkDiscountsText.setVisibility(View.GONE);
            secondaryLayout.setVisibility(View.GONE);
            if (hasButtonBackground) {
                bottomBar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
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


    private static Unit buildCustomizationResult(String result) {
        return null;
    }


    /**
     * Each static setter here writes exactly the private field it assigns: this one writes
     * cacheKey, the next ones defaultPrice, cachedString, optionsJson and cachedText.
     */
    static void setPromoText(ProductDetailsActivity activity, String value) {
        activity.cacheKey = value;
    }


    static void setWarrantyText(ProductDetailsActivity activity, String value) {
        activity.defaultPrice = value;
    }


    static void setTaxText(ProductDetailsActivity activity, String value) {
        activity.cachedString = value;
    }


    static void setMetaText(ProductDetailsActivity activity, String value) {
        activity.optionsJson = value;
    }


    static void setSizeGuideText(ProductDetailsActivity activity, String value) {
        activity.cachedText = value;
    }


    /**
     * Builds the banner add-on from widgetsJson "banner". Every key read before setVisibility must
     * exist, or the JSONException is swallowed and nothing changes on screen.
     */
    private void addBannerSection() {
        try {
            final AddOn addOn = new AddOn();
            JSONObject lc = widgetsJson.getJSONObject("banner");
            addOn.setAddOnConfig(lc.getJSONObject("config"));
            addOn.setDataJSONArray(lc.getJSONArray("data"));
            addOn.setAddOnId(lc.getInt("id"));
            addOn.setTitle(lc.getJSONObject("title"));
            addOn.setSort(lc.getInt("sort"));
            addOn.setShow(lc.getBoolean("show"));

            bannerContainer2.setVisibility(View.VISIBLE);
            // A title header is added only when its "name" is non-empty. A missing "name" throws
            // after the container is already visible.
            if (addOn.isShowTitle() && (addOn.getTitle().getString("name").length() > 0)) {
                bannerContainer2.addView(createSectionHeader(addOn.getTitle(), false));
            }
            final List<ProductImage> banners = parseProductImages(addOn.getDataJSONArray());
            BannerImageListview iv = new BannerImageListview(this);
            iv.setBanners(banners, lc, ViewUtils.getScreenWidth());
            iv.addOnItemTouchListener(new HorizontalItemTouchListener(this, new HorizontalItemTouchListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position indexes the final banners list captured above, so it matches the
                    // rows the list view was given.
                    ProductImage banner = banners.get(position);
                    JSONObject properties = new JSONObject();

                    // If a put fails, the event is still tracked with whatever properties were
                    // set.
                    try {
                        properties.put("Type", banner.getType());
                        properties.put("Name", banner.getName());
                        properties.put("Value", banner.getValue());
                        properties.put("App Name", AppConstants.APP_NAME);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppUtils.trackEvent("Banner Clicked", properties, ProductDetailsActivity.this);
                    BaseActivity activity = ProductDetailsActivity.this;
                    EventTracker.trackBannerClick(activity, activity.getApplicationContext(), banners.get(position), "Banner");

                }
            }));
            if (addOn.isShow()) {
                bannerContainer2.addView(iv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The analytics call has its own try so a failure there does not stop the share.
     */
    private void shareProduct() {
        try {
            analytics.AnalyticsLogger.trackEvent("social_share");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            AppUtils.logShare(currentProduct, source, this);
            if (AppConfig.resellingEnabled) {
                List<Product.ProductImage> productImages = new ArrayList<>();
                // With reselling on and no extra images, nothing is shown at all.
                if (currentProduct.extraImages != null && currentProduct.extraImages.size() > 0) {
                    productImages = currentProduct.extraImages;
                    // The cast needs extraImages to be an ArrayList at runtime; any other List
                    // throws and lands in the outer catch.
                    ShareBottomSheet r = new ShareBottomSheet((ArrayList<Product.ProductImage>) productImages, boldSubscriptionMessage);
                    r.show(getSupportFragmentManager(), r.getTag());
                }
            } else {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String message = app.product.ProductShareHelper.buildShareText(currentProduct, this);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(StringRes.share_via_text)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pre-order wins over subscription. The given text is returned when the feature is off, the
     * widget or its state is null, or anything throws.
     */
    private String resolveSubscriptionLabel(String text) {
        try {
            if (AppConfig.boldSubscriptionEnabled && this.boldSubscriptionWidget != null) {
                if (boldSubscriptionWidget.subscriptionState != null) {
                    if (boldSubscriptionWidget.subscriptionState.isPreOrder) {
                        return LanguageUtils.translateWithDefault(Localization.Companion.getPreOrderKey(), "Pre Order");
                    }
                    if (boldSubscriptionWidget.subscriptionState.isSubscriptionOnly || boldSubscriptionWidget.subscriptionState.hasSubscriptionPlan) {
                        return LanguageUtils.translateWithDefault(Localization.Companion.getCompleteSubscriptionKey(), "Complete Subscription");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }


    /**
     * Checks run in this order: all options chosen, then stock and option availability, then cart
     * conflict. Each failure shows one dialog and returns false; true only when all pass.
     */
    private boolean validateOptions() {
        try {
            // A failure building the options JSON is ignored, so the checks below still run.
            this.buildOptionsJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!currentProduct.isKRAllOptionsSelected()) {
            AlertDialogHelper alert = new AlertDialogHelper();
            alert.show(this, getResources().getString(StringRes.popup_title_message), getResources().getString(StringRes.invalid_option_message));
            return false;
        }
        if (currentProduct.isStockAvailable() && currentProduct.isAllOptionsAvailable()) {
            if (CartRepository.checkCartConflict(currentProduct, cartHelper)) {
                showProductExistsDialog();
                return false;
            }
        } else {
            AlertDialogHelper alert = new AlertDialogHelper();
            alert.showConfirm(this, getResources().getString(StringRes.popup_title_message), getResources().getString(StringRes.option_outofstock_message), false);
            return false;
        }
        return true;
    }



    private void updateDiscounts() {
        // A null list and an empty list both hide the list and its section.
        if (currentProduct.getDiscountArrayList() != null) {
            if (currentProduct.getDiscountArrayList().size() > 0) {
                adapters.DiscountAdapter adapter = new adapters.DiscountAdapter(this);
                if (currentProduct.getDiscountArrayList() != null) {
                    adapter.setItems(currentProduct.getDiscountArrayList());
                    discountList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Runs after setAdapter so the height is taken from the new items.
                    ViewUtils.setListViewHeight(discountList);
                }
                discountList.setVisibility(View.VISIBLE);
                bulkDiscountsLayout.setVisibility(View.VISIBLE);
            } else {
                discountList.setVisibility(View.GONE);
                bulkDiscountsLayout.setVisibility(View.GONE);
            }
        } else {
            discountList.setVisibility(View.GONE);
            bulkDiscountsLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Calls WebView.onPause through reflection. A null descriptionWebView makes invoke throw,
     * which is printed and ignored.
     */
    private void pauseWebView() {
        try {
            Class
                    .forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(descriptionWebView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * getDrawingRect gives the visible part of the scroll view. With a visible bottom of 1800 and
     * the container at y 2100, the bar shows; at y 1500 it hides.
     */
    private void updateStickyBarVisibility() {
        boolean showSec = true;
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        Rect scrollBounds = new Rect();
        scrollView.getDrawingRect(scrollBounds);
        // An open keyboard also hides the sticky bar, whatever the scroll position.
        if (addToCartContainer.getY() <= scrollBounds.bottom || imm.isAcceptingText()) {
            showSec = false;
        }
        // The sticky bar shows only when the main add-to-cart area is scrolled out of view
        if (showSec) {
            addCartContainer.setVisibility(View.VISIBLE);
        } else {
            addCartContainer.setVisibility(View.GONE);
        }
        hideBuyButtonIfTagged();
    }


    /**
     * Clears isClickBlocked at the same time the view is re-enabled, so the two stay in step.
     */
    private void enableView(View listView) {
        listView.setEnabled(true);
        this.isClickBlocked = false;
    }


    /**
     * Each "data" item needs "title" and "content". A bad item stops the loop, and views added
     * before it stay.
     */
    private void addCustomParas() {
        try {
            final JSONObject lc = widgetsJson.getJSONObject("customPara");
            for (int i = 0; i < lc.getJSONArray("data").length(); i++) {
                JSONObject apis = lc.getJSONArray("data").getJSONObject(i);
                View convertView = View.inflate(ProductDetailsActivity.this, LayoutRes.template_custom_para, null);
                FontTextView title = convertView.findViewById(IdRes.para_title);
                title.setTypeface(AppConstants.TYPEFACE_BOLD);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                WebView description = convertView.findViewById(IdRes.para_content);
                // The viewport meta tag makes the HTML lay out at device width instead of a
                // desktop-sized viewport.
                String dataDetail = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /> " + apis.getString("content");
                description.loadData(dataDetail, "text/html", "utf-8");
                title.setText(apis.getString("title"));
                customParaLayout.addView(convertView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadWebviewBanner(WebviewBannerWidget widget) {
        try {
            // Without a selected variant the widget is not loaded, yet hasWebviewBanners is still
            // set true.
            if (selectedVariant != null) {
                Gson gson = new Gson();
                String variantJson = gson.toJson(selectedVariant);
                widget.loadWithData(LowCodeStyler.Companion.getConfig(appContext), currentProduct, variantJson);
            }
            hasWebviewBanners = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * isBackPressed serves as the match flag here. It becomes true when a non-custom option's
     * selected value equals one entry of the comma-separated "custom_webview_form_variant" list.
     */
    private void checkCustomWebviewOption() {
        try {
            String values = "";
            if (widgetsJson.has("options") && widgetsJson.getJSONObject("options").has("custom_webview_form_variant")) {
                values = LanguageUtils.translate(widgetsJson.getJSONObject("options").getString("custom_webview_form_variant"));
            }
            // When the list is empty or not every option is chosen, isBackPressed keeps its
            // previous value.
            if (!values.isEmpty()) {
                // "Engraving, Gift" splits to "Engraving" and " Gift"; trim() makes the second
                // match "Gift".
                String[] valueArr = values.split(",");
                if (currentProduct.isAllOptionsSelected()) {
                    for (ProductOption option : currentProduct.getOptions()) {
                        boolean customOption = option.isCustomOption();
                        if (customOption) {
                            // A custom option resets the flag but does not end the loop, so a
                            // later option can still set it.
                            this.isBackPressed = false;
                        } else {
                            for (String value : valueArr) {
                                // The localized selected value is compared when the option has
                                // default-language values, otherwise the plain selected value.
                                if (!option.getDefaultLanguageOptionValues().isEmpty()) {
                                    this.isBackPressed = option.getSelectedLanguageOptionValue().getName().equals(value.trim());
                                } else {
                                    this.isBackPressed = option.getSelectedOptionValue().getName().equals(value.trim());
                                }
                                if (this.isBackPressed) break;
                            }
                            // Stop at the first option whose selected value matches the configured list
                            if (this.isBackPressed) break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Source priority: deep-link URI with an "id" query, then the "productID" extra, then
     * "product_handle", then the product held in AppConfig. launchIntent must be non-null when
     * there is no URI.
     */
    private void handleIntentData() {
        imageUri = getIntent().getData();
        if (imageUri != null) {
            productId = imageUri.getQueryParameter("id");
            if (productId != null) {
                fetchProduct(productId);
            } else {
                // A deep link without "id" shows the no-internet dialog, not a not-found message.
                showNoInternetDialog();
            }
        } else {
            if (launchIntent.hasExtra("productID")) {
                productId = launchIntent.getStringExtra("productID");
                fetchProduct(productId);
            } else if (launchIntent.hasExtra("product_handle")) {
                String productHandle = launchIntent.getStringExtra("product_handle");
                // compareAtPriceText holds the requested handle from here on.
                compareAtPriceText = productHandle;
                app.product.ApiClient.fetchByHandle("product_handle", productHandle, new ProductHandleCallback(this));
            } else {
                Product product = AppConfig.getSelectedProduct();
                if (product != null) {
                    ProductDetailsActivity.currentProduct = product;
                    setupProductView();
                } else {
                    showProductNotFound();
                }
            }
        }
        // Runs on every path, right after loading has been started, not after it finishes.
        selectedVariantKey = ViewUtils.getSavedPincode();
        initPincodeSection();
    }


    /**
     * Only an exact "success" status updates the views. A missing "status" throws and is
     * swallowed, so no dialog appears.
     */
    private void handleStockAlertResponse(JSONObject json) {
        try {
            if (json.getString("status").equals("success")) {
                View focused = this.getCurrentFocus();
                if (focused != null) {
                    // The keyboard is hidden while the focused view still exists, before focus is
                    // cleared.
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                commentInput.clearFocus();
                galleryContainer.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                errorText.setText(selectedVariantKey);
                ViewUtils.applyText(this, selectedVariantKey);
                adapters.DeliveryPromiseAdapter adapter = new adapters.DeliveryPromiseAdapter(this);
                adapter.setItems(productImages);
                variantListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                ViewUtils.setListViewHeight(variantListView);
            } else {
                showInvalidPincodeDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The email is trimmed and checked first; an invalid address never sends a request.
     */
    private void submitBackInStockAlert() {
        try {
            refreshStockState();
            final String variant_id = ViewUtils.getOptionId(currentProduct.optionString);
            final String emailText = alertEmailField.getText().toString().trim();
            if (ViewUtils.isValidEmail(emailText)) {
                JSONObject payload;
                payload = new JSONObject();
                payload.put("variant_id", variant_id);
                payload.put("product_id", currentProduct.getProductID());
                payload.put("email", emailText);
                payload.put("alert_type", "email");
                // Both callbacks hide the loading view before anything else, so a failed alert or
                // a missing "message" does not leave it showing.
                app.product.ApiClient.post(AppConstants.BASE_API_URL + "/subscribe_backtostock_alert?appid=" + AppConstants.APP_ID, payload, new app.product.ApiCallback<JSONObject>() {
                    @Override
                    public void onError(String message) {
                        hideLoadingView(ProductDetailsActivity.this);
                        // The localized message is used when present, with the server message as
                        // the fallback text.
                        ViewUtils.showAlert(ProductDetailsActivity.this, LanguageUtils.translateWithDefault("product_page_subscription_failure_alert_msg", message));
                        app.helpers.IntegrationLogger.Companion logger = app.helpers.IntegrationLogger.Companion;
                        logger.trackIntegrationMetrics(ProductFields.IntegrationType.BACK_IN_STOCK.getKey(), AppConstants.EMPTY_STRING, 0, true, message, AppConstants.EMPTY_STRING, currentProduct.getProductID(), variant_id, emailText, "", LogLevel.ERROR, TrackerType.ERROR_TRACKER);
                    }

                    @Override
                    @SuppressLint("NewApi")
                    public void onSuccess(JSONObject json) {
                        hideLoadingView(ProductDetailsActivity.this);
                        try {
                            String message = json.getString("message");
                            ViewUtils.showAlert(ProductDetailsActivity.this, LanguageUtils.translateWithDefault("product_page_subscription_sucess_alert_msg", message));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                hideLoadingShimmer();
                ViewUtils.showAlert(this, LanguageUtils.translateWithDefault("register_page_alert_msg_invalid_email", getString(StringRes.invalid_email_message)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces each shared static LowCodeStyler array with a new empty one. Code still holding an
     * old array keeps its contents.
     */
    private void resetJsonArrays() {
        try {
            LowCodeStyler.styleJson = new JSONArray();
            LowCodeStyler.sectionJson = new JSONArray();
            LowCodeStyler.bannerJson = new JSONArray();
            LowCodeStyler.gridJson = new JSONArray();
            LowCodeStyler.listJson = new JSONArray();
            LowCodeStyler.headerJson = new JSONArray();
            LowCodeStyler.footerJson = new JSONArray();
            LowCodeStyler.paddingJson = new JSONArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * ProductReview objects hold the available flag and message of each entry. One entry missing
     * either key aborts the load, and the list gets no adapter.
     */
    private void loadDeliveryPromise() {
        try {
            List<ProductReview> deliveryPromise = new ArrayList<>();
            JSONObject jsonObjectAP = widgetsJson.getJSONObject("deliveryPromise");
            for (int i = 0; i < jsonObjectAP.getJSONArray("data").length(); i++) {
                JSONObject apis = jsonObjectAP.getJSONArray("data").getJSONObject(i);

                ProductReview deliveryEntry = new ProductReview();
                deliveryEntry.setAvailable(apis.getBoolean("available"));
                deliveryEntry.setMessage(apis.getString("message"));
                deliveryPromise.add(deliveryEntry);
            }
            adapters.DeliveryPromiseAdapter deliveryPromiseAdapter = new adapters.DeliveryPromiseAdapter(this);
            deliveryPromiseAdapter.setItems(deliveryPromise);
            deliveryPromiseAdapter.notifyDataSetChanged();
            deliveryPromiseList.setAdapter(deliveryPromiseAdapter);
            ViewUtils.setListViewHeight(deliveryPromiseList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void updateBackInStockVisibility() {
        try {
            // The out-of-stock views are created on first use if they do not exist yet.
            if (backInStockContainer == null) {
                setupOutOfStockViews();
            }
            // Shown only when the back-in-stock flag is on and the product is out of stock; hidden
            // in every other case.
            if (AppConfig.bactToStockFlagEnabled) {
                if (currentProduct.isStockAvailable()) {
                    backInStockContainer.setVisibility(View.GONE);
                } else {
                    backInStockContainer.setVisibility(View.VISIBLE);
                }
            } else {
                backInStockContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void requestCustomization() {
        // uiComponents must be non-null; its toString() form is the style JSON passed to the
        // renderer.
        String styleJson = currentProduct.uiComponents.toString();
        lowCodeStyler.render(styleJson, getApplicationContext(), customization -> ProductDetailsActivity.buildCustomizationResult(customization));
    }


    private void loadProductDescription() {
        try {
            // A null description skips all setup below, so the description views keep whatever
            // visibility they already had.
            if (currentProduct.description != null) {
                // getBoolean throws if the key is missing or not a boolean; the outer catch then
                // swallows it and nothing below runs, including the load.
                if (productPageFlags.getBoolean("description")) {
                    descriptionWebView.setVisibility(View.VISIBLE);
                    descriptionContainer.setVisibility(View.VISIBLE);
                    descriptionTitle.setVisibility(View.VISIBLE);
                } else {
                    descriptionWebView.setVisibility(View.GONE);
                    descriptionContainer.setVisibility(View.GONE);
                    descriptionFrame.setVisibility(View.GONE);
                    descriptionTitle.setVisibility(View.GONE);

                }

                descriptionTitle.setText(LanguageUtils.getLocalizedString(Localization.instance.getText()));
                try {
                    // selectedVariant2 is used as a color string here. If parseColor rejects it,
                    // the catch also skips the font size step after it.
                    if (!selectedVariant2.isEmpty())
                        descriptionTitle.setTextColor(Color.parseColor(selectedVariant2));
                    // Zero means no size was configured, so the layout's own size is kept.
                    if (descriptionTitleFontSize != 0)
                        descriptionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionTitleFontSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With empty descriptions disallowed, an empty string hides the web view and
                // returns early. No click listener, client or load is set up, but the title
                // visibility chosen above stays.
                if (!allowEmptyDescription) {
                    if (currentProduct.description.length() == 0) {
                        descriptionWebView.setVisibility(View.GONE);
                        descriptionContainer.setVisibility(View.GONE);
                        return;
                    }
                }

                String scriptTag = LanguageUtils.resourceHelper.getScriptTag();
                String css;
                // A non-empty customCss replaces the default style block completely; it is not
                // appended to it.
                if (customCss.length() > 0) {
                    css = customCss;
                } else
                    css = "<style>div,img,iframe,ul,li,p,body,table{max-width:100% !important; font-size:15px;} div{margin-bottom: 20px; padding-left: 20px; padding-right: 20px;}p{margin-bottom:20px; padding:0px;}div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}div > div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}</style>";

                String html;
                // Only text holding both closing tags counts as a full document, and the style and
                // script go in just before </head>. Anything else is wrapped in a generated page
                // with a viewport meta tag, with the script placed at the end of the body.
                if (currentProduct.description.contains("</body>") && currentProduct.description.contains("</head>")) {
                    html = currentProduct.description.replace("</head>", css + scriptTag + "</head>");
                } else {
                    html = "<!doctype html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />" + css + "</head><body>" + currentProduct.description + scriptTag +
                            "</body></html>";
                }

                // This only matches a bare "<body>" tag. A full document whose body tag has
                // attributes gets no dir attribute.
                if (LanguageUtils.getLanguage().equalsIgnoreCase("ar"))
                    html = html.replaceAll("<body>", "<body dir=\"rtl\">");

                html = html.replaceAll("\"//cdn.shopify", "\"https://cdn.shopify");
                html = html.replaceAll("src=\"//", "src=\"https://");
                html = html.replaceAll("src=\"http://", "src=\"https://");
                try {
                    // replace swaps every literal occurrence, and only when the page also holds an
                    // iframe.
                    if (html.contains("gesture=\"media\"") && html.contains("<iframe")) {
                        html = html.replace("gesture=\"media\"", "allow=\"autoplay\"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This field holds the final HTML. The delayed runnable in the preload path reads
                // it again later, so changing it before that runs changes what gets measured.
                boldSubscriptionMessage = html;

                FrameLayout frameLayout = findViewById(IdRes.view_full_description_layout);
                frameLayout.setOnClickListener(this::openDescriptionHtml);
                descriptionWebView.setWebChromeClient(new WebChromeClient());

                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
                descriptionWebView.getSettings().setLoadsImagesAutomatically(true);
                descriptionWebView.getSettings().setAllowContentAccess(true);
                descriptionWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                descriptionWebView.getSettings().setAllowFileAccess(false);
                descriptionWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                descriptionWebView.getSettings().setLoadsImagesAutomatically(true);
                descriptionWebView.getSettings().setDomStorageEnabled(true);
                descriptionWebView.getSettings().setUseWideViewPort(true);
                // Disable cache for WebView
                descriptionWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                descriptionWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so http subresources the rewrites
                // above missed still load.
                descriptionWebView.getSettings().setMixedContentMode(0);
                descriptionWebView.setInitialScale(1);
                // disableLayerOverride must be set before this runs. Unboxing null throws, and the
                // outer catch then skips the client setup and the load.
                if (disableLayerOverride) {
                    descriptionWebView.setLayerType(View.LAYER_TYPE_NONE, null);
                    scrollView.setLayerType(View.LAYER_TYPE_NONE, null);
                } else {
                    if (disableSoftLayer) {
                        descriptionWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        descriptionWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }

                descriptionWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                        String message = "SSL Certificate error.";
                        switch (error.getPrimaryError()) {
                            case SslError.SSL_UNTRUSTED:
                                message = "The certificate authority is not trusted.";
                                break;
                            case SslError.SSL_EXPIRED:
                                message = "The certificate has expired.";
                                break;
                            case SslError.SSL_IDMISMATCH:
                                message = "The certificate Hostname mismatch.";
                                break;
                            case SslError.SSL_NOTYETVALID:
                                message = "The certificate is not yet valid.";
                                break;
                        }
                        new ErrorReporter().report(message + view.getOriginalUrl() + "Product Details: WebView Error " + error.getUrl());
                        handler.cancel();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                        try {
                            URI uri = new URI(urlString);
                            EventTracker.openUri(uri, ProductDetailsActivity.this, ProductDetailsActivity.this, "Product Description", "");
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        try {
                            if (request.getUrl().toString().startsWith("tel:")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(request.getUrl().toString()));
                                startActivity(intent);
                                return true;
                            }
                            URI uri = new URI(request.getUrl().toString());
                            EventTracker.openUri(uri, ProductDetailsActivity.this, ProductDetailsActivity.this, "Product Description", "");

                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                descriptionWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                expandDescriptionIcon.setOnClickListener(this::toggleDescription);

                // In preload mode the HTML loads into the hidden test_webview, not
                // descriptionWebView, and the full-description frame's visibility is left
                // unchanged.
                if (preloadDescription) {
                    WebView testWebView = findViewById(IdRes.test_webview);
                    testWebView.setVisibility(View.GONE);
                    testWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onShowFileChooser(
                                WebView webView, ValueCallback<Uri[]> filePathCallback,
                                WebChromeClient.FileChooserParams fileChooserParams) {
                            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                        }
                    });

                    testWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // onPageFinished can fire more than once, for example after
                                    // the reload below. This visibility check makes the show and
                                    // the height adjustment run only once, 1000 ms after the first
                                    // finish.
                                    if (testWebView.getVisibility() != View.VISIBLE) {
                                        testWebView.setVisibility(View.VISIBLE);
                                        adjustDescriptionHeight(view, boldSubscriptionMessage);
                                    }
                                }
                            }, 1000);
                        }
                    });

                    testWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                    testWebView.getSettings().setJavaScriptEnabled(true);
                    testWebView.getSettings().setDomStorageEnabled(true);
                    testWebView.getSettings().setUseWideViewPort(true);
                    // Disable cache for testWebView
                    testWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    testWebView.getSettings().setAllowFileAccess(false);
                    testWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                    testWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    testWebView.getSettings().setMixedContentMode(0);
                    testWebView.getSettings().setLoadsImagesAutomatically(true);
                    testWebView.loadData(boldSubscriptionMessage, "text/html; charset=utf-8", "UTF-8");
                    // This reload triggers a further onPageFinished, which the visibility guard
                    // above ignores.
                    testWebView.reload();

                } else {
                    // The base URL built from the product handle is what relative URLs in the
                    // description resolve against.
                    descriptionWebView.loadDataWithBaseURL(LanguageUtils.resourceHelper.getBaseUrl(currentProduct.handle), boldSubscriptionMessage, "text/html; charset=utf-8", "UTF-8", "");
                    // The full-description frame is shown only while the cart is visible.
                    if (isCartVisible)
                        frameLayout.setVisibility(View.VISIBLE);
                    else
                        frameLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendWebViewCountMetrics() {
        try {
            JSONObject params = new JSONObject();
            // A null position list counts as 0. If the banner response or its webviews object is
            // null, the catch drops all metrics for this call. For example, 2 above the carousel
            // plus 1 hidden gives a total of 3.
            int aboveImageCarouselCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveImageCarousel() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveImageCarousel().size();
            int aboveProductdetailsCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveProductDetails() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveProductDetails().size();
            int aboveVariantsCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveVariants() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveVariants().size();
            int aboveAddToCartCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveAddToCart() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveAddToCart().size();
            int aboveProductDescriptionCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveProductDescription() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveProductDescription().size();
            int aboveRecentlyViewedCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveRecentlyViewed() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getAboveRecentlyViewed().size();
            int belowRecentlyViewedCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getBelowRecentlyViewed() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getBelowRecentlyViewed().size();
            int hiddenCount = currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getHidden() == null ? 0 : currentProduct.getProductDetailWebViewBannerResponse().getWebviews().getHidden().size();
            int totalWebviewcount = aboveImageCarouselCount + aboveProductdetailsCount + aboveVariantsCount + aboveAddToCartCount + aboveProductDescriptionCount + aboveRecentlyViewedCount + belowRecentlyViewedCount + hiddenCount;
            // Nothing is recorded when there are no web views at all. Otherwise two records go
            // out: the total, then a per-position breakdown that leaves out zero counts.
            if (totalWebviewcount > 0) {
                params.put("screen", EventCategory.PRODUCT_DETAIL);
                params.put("totalWebViewCount", totalWebviewcount);
                params.put("environment", AppEnvironment.instance.getEnvironmentName());
                MetricsLogger.reporter.record("customize", params, LogLevel.INFO, TrackerType.PERFORMANCE_METRICS, "session");

                JSONObject webViewPositionCount = new JSONObject();
                webViewPositionCount.put("screen", EventCategory.PRODUCT_DETAIL);
                webViewPositionCount.put("environment", AppEnvironment.instance.getEnvironmentName());
                JSONObject dataWebViewcount = new JSONObject();
                if (aboveImageCarouselCount > 0) {
                    dataWebViewcount.put("above_image_carousel", aboveImageCarouselCount);
                }
                if (aboveProductdetailsCount > 0) {
                    dataWebViewcount.put("above_product_details", aboveProductdetailsCount);
                }
                if (aboveVariantsCount > 0) {
                    dataWebViewcount.put("above_variants", aboveVariantsCount);
                }
                if (aboveAddToCartCount > 0) {
                    dataWebViewcount.put("above_add_to_cart", aboveAddToCartCount);
                }
                if (aboveProductDescriptionCount > 0) {
                    dataWebViewcount.put("above_product_description", aboveProductDescriptionCount);
                }
                if (aboveRecentlyViewedCount > 0) {
                    dataWebViewcount.put("above_recently_viewed", aboveRecentlyViewedCount);
                }
                if (belowRecentlyViewedCount > 0) {
                    dataWebViewcount.put("below_recently_viewed", belowRecentlyViewedCount);
                }

                if (hiddenCount > 0) {
                    dataWebViewcount.put("hidden", hiddenCount);
                }
                webViewPositionCount.put("webViewPositionCount", dataWebViewcount);
                MetricsLogger.reporter.record("customize", webViewPositionCount, LogLevel.INFO, TrackerType.PERFORMANCE_METRICS, "session");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Lets nested classes reach the private refresh method.
    static void callRefreshProductView(ProductDetailsActivity activity) {
        activity.refreshProductView();
    }


    private void selectVariantByTitle(String optionString, String index) {
        // The first match wins, and no match leaves currentProduct unchanged. The default-language
        // title is preferred when present, so a localized title does not block the match.
        for (ProductVariant variant : currentProduct.getVariants()) {
            String title = !variant.getDefaultLanguageVariantTitle().isEmpty() ?
                    variant.getDefaultLanguageVariantTitle().toLowerCase() :
                    variant.getVariantTitle().toLowerCase();

            if (title.equalsIgnoreCase(optionString.toLowerCase())) {
                currentProduct.optionString = variant.variantId;
                // A non-empty index takes the place of the matched option string as the title.
                if (index.isEmpty()) {
                    currentProduct.optionTitle = optionString;
                } else {
                    currentProduct.optionTitle = index;
                }
                currentProduct.isStockAvailable = variant.isStockAvailable();
                currentProduct.availableQuantity = variant.availableQuantity;
                currentProduct.sku = variant.sku;
                currentProduct.barcode = variant.barcode;
                currentProduct.variantBasedMessage = variant.variantBasedMessage;

                // Images change only when auto-loading is on and the variant has its own images.
                // The first one becomes the product image, and it is skipped if loading throws.
                if (autoLoadImages && variant.imagesArray.size() > 0)
                    try {
                        loadProductImages(variant.imagesArray);
                        currentProduct.setImageUrl(variant.imagesArray.get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            }
        }
    }


    private void onRefreshClick(View view) {
        submitBackInStockAlert();
    }



    /**
     * The list widget replaces the web view only when its response exists. With the custom list
     * disabled, the web view is hidden either way, and with no response nothing changes.
     */
    private void showProductDescriptionList() {
        try {
            if (!customDescriptionDisabled) {
                if (currentProduct.getProductDescriptionListResponse() != null) {
                    descriptionWidget = findViewById(IdRes.productDescriptionListWidget);
                    descriptionListParent = findViewById(IdRes.productDescriptionParent);
                    descriptionWidget.setData(currentProduct.getProductDescriptionListResponse(), customCss);
                    descriptionWidget.setVisibility(View.VISIBLE);
                    descriptionListParent.setVisibility(View.VISIBLE);
                    descriptionWebView.setVisibility(View.GONE);
                    descriptionContainer.setVisibility(View.GONE);
                    descriptionFrame.setVisibility(View.GONE);
                }
            } else {
                descriptionWebView.setVisibility(View.GONE);
                descriptionContainer.setVisibility(View.GONE);
                descriptionFrame.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void sendWebViewPositionMetrics() {
        try {
            JSONArray webViewPositionArray = new JSONArray();
            JSONObject WebViewPositionCount = new JSONObject();
            // Each position is appended as its own object in a fixed order.
            if (LowCodeStyler.aboveImageCarousel.length() > 0) {
                WebViewPositionCount.put("above_image_carousel", LowCodeStyler.aboveImageCarousel);
                webViewPositionArray.put(WebViewPositionCount);
            }
            JSONObject aboveProductDetails = new JSONObject();
            if (LowCodeStyler.aboveProductDetails.length() > 0) {
                aboveProductDetails.put("above_product_details", LowCodeStyler.aboveProductDetails);
                webViewPositionArray.put(aboveProductDetails);
            }
            JSONObject aboveVariants = new JSONObject();
            if (LowCodeStyler.aboveVariants.length() > 0) {
                aboveVariants.put("above_variants", LowCodeStyler.aboveVariants);
                webViewPositionArray.put(aboveVariants);
            }
            JSONObject aboveAddTocart = new JSONObject();
            if (LowCodeStyler.aboveAddToCart.length() > 0) {
                aboveAddTocart.put("above_add_to_cart", LowCodeStyler.aboveAddToCart);
                webViewPositionArray.put(aboveAddTocart);
            }
            JSONObject aboveProductDescription = new JSONObject();
            if (LowCodeStyler.aboveProductDescription.length() > 0) {
                aboveProductDescription.put("above_product_description", LowCodeStyler.aboveProductDescription);
                webViewPositionArray.put(aboveProductDescription);
            }
            JSONObject aboveRecentlyViewed = new JSONObject();
            if (LowCodeStyler.aboveRecentlyViewed.length() > 0) {
                aboveRecentlyViewed.put("above_recently_viewed", LowCodeStyler.aboveRecentlyViewed);
                webViewPositionArray.put(aboveRecentlyViewed);
            }
            JSONObject belowRecentlyViewed = new JSONObject();
            if (LowCodeStyler.belowRecentlyViewed.length() > 0) {
                belowRecentlyViewed.put("below_recently_viewed", LowCodeStyler.belowRecentlyViewed);
                webViewPositionArray.put(belowRecentlyViewed);
            }
            JSONObject aboveVariantsData = new JSONObject();
            // aboveVariantsExtra is reported under the same "above_variants" key, so the array can
            // hold two entries with that key.
            if (LowCodeStyler.aboveVariantsExtra.length() > 0) {
                aboveVariantsData.put("above_variants", LowCodeStyler.aboveVariantsExtra);
                webViewPositionArray.put(aboveVariantsData);
            }

            // The record is sent only when at least one position has content.
            if (webViewPositionArray.length() > 0) {
                JSONObject params = new JSONObject();
                params.put("screen", EventCategory.PRODUCT_DETAIL);
                params.put("webViewPosition", webViewPositionArray);
                MetricsLogger.reporter.record("customize", params, LogLevel.INFO, TrackerType.PERFORMANCE_METRICS, "session");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Lets nested classes reach the private image scroll method.
    static void callScrollToImage(ProductDetailsActivity activity, int position) {
        activity.scrollToImage(position);
    }


    private void validateAndAddToCart() {
        // Shopify resolves the chosen variant only when options exist and
        // hideVariantThatDoesNotExist is off. Null options clear the option string and title.
        if (AppConstants.STORE_PLATFORM.equals("Shopify")) {
            if (currentProduct.getOptions() != null) {
                if (currentProduct.getOptions().size() > 0 && !StoreSettings.hideVariantThatDoesNotExist) {
                    resolveSelectedVariant();
                }
            } else {
                currentProduct.setOptionString("");
                currentProduct.setOptionTitle("");
            }
        } else if (!AppConstants.STORE_PLATFORM.equals("KartRocket") && !AppConstants.STORE_PLATFORM.equals("Opencart")) {
            // On WooCommerce, cartJson must be non-null here, and its extra values are copied only
            // when it has entries.
            if (AppConstants.STORE_PLATFORM.equals("WooCommerce") && cartJson.length() > 0) {
                currentProduct.extra_values = cartJson.toString();
            }
        } else {
            // KartRocket and Opencart build the option string here; other platforms leave it
            // untouched.
            currentProduct.setOptionString(buildOptionString());
        }
        updateCartMode(isBuyNow);
        prepareCartItem();
        // The check runs after prepareCartItem so it sees the final quantity. With a limit of 5, a
        // quantity of 6 shows the dialog and returns before anything is added and before
        // onAddToCartComplete.
        if (StoreSettings.restrictQuantityBasedOnSku && StoreSettings.restrictedQuantity > 0
                && currentProduct.getQuantity().intValue() > StoreSettings.restrictedQuantity) {
            showQuantityRestrictionDialog();
            return;
        }
        if (hasBaseImage) {
            addToCartWithImage(bitmapToBytes(bitmap), imageExtension);
        } else {
            addToCart();
        }
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("Name", currentProduct.getName());
            eventData.put("App Name", AppConstants.APP_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onAddToCartComplete();
    }


    private void refreshCartState() {
        refreshCartCount();
        updateBottomBar();
    }

    private static void ignoreClick(View ignored) {
    }


    /**
     * Renders the dispatch time as HTML in the accent color. An empty value hides the line.
     * getDispatchTime() must not return null, because length() is called on it.
     */
    private void updateDispatchText() {
        String dispatchInfo = currentProduct.getDispatchTime();
        if (dispatchInfo.length() > 0) {
            dispatchText.setVisibility(View.VISIBLE);
            dispatchText.setTextColor(Color.parseColor(AppConstants.ACCENT_COLOR));
            dispatchText.setText(Html.fromHtml(dispatchInfo));
        } else dispatchText.setVisibility(View.GONE);
    }


    static void callUpdateStickyBarVisibility(ProductDetailsActivity activity) {
        activity.updateStickyBarVisibility();
    }


    static void callCheckCustomWebviewOption(ProductDetailsActivity activity) {
        activity.checkCustomWebviewOption();
    }


    static void callHideWriteReview(ProductDetailsActivity activity) {
        activity.hideWriteReview();
    }


    static void callUpdatePrices(ProductDetailsActivity activity) {
        activity.updatePrices();
    }


    /**
     * The order of steps matters here. The struck MRP and discount are set up first. The
     * membership price may then restyle the same views. Last, the discount-in-all-pages setting
     * decides the final selling and MRP display.
     */
    private void updatePrices() {
        // On these platforms the price is recalculated before the retail and selling values are
        // read below.
        if (AppConstants.STORE_PLATFORM.equals("KartRocket") || AppConstants.STORE_PLATFORM.equals("Opencart")) {
            recalculatePrice();
        }

        Float retail = currentProduct.getRetailPrice();
        Float selling = currentProduct.getSellingPrice();

        // The MRP and discount appear only when the retail price is nonzero and not below the
        // selling price. In every other case both views are hidden.
        if (retail != selling && retail != 0f && !(retail < selling)) {
            DecimalFormat df = new DecimalFormat("#");
            df.setRoundingMode(RoundingMode.CEILING);
            mrpText.setVisibility(View.VISIBLE);
            if (hideDiscount) discountText2.setVisibility(View.GONE);
            else discountText2.setVisibility(View.VISIBLE);
            // While isLoading is set, the MRP goes through formatMrp and gets its label. Otherwise
            // only the plain formatted price is shown.
            if (isLoading) {
                mrpText.setText(PriceFormatter.formatMrp(PriceFormatter.formatPrice(retail)));
                prefixText.setText(getString(StringRes.mrp));
                prefixText.setVisibility(View.VISIBLE);
            } else {
                mrpText.setText(PriceFormatter.formatPrice(retail));
            }
            sellingPriceText.setText(PriceFormatter.formatPrice(selling));
            // Discount as a percentage of retail. For example, retail 1000 and selling 750 give
            // (250 / 1000) * 100 = 25.
            float discount = ((retail - selling) / retail) * 100;

            if (com.qualaro.model.AppConfig.showDiscountValue) {
                AppUtils.instance.showSavingsText(retail, selling, discountText2);
            } else if (discount > 0.0) {
                discountText2.setText(PriceFormatter.formatDiscount(discount));
            } else {
                mrpText.setVisibility(View.GONE);
                discountText2.setVisibility(View.GONE);
            }
        } else {
            mrpText.setVisibility(View.GONE);
            discountText2.setVisibility(View.GONE);
        }
        // Runs after the base price views are set, so the membership price can override what was
        // shown above.
        AppUtils.instance.updateMembershipPrice(currentProduct.getSellingPrice(), badgeText, mainImageView, membershipLayout, false, currentProduct.metaField, mrpText, discountText2);

        // When showDiscountInAllPages is on, applyPriceDisplay gets the MRP, selling and discount
        // views together and has the last say on all three.
        if (!com.qualaro.model.AppConfig.showDiscountInAllPages) {
            sellingPriceText.setText(PriceFormatter.formatPrice(selling));
        } else {
            AppUtils.instance.applyPriceDisplay(mrpText, sellingPriceText, discountText2, retail, selling);
        }
    }


    /**
     * selectedVariantKey holds the pincode here and must not be null. When it is empty, the entry
     * form is shown. Otherwise the saved value is displayed and a check starts in the background.
     */
    private void initPincodeSection() {
        pincodeInputLayout = findViewById(IdRes.pincode_input_layout);
        galleryContainer = findViewById(IdRes.new_pincode_layout);
        contentContainer = findViewById(IdRes.existing_pincode_layout);
        commentInput = findViewById(IdRes.pincode_edittext);
        errorText = findViewById(IdRes.pincode_textview);
        TextView changePincodeView = findViewById(IdRes.change_pincode_textview);
        Button checkButton = findViewById(IdRes.check_button);
        if (selectedVariantKey.length() == 0) {
            galleryContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
        } else {
            errorText.setText(selectedVariantKey);
            // The check runs off the main thread. Its result is applied in
            // ProductLoadTask.onPostExecute.
            new ProductLoadTask().execute();
            galleryContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        }
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView ignored, int actionId, KeyEvent ignoredEvent) {
                // Only the Done action is handled. Other actions return false so the default
                // editor behaviour still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                    galleryContainer.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    errorText.setText(commentInput.getText().toString());
                    // The pincode is stored and saved before updateVariantPrices runs, so the
                    // price refresh uses the new value.
                    selectedVariantKey = commentInput.getText().toString();
                    ViewUtils.savePincode(ProductDetailsActivity.this, selectedVariantKey);
                    updateVariantPrices(ProductDetailsActivity.this);
                    return true;
                }
                return false;
            }

        });
        checkButton.setOnClickListener(v -> onReviewSubmit(v));
        changePincodeView.setOnClickListener(v -> clearSelectedVariant(v));
    }


    private void onRefreshClick2(View ignored) {
        handleCartAction();
    }


    private void hideWriteReview() {
        try {
            if (!com.qualaro.model.AppConfig.showWriteReview) {
                writeReviewText.setVisibility(View.GONE);
                writeReviewButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * target must sit in a RelativeLayout. Its layout params are cast to
     * RelativeLayout.LayoutParams, and only JSONException is caught.
     */
    private void applyLayoutStyle(View target, String blockJson) {
        try {
            JSONObject layoutData = new JSONObject(blockJson);
            if (layoutData.has("align")) {
                // The existing corner rules are removed first so the new corner does not combine
                // with an old one. An unknown align value leaves no corner rule, which places the
                // view at the top-start.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                switch (layoutData.optString("align")) {
                    case "TOP_LEFT":
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_START);
                        break;
                    case "TOP_RIGHT":
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        break;
                    case "BOTTOM_LEFT":
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_START);
                        break;
                    case "BOTTOM_RIGHT":
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        break;
                }
                target.setLayoutParams(params);
            }
            if (layoutData.has("hide")) {
                // Only a present "hide" key changes visibility. true gives GONE and anything else
                // gives VISIBLE.
                target.setVisibility(layoutData.optBoolean("hide") ? View.GONE : View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Enables or disables every add-to-cart surface together. Disabled ones are dimmed to half
     * opacity.
     */
    private void setAddToCartEnabled(Boolean enabled) {
        buyButtonLayout.setEnabled(enabled);
        addToCartButton2.setEnabled(enabled);
        bottomBar.setEnabled(enabled);
        bottomLayout.setEnabled(enabled);
        float alpha = (enabled) ? 1f : 0.5f;
        buyButtonLayout.setAlpha(alpha);
        addToCartButton2.setAlpha(alpha);
        bottomBar.setAlpha(alpha);
        bottomLayout.setAlpha(alpha);
        addCartText.setAlpha(alpha);
        addCartSecondaryText.setAlpha(alpha);
        addToCartIcon.setAlpha(alpha);
    }


    /**
     * styleJson only picks the key set. "addToCartTextStyle" uses the add-to-cart keys, and any
     * other value uses the out-of-stock keys. optionsJson must not be null, since isEmpty() is
     * called on it.
     */
    private void applyButtonStyle(String styleJson) {
        try {
            if (!optionsJson.isEmpty()) {
                JSONObject data = new JSONObject(optionsJson);
                if (styleJson.equals("addToCartTextStyle")) {
                    if (data.has("addToCartTextStyle")) {
                        lowCodeStyler.applyTextStyle(addCartText, data.getString("addToCartTextStyle"), "addToCartTextStyle", this);
                        lowCodeStyler.applyTextStyle(addCartSecondaryText, data.getString("addToCartTextStyle"), "addToCartTextStyle", this);
                    }
                    if (data.has("hideAddToCart")) {
                        setContentHidden(data.getBoolean("hideAddToCart"));
                    }
                    if (data.has("enableAddToCart")) {
                        setAddToCartEnabled(data.getBoolean("enableAddToCart"));
                    }
                } else {
                    if (data.has("outOfStockTextStyle")) {
                        lowCodeStyler.applyTextStyle(addCartText, data.getString("outOfStockTextStyle"), "outOfStockTextStyle", this);
                        lowCodeStyler.applyTextStyle(addCartSecondaryText, data.getString("outOfStockTextStyle"), "outOfStockTextStyle", this);
                    }
                    if (data.has("hideOutOfStock")) {
                        setContentHidden(data.getBoolean("hideOutOfStock"));
                    }
                    if (data.has("enableOutOfStock")) {
                        setAddToCartEnabled(data.getBoolean("enableOutOfStock"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The checkout providers are tried in a fixed order: ShopFlo, the one-click URL, GoKwik, then
     * Razorpay. Only the first enabled one runs. If none is enabled, nothing happens. Any
     * exception is printed and dropped.
     */
    private void startCheckout() {
        try {
            if (com.qualaro.model.AppConfig.shopFloEnabled) {
                showProgressDialog();
                Order newOrder = new Order();
                List<Product> items = new ArrayList<>();
                items.add(currentProduct);
                newOrder.setOrderedItems(items);
                // The unit price is copied from the selling price before the order is sent.
                currentProduct.original_unit_price = currentProduct.sellingPrice;
                // A quantity of 0 or 1 counts as 1. For example, a selling price of 499 and
                // quantity 3 give a total of 1497.
                newOrder.setTotalPrice(currentProduct.sellingPrice * ((currentProduct.quantity > 1) ? currentProduct.quantity : 1));
                // The default address is attached only when a user and a default address exist. In
                // that case the order is also flagged storePickup.
                if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().defaultAddress != null) {
                    newOrder.storePickup = true;
                    newOrder.setShippingAddress(UserSession.getCurrentUser().defaultAddress);
                }
                checkoutService.startShopFloCheckout(newOrder, true, new CheckoutCallback() {

                    @Override
                    public void onSuccess(@NonNull CheckoutResponse response) {
                        // The view is refreshed on success and on error alike.
                        ProductDetailsActivity.refreshView(ProductDetailsActivity.this);
                        // The browser opens only when the status is "success" and the URL is
                        // non-empty. Otherwise the server message is shown if there is one.
                        if (response.getStatus().equals("success") && !response.getCheckoutUrl().isEmpty()) {
                            Intent checkout = new Intent(ProductDetailsActivity.this, BrowserActivity.class);
                            checkout.putExtra("url", response.getCheckoutUrl());
                            checkout.putExtra("screenName", LanguageUtils.getTextOrDefault(ClientSession.companion.getPaymentMethodTitle(), getResources().getString(StringRes.payment_method_title)));
                            checkout.putExtra("screen", "Checkout");
                            checkout.putExtra("isOcc", true);
                            checkout.putExtra("isFromPdp", true);
                            startActivity(checkout);
                        } else if (!response.getMessage().isEmpty()) {
                            Toast.makeText(appContext, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable error) {
                        ProductDetailsActivity.refreshView(ProductDetailsActivity.this);
                        Toast.makeText(appContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (com.qualaro.model.AppConfig.oneClickCheckoutEnabled && com.qualaro.model.AppConfig.addonConfigJson != null && com.qualaro.model.AppConfig.addonConfigJson.has("occ_config")) {
                String url = com.qualaro.model.AppConfig.addonConfigJson.getJSONObject("occ_config").optString("url", AppConstants.EMPTY_STRING);
                // Fills the {{variantId}} and {{handle}} placeholders in the configured URL. If
                // the URL is empty, no screen is opened.
                url = url.replace("{{variantId}}", ViewUtils.getVariantId(currentProduct.optionString)).replace("{{handle}}", currentProduct.handle);
                if (!url.isEmpty()) {
                    Intent in = new Intent(this, BrowserActivity.class);
                    in.putExtra("hide_toolbar", true);
                    in.putExtra("screenName", LanguageUtils.getTextOrDefault(AppPreferences.companion.getCheckoutButtonTitle(), this.getResources().getString(StringRes.checkout_button_title)));
                    in.putExtra("url", url);
                    in.putExtra("isFromPdp", true);
                    in.putExtra("handle_deeplink_first_time", false);
                    // Quantity and option string travel to the browser screen as a JSON string
                    // extra.
                    JSONObject consignmentJson = new JSONObject();
                    consignmentJson.put("quantity", currentProduct.quantity);
                    consignmentJson.put("optionString", currentProduct.optionString);
                    in.putExtra("product_data", consignmentJson.toString());
                    startActivity(in);
                }
            } else if (com.qualaro.model.AppConfig.gokwikCheckoutEnabled) {
                AppUtils.instance.sendOneClickCheckout(appContext, currentProduct, true);
            } else if (com.qualaro.model.AppConfig.razorpayEnabled) {
                showProgressDialog();
                Order newOrder = new Order();
                List<Product> items = new ArrayList<>();
                items.add(currentProduct);
                newOrder.setOrderedItems(items);
                newOrder.setTotalPrice(currentProduct.sellingPrice * ((currentProduct.quantity > 1) ? currentProduct.quantity : 1));
                if (UserSession.getCurrentUser() != null && UserSession.getCurrentUser().defaultAddress != null) {
                    newOrder.storePickup = true;
                    newOrder.setShippingAddress(UserSession.getCurrentUser().defaultAddress);
                }
                // The created cart's checkout is written into the current order.
                com.qualaro.model.AppConfig.setCurrentOrder(newOrder);
                CheckoutManager.companion.createOrder(false, newOrder, true, true, false, "", deliveryPromiseHelper, new ApiCallback<Order>() {
                    @Override
                    public void onFailure(String message) {
                        // The pending checkout is cleared on failure and on success.
                        MyApplicationKt.companion.setPendingCheckout(null);
                        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                        ProductDetailsActivity.refreshView(ProductDetailsActivity.this);
                    }

                    @Override
                    public void onSuccess(Order order) {
                        MyApplicationKt.companion.setPendingCheckout(null);
                        Order currentOrder = order;
                        com.qualaro.model.AppConfig.setCurrentOrder(currentOrder);
                        // Without a checkout ID, no HTML checkout is requested.
                        if (!currentOrder.checkoutID.isEmpty()) {
                            checkoutService.startRazorpayCheckout(currentOrder, true, new HtmlCheckoutCallback() {

                                @Override
                                public void onSuccess(@NonNull HtmlResponse response) {
                                    ProductDetailsActivity.refreshView(ProductDetailsActivity.this);
                                    Intent in = new Intent(ProductDetailsActivity.this, BrowserActivity.class);
                                    in.putExtra("hide_toolbar", true);
                                    in.putExtra("isFromPdp", true);
                                    in.putExtra("screen", "Checkout");
                                    in.putExtra("value", response.getHtmlContent());
                                    startActivity(in);
                                }

                                // On error the view is only refreshed. No message is shown.
                                @Override
                                public void onError(@NonNull Throwable error) {
                                    ProductDetailsActivity.refreshView(ProductDetailsActivity.this);

                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The view changes are posted with runOnUiThread, so this method may be called off the main
     * thread. An invalid color adds ERROR_1016 for targetKey to the returned array. The array is
     * empty when every value is valid or when the JSON fails to parse.
     */
    private JsonArray applyVariantStyles(View target, String blockJson, String targetKey) {
        JsonArray errorDataForVariant = new JsonArray();
        try {
            JSONObject payload = new JSONObject(blockJson);
            if (payload.has("color")) {
                if (lowCodeStyler.isValidColor(payload.optString("color"))) {
                    runOnUiThread(() -> applyColorOption(payload));
                } else {
                    LowCodeError error = LowCodeError.ERROR_1016;
                    errorDataForVariant.add(lowCodeStyler.buildError(error.getCode(), error.getMessage(), targetKey));
                }
            }
            if (payload.has("hide")) {
                runOnUiThread(() -> applyHideFlag(target, payload));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorDataForVariant;
    }


    private static void ignoreTap(View ignored) {

    }


    private void onRetryClick(View ignored) {
        handleCartAction();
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
        action(bottomBar);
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
                if (json.has("bgColor") && lowCodeStyler.isValidColor(json.getString("bgColor"))) {
                    quantityCard.setCardBackgroundColor(Color.parseColor(json.getString("bgColor")));
                    addToCartCard.setCardBackgroundColor(Color.parseColor(json.getString("bgColor")));
                    if (hasButtonBackground) {
                        buyNowButton.setBackgroundColor(Color.parseColor(json.getString("bgColor")));
                    }
                    // Tells setupQuantityControls not to repaint these views with the default
                    // color.
                    hasCustomColors = true;
                }
                if (json.has("plusMinusIconColor") && lowCodeStyler.isValidColor(json.getString("plusMinusIconColor"))) {
                    minusIcon.setColorFilter(Color.parseColor(json.getString("plusMinusIconColor")), PorterDuff.Mode.SRC_IN);
                    plusIcon.setColorFilter(Color.parseColor(json.getString("plusMinusIconColor")), PorterDuff.Mode.SRC_IN);
                }
                if (json.has("radius") && !json.getString("radius").isEmpty()) {
                    quantityCard.setRadius(Float.parseFloat(json.getString("radius")));
                    addToCartCard.setRadius(Float.parseFloat(json.getString("radius")));
                }
                if (json.has("textStyle")) {
                    lowCodeStyler.applyTextStyle(cartButtonText, json.getString("textStyle"), "", this);
                    lowCodeStyler.applyTextStyle(quantityText, json.getString("textStyle"), "", this);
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
            EngineeringMetrics.INSTANCE.startTrace(EventCategory.PRODUCT_DETAIL, EventAction.PRODUCT_DETAIL.getValue() + EventParams.RESPONSE_TIME.getValue());
            // The instant path is used only when scripts are inactive and loadInstantPdp is on. If
            // the extra yields no product (a push or a link), it is fetched as with the setting off.
            if (!AppConfig.isQualaroScriptsActive && AppConfig.loadInstantPdp) {
                // Show the product passed with the intent right away instead of fetching it
                String productObject = getIntent().getStringExtra("productObject");
                Product product = new Gson().fromJson(productObject, Product.class);
                if (product != null) {
                    currentProduct = product;
                    isProductFound = Boolean.TRUE;
                    displayProductDetails();
                } else {
                    fetchProductDetails();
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
        action(bottomLayout);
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
            quadPayLayout.setVisibility(View.GONE);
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
                thumbnailAdapter = new IndicatorAdapter(this);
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
                optionAdapter = new ImagePagerAdapter(this, currentProduct, images, widgetsJson);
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
                // productImageHeight keeps its -1 default until set. Only a positive value overrides the
                // pager height, truncated to whole pixels.
                if (ProductDetailsActivity.productImageHeight > 0) {
                    ViewGroup.LayoutParams layoutParams = imagePager.getLayoutParams();
                    layoutParams.height = (int) ProductDetailsActivity.productImageHeight;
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
                        // Appends the stored entries that the fetch did not return after the
                        // fetched list. Products of no reservation are equal when their product ids are.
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
     * Wraps each image URL in a ProductImage and binds the thumbnail strip and the detail pager.
     * Any exception is printed and the adapters are left as they were.
     */
    private void loadProductImages(List<String> images) {
        try {
            List<Product.ProductImage> productImages = new ArrayList<>();
            if (AppConstants.STORE_PLATFORM.equals("KartRocket")) {
                // KartRocket S3 images are served through the resizing endpoint
                for (int i = 0; i < images.size(); i++) {
                    String imgUrl=images.get(i);
                    int startIndex = imgUrl.indexOf("kartrocket-mtp.s3.amazonaws.com");
                    if(startIndex>-1){
                        try {
                            productImages.add(new Product.ProductImage("http://img.kartrocket.co/image/fetch/w_512/http://" + URLDecoder.decode(imgUrl.substring(startIndex), "UTF-8")));
                        } catch (UnsupportedEncodingException e) {
                            // If decoding fails, the original URL is kept unchanged rather than
                            // dropping the image.
                            productImages.add(new Product.ProductImage(imgUrl));
                        }
                    }else {
                        productImages.add(new Product.ProductImage(imgUrl));
                    }
                }
            } else {
                for (String url : images) {
                    productImages.add(new Product.ProductImage(url));
                }
            }

            imageRecycler.setVisibility(View.VISIBLE);
            // A single image is usually a variant image. The code looks for it among the product's
            // images so the pager can jump to that position.
            if (productImages.size() == 1) {
                int posImage = currentProduct.findImagePosition((productImages.get(0)).url);
                // With viaEnabled, a single image hides the thumbnail strip entirely.
                if(AppConfig.viaEnabled) {
                    imageRecycler.setVisibility(View.GONE);

                } else if (posImage != -1) {
                    thumbnailAdapter.setSelectedPosition(posImage);
                    // false jumps without animation. Before the first full load (isLoaded false)
                    // the method returns here, so the adapters are not rebuilt.
                    imagePager.setCurrentItem(posImage, false);
                    imageRecycler.setVisibility(View.VISIBLE);
                    if(!isLoaded) {
                        return;
                    }
                }
            }
            thumbnailAdapter.configure(productImages.size(), 
                defaultOptionShape
            );
            // Every rebuild resets the highlighted thumbnail to the first image, matching the new
            // pager adapter.
            thumbnailAdapter.setSelectedPosition(0);
            imageRecycler.setAdapter(thumbnailAdapter);
            optionAdapter = new ImagePagerAdapter(this, currentProduct, productImages, widgetsJson);
            imagePager.setAdapter(optionAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static void hideLoadingView(ProductDetailsActivity a) {
        a.hideLoadingShimmer();
    }


    private void onAddToCartClicked(View v) {
        if (isContactForPrice()) {
            showDynamicFormDialog();
        }
    }


    /**
     * Syncs the quantity field with the cart and with stock, then installs the input handlers.
     * Errors are printed and the field is left as far as it got.
     */
    private void updateQuantityField() {
        try {
            Integer quantityFromCart = CartRepository.getCartQuantity(currentProduct, cartHelper);
            if (CartRepository.isInCart(currentProduct, cartHelper)) {

                // A product that is in the cart but reports zero or fewer units is shown as 1, and
                // the product quantity follows the field.
                if (quantityFromCart <= 0) {
                    qty_edit_text.setText(String.valueOf(1));
                    currentProduct.setQuantity(Integer.parseInt(qty_edit_text.getText().toString()));
                } else {
                    qty_edit_text.setText(quantityFromCart.toString());
                }

                // The keyboard is hidden only when some view holds focus, because it needs that
                // view's window token.
                View view = this.getCurrentFocus();
                if (view != null) {
                    qty_edit_text.setCursorVisible(false);
                    InputMethodManager imm = (InputMethodManager)
                            this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                qty_edit_text.setEnabled(true);
            } else {
                qty_edit_text.setEnabled(true);
                View view = this.getCurrentFocus();
                if (view != null) {
                    qty_edit_text.setCursorVisible(false);
                    InputMethodManager imm = (InputMethodManager)
                            this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            // Quantities above 1 are clamped to the range 1 to available stock. For example, with
            // 5 in stock a field value of 8 becomes 5. Discount tiers are then recomputed for the
            // result.
            if (currentProduct.getQuantity() > 1) {
                Integer qty = Integer.parseInt(qty_edit_text
                        .getText().toString());
                if (qty > currentProduct.getAvailableQuantity()) {
                    qty_edit_text.setText(String.format(currentProduct.getAvailableQuantity().toString()));
                    currentProduct.setQuantity(Integer.parseInt(qty_edit_text
                            .getText().toString()));
                } else if (qty < 1) {
                    qty_edit_text.setText("1");
                    currentProduct.setQuantity(1);
                } else {
                    currentProduct.setQuantity(qty);
                }
                applyDiscountTiers();
            }
            // Input handlers are attached only while stock is positive, so an out-of-stock product
            // keeps whatever the field already shows.
            if (currentProduct.getAvailableQuantity() > 0) {
                qty_edit_text.setSelectAllOnFocus(true);
                qty_edit_text.setOnClickListener(this::focusQuantityInput);
                qty_edit_text
                        .setOnEditorActionListener(this::onEditorAction2);
                qty_edit_text
                        .addTextChangedListener(new TextWatcher() {

                            // Clamps the typed quantity to stock and cart limits
                            private void applyTypedQuantity() {
                                try {
                                    qty_edit_text.setCursorVisible(true);
                                    if (qty_edit_text
                                            .getText().length() > 0) {
                                        Integer qty = Integer.parseInt(qty_edit_text
                                                .getText().toString());
                                        // With no stock, the watcher removes itself before
                                        // setText("1"). Otherwise that setText would re-enter this
                                        // method. The field is then disabled and quantity is fixed
                                        // at 1.
                                        if (currentProduct.getAvailableQuantity() <= 0) {
                                            qty_edit_text
                                                    .removeTextChangedListener(this);
                                            qty_edit_text.setText("1");
                                            qty_edit_text.setEnabled(false);
                                            currentProduct.setQuantity(1);
                                        } else if (qty > currentProduct.getAvailableQuantity()) {
                                            // setText re-triggers afterTextChanged. The second
                                            // pass sees an in-range value and falls through to
                                            // setQuantity, so the calls settle.
                                            qty_edit_text.setText(currentProduct.getAvailableQuantity().toString());
                                            currentProduct.setQuantity(Integer.parseInt(qty_edit_text
                                                    .getText().toString()));
                                        } else if (qty < 1) {
                                            qty_edit_text.setText("1");
                                            currentProduct.setQuantity(1);
                                        } else if (AppConfig.restrictCartLimitEnabled) {

                                            if (AppConfig.restricted_cart_limit < qty) {
                                                qty_edit_text.setText(AppConfig.restricted_cart_limit + "");
                                                currentProduct.setQuantity(AppConfig.restricted_cart_limit);
                                            } else {
                                                currentProduct.setQuantity(qty);
                                            }
                                        } else {
                                            currentProduct.setQuantity(qty);
                                        }
                                        CartDbHelper cartDbHelper = new CartDbHelper(appContext);
                                        
                                        if (currentProduct != null
                                                && CartRepository.isQuantityTracked(currentProduct)) {
                                            // isDeliverable becomes false when the typed quantity
                                            // equals what is already in the cart, i.e. there is
                                            // nothing new to add. The buy button is refreshed to
                                            // match.
                                            isDeliverable = !(
                                                    Integer.valueOf(CartRepository.getCartQuantity(currentProduct, cartDbHelper))
                                                            .equals(currentProduct.getQuantity()));
                                            // The button's refresh resets the quantity (to the
                                            // cart's, or to 0 when the product is not in the
                                            // cart), so the typed quantity is set back after it.
                                            Integer typedQuantity = currentProduct.getQuantity();
                                            updateBuyButtonState();
                                            currentProduct.setQuantity(typedQuantity);
                                        }
                                        ProductDetailsActivity.updateStockStatus(ProductDetailsActivity.this);
                                    } else {
                                        // An empty field sets quantity to null rather than 0, so
                                        // readers of getQuantity must handle null.
                                        currentProduct.setQuantity(null);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            @SuppressLint("SetTextI18n")
                            public void afterTextChanged(Editable s) {
                                try {
                                    // Parsing and clamping are done on the UI thread because they
                                    // call setText on the field.
                                    runOnUiThread(() -> applyTypedQuantity());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }
                        });
            }
            // The sticky button mirrors the quantity and stock state, so it is refreshed only
            // after the field has been settled.
            if (hasStickyButton) {
                updateStickyButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    
    static void refreshView(ProductDetailsActivity a) {
        a.dismissLoadingDialog();
    }



    // Option entries are joined with the "^,^" separator
    private String buildOptionsJson() {
        // With no options, both the option title and the returned string are empty.
        if (currentProduct.getOptions().size() == 0) {
            currentProduct.setOptionTitle("");
            return "";
        }
        // Entries use the three-character separator "^,^". Each partial result strips the trailing
        // separator with length - 3. For example, "\"1\":\"9\"^,^" becomes "\"1\":\"9\"".
        StringBuilder sb = new StringBuilder();
        // The separately tracked selectedOption is written first. It reaches the result only if
        // some option in the loop below also sets options.
        if (selectedOption != null && selectedOption.getSelectedOptionValue() != null)
            sb.append(String
                    .format("\"%s\":\"%s\"^,^",
                            selectedOption.getProductOptionId(),
                            selectedOption.getSelectedOptionValue()
                                    .getProductOptionValueId()));

        String title = "";
        String options = "";
        
        // options is reassigned from the whole builder on each selected option, so it ends up
        // holding every entry up to the last one that had a selection.
        for (ProductOption option : currentProduct.getOptions()) {
            if (option.getOptionType().equals(ProductOption.OptionType.CHECK_BOX)
                    && option.getSelectedOptionValues() != null) {
                // Check boxes with an empty selection are skipped entirely and add nothing to the
                // builder.
                if (option.getSelectedOptionValues().size() == 0)
                    continue;
                sb.append(String.format("\"%s\":[", option.getProductOptionId()));
                for (OptionValue optionValue : option
                        .getSelectedOptionValues())
                    sb.append(String
                            .format("\"%s\"^,^", optionValue.getProductOptionValueId()));
                String tmp = sb.substring(0, sb.length() - 3).trim();
                // A check-box entry ends with "]" after its last separator is removed, e.g.
                // "\"2\":[\"5\"^,^\"6\"^,^" becomes "\"2\":[\"5\"^,^\"6\"]".
                options = tmp + "]";
            } else {
                if (option.getSelectedOptionValue() != null) {
                    // Only single-value options contribute to the title. Two selections give
                    // "Size: M^,^Color: Red" once the trailing separator is cut.
                    title += option.getName() + ": " + option.getSelectedOptionValue().getName() + "^,^";
                    sb.append(String.format("\"%s\":\"%s\"^,^",
                            option.getProductOptionId(),
                            option.getSelectedOptionValue()
                                    .getProductOptionValueId()));
                    String tmp = sb.substring(0, sb.length() - 3).trim();
                    options = tmp;
                }
            }
        }

        if (title.length() > 0)
            currentProduct.setOptionTitle(title.substring(0, title.length() - 3).trim());
        else
            currentProduct.setOptionTitle("");

        return options;
    }


    // No-op click handler
    private static void consumeClick(View view) {}


    /**
     * Shows the rating immediately when the product already carries one. Otherwise it fetches
     * reviews and updates the rating views from the response. Does nothing while product reviews
     * are disabled.
     */
    private void loadReviews() {
        try {
            if(!AppConfig.productReviewsEnabled)
                return;

            if (currentProduct.getAverageRating() > 0) {
                ratingBar.setScore(currentProduct.getAverageRating());
                ratingBar.setVisibility(View.VISIBLE);
                ratingLayout.setVisibility(View.VISIBLE);
                restorePendingState();
            } else {
                ratingBar.setVisibility(View.GONE);
                ratingLayout.setVisibility(View.GONE);
                // No request is made for an empty product id. The rating views then stay hidden.
                if (!currentProduct.getProductID().isEmpty()) {
                    ApiClient.fetchReviews(currentProduct.getProductID(), new ApiCallback<Product>() {
                        private void navigateToReviews(View view) {
                            ReviewFragmentKt.selectedProduct = currentProduct;
                            Intent intent = new Intent(ProductDetailsActivity.this,
                                    ReviewActivityKt.class);
                            startActivity(intent);
                            AppUtils.instance.animateTransition(ProductDetailsActivity.this);
                        }

                        @Override
                        public void onError(String message) {

                            // On a failed fetch the page is still reloaded, so it does not stay in
                            // a loading state.
                            ProductDetailsActivity.reloadProductPage(ProductDetailsActivity.this);
                            
                            ProductDetailsActivity.reloadProductInfo(ProductDetailsActivity.this);
                        }

                        @Override
                        public void onSuccess(Product data) {
                            try {
                                // The activity may have moved on to no product by the time the
                                // response arrives, so a null currentProduct skips all updates.
                                if (currentProduct != null) {
                                    // An empty review list from the server does not overwrite
                                    // reviews already held. Count and average are always taken
                                    // from the response.
                                    if (data.getReviews() != null && data.getReviews().size() > 0) {
                                        currentProduct.setReviews(data.getReviews());
                                    }
                                    currentProduct.setReviewCount(data.getReviewCount());
                                    currentProduct.setAverageRating(data.getAverageRating());
                                    if (currentProduct.getAverageRating() > 0) {
                                        ratingBar.setScore(currentProduct.getAverageRating());
                                        ratingBar.setVisibility(View.VISIBLE);
                                        ratingLayout.setVisibility(View.VISIBLE);
                                        // countTemplate is the placeholder inside reviewCountLabel
                                        // and is replaced with the review count. The label is
                                        // stored back, so later calls see the substituted text.
                                        reviewCountLabel = reviewCountLabel.replace(
                                                countTemplate, currentProduct.getReviewCount().toString());
                                        reviewCountText.setText(" (" + reviewCountLabel + ") ");
                                        ratingBar.setOnClickListener(this::navigateToReviews);
                                        ProductDetailsActivity.refreshReviewVisibility(ProductDetailsActivity.this);
                                    } else {
                                        writeReviewButton.setVisibility(View.VISIBLE);
                                        ProductDetailsActivity.refreshReviewVisibility(ProductDetailsActivity.this);
                                    }
                                    ProductDetailsActivity.reloadProductInfo(ProductDetailsActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            writeReviewButton.setOnClickListener(this::onRatingsClicked);
            writeReviewText.setOnClickListener(this::onReviewsClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static void showOptionDetails(ProductDetailsActivity a, String x, String y, String text, String binding) {
        a.showFormDialog(x, y, text, binding);
    }


    /**
     * Starts a response-time trace under the product-detail key. The same key string is used to
     * stop it, and it is stopped only on success.
     */
    private void fetchProduct(String productId) {
        try {
            EngineeringMetrics.instance.startTrace(EventCategory.PRODUCT_DETAIL,
                    EventAction.PRODUCT_DETAIL.getKey() + EventParams.RESPONSE_TIME.getKey());
            ApiClient.fetchProduct("productID", productId, new ApiCallback<Product>() {
                        @Override
                        public void onError(String message) {
                            isProductFound = false;
                            ProductDetailsActivity.hideLoadingView(ProductDetailsActivity.this);
                            AlertDialogHelper dialogHelper = new AlertDialogHelper();
                            dialogHelper.show(ProductDetailsActivity.this, getResources().getString(StringRes.popup_title_message),
                                    getResources().getString(StringRes.product_not_found_message), true);
                            addToCartLayout2.setVisibility(View.GONE);
                            // The not-found event is logged only when the page was opened with a
                            // non-empty push source.
                            if (!AppConstants.PUSH_SOURCE.isEmpty()) {
                                EventLogger.logEvent("PRODUCT_VIEWED", message);
                            }
                            dialogHelper.setOnCloseListener(new DialogCloseListener(
                                    ProductDetailsActivity.this));
                            dialogHelper
                                    .setListener(new AlertDialogHelper.AlertDialogListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            finish();
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    });
                        }

                        @Override
                        public void onSuccess(Product parsed) {
                            EngineeringMetrics.instance.stopTrace(
                                    EventCategory.PRODUCT_DETAIL,
                                    EventAction.PRODUCT_DETAIL.getKey()
                                            + EventParams.RESPONSE_TIME.getKey());
                            if (parsed != null) {
                                isProductFound = false;
                                // The parsed product replaces the shared static currentProduct
                                // before the intent data is applied, because loadProductFromIntent
                                // works on it.
                                currentProduct = parsed;
                                ProductDetailsActivity.loadProductFromIntent(ProductDetailsActivity.this);
                                // An unavailable product still loads, but shows the localized
                                // availability text and ends the processing state.
                                if (!currentProduct.getProductAvailable()) {
                                    title.setVisibility(View.VISIBLE);
                                    title.setText(LanguageUtils.getLocalizedString(Localization.instance.getStrings(), getString(StringRes.product_available_info_text)));
                                    ProductDetailsActivity.setProcessing(ProductDetailsActivity.this, false);
                                }

                            } else {
                                ProductDetailsActivity.refreshReviews(ProductDetailsActivity.this);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    
    /**
     * Toggles the options list. The icon shows "add" while the list is collapsed and "remove"
     * while it is expanded.
     */
    private void toggleOptionsList(View view) {
        if (attributesList.isShown()) {
            expandAttributesIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_add_black));
            attributesList.setVisibility(View.GONE);
        } else {
            expandAttributesIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_remove_black));
            attributesList.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Adds a "recently viewed" header and a horizontal list to addToCartContainer. An empty list,
     * after the current product is removed, hides the container instead. Any exception is printed
     * and swallowed, so a partial build can stay on screen.
     */
    private void showRecentlyViewed(List<Product> productList) {
        try {
            crossSellList = new HorizontalRecyclerView(this);
            if (currentProduct != null && !currentProduct.getProductID().isEmpty()) {
                // The filtered list replaces the argument, so the adapter and the click listener
                // below both index the same list.
                productList = AppUtils.instance.excludeProduct(productList, currentProduct.getProductID());
            }

            if (productList.size() > 0) {
                lowStockText = new FontTextView(this);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.setMargins(ViewUtils.dpToPx(10), ViewUtils.dpToPx(20), 0, 0);
                lowStockText.setLayoutParams(linearLayoutParams);
                lowStockText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                lowStockText.setTextColor(getResources().getColor(Colors.primary_text_color));
                lowStockText.setText(LanguageUtils.getTextOrDefault(Localization.INSTANCE.getRecentlyViewedLabel(), getResources().getString(Strings.recently_viewed_label)));
                lowStockText.setTypeface(AppConstants.TYPEFACE_BOLD);
                lowStockText.setLayoutParams(linearLayoutParams);
                addToCartContainer.addView(lowStockText);

                crossSellList.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                // The page flag recentlyViewedConfigEnabled only chooses how the list is bound. Both paths use the same item width.
                if (recentlyViewedEnabled) {
                    bindHorizontalList(crossSellList, productList, ViewUtils.getItemWidth());
                } else {
                    crossSellList.setProducts(productList, ViewUtils.getItemWidth());
                }

                addToCartContainer.addView(crossSellList);

                // Final copy for the anonymous listener. Click positions index this filtered list.
                // For example, with three products where the first is the current one, position 0
                // maps to the former second item.
                final List<Product> recentProducts = productList;
                isBannerLoading = true;

                crossSellList.setHasFixedSize(true);
                crossSellList.setOnItemClickedListener(new HorizontalRecyclerView.OnItemClickedListener() {
                    @Override
                    public void onItemClicked(int position) {
                        if (recentProducts.get(position).getProductID() != null) {
                            ProductDetailsActivity.openRecentlyViewed(ProductDetailsActivity.this, recentProducts.get(position));
                        }

                    }

                    @Override
                    public void onItemButtonClicked(int position) {
                        // Cart changes made from the list must refresh both the cart badge and the
                        // sticky button, or they fall out of step with the cart.
                        ViewUtils.updateCartCount(appContext, hostActivity);
                        updateStickyButton();
                    }

                    @Override
                    public void onItemToggled(Product product, boolean isChecked) {
                        ViewUtils.updateCartCount(appContext, hostActivity);
                        updateStickyButton();
                    }

                    @Override
                    public void onProductSelected(Product product) {

                    }

                    @Override
                    public void onItemAction(int position) {
                    }

                });
                addToCartContainer.setVisibility(View.VISIBLE);
            } else {
                addToCartContainer.setVisibility(View.GONE);
            }
            // Styles are applied only after the views exist. The header is styled only when the
            // JSON carries a headerTextStyle key.
            if (cachedString != null && !cachedString.isEmpty()) {
                JSONObject details = new JSONObject(cachedString);
                if (lowStockText != null && details.has("headerTextStyle")) {
                    lowCodeStyler.applyTextStyle(lowStockText, details.getString("headerTextStyle"), "", this);
                }
                if (crossSellList != null) {
                    crossSellList.applyStyle(cachedString, this);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Static accessors used from the nested and anonymous classes.
    static void updateStateOf(ProductDetailsActivity activity, boolean flag) {
        activity.updateState(flag);
    }


    /**
     * Applies review styling from a JSON string. It does nothing when product reviews are
     * disabled, and every key is optional. An average rating above 0 routes write-review styling
     * to writeReviewText. Otherwise it goes to writeReviewButton.
     */
    private void applyReviewStyles(String styles) {
        try {
            if (!AppConfig.productReviewsEnabled) {
                return;
            }
            JSONObject details = new JSONObject(styles);
            // The star colour changes only when the renderer accepts the value, so a malformed
            // colour keeps the current one.
            if (details.has("ratingColor") && lowCodeStyler.isValidColor(details.optString("ratingColor"))) {
                ratingBar.setStarColor(details.getString("ratingColor"));
            }
            if (details.has("hideRatingCount")) {
                reviewCountText.setVisibility(details.getBoolean("hideRatingCount") ? View.GONE : View.VISIBLE);
            }
            if (details.has("hideWriteReview")) {
                if (currentProduct.getAverageRating() > 0) {
                    writeReviewText.setVisibility(details.getBoolean("hideWriteReview") ? View.GONE : View.VISIBLE);
                } else {
                    writeReviewButton.setVisibility(details.getBoolean("hideWriteReview") ? View.GONE : View.VISIBLE);
                }
            }
            if (details.has("ratingCountTextStyle")) {
                lowCodeStyler.applyTextStyle(reviewCountText, details.getString("ratingCountTextStyle"), "", this);
            }
            if (details.has("writeReviewTextStyle")) {
                if (currentProduct.getAverageRating() > 0) {
                    lowCodeStyler.applyTextStyle(writeReviewText, details.getString("writeReviewTextStyle"), "", this);
                } else {
                    lowCodeStyler.applyTextStyle(writeReviewButton, details.getString("writeReviewTextStyle"), "", this);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void openDescriptionHtml(View clickedView) {
        Intent htmlIntent = new Intent(this, HTMLActivity.class);
        // The title is the localized HTML title with colons stripped and upper-cased, e.g.
        // "Details:" becomes "DETAILS".
        htmlIntent.putExtra("title", LanguageUtils.getText(Localization.INSTANCE.getHtmlTitle()).replace(":", "").toUpperCase());
        htmlIntent.putExtra("html", boldSubscriptionMessage);
        startActivity(htmlIntent);
    }


    /**
     * Uses the global AppConfig.relatedProducts as a raw List. Items are cast to Product on click,
     * so the list must hold only Product objects. A null or empty list hides the container.
     */
    private void showRelatedProducts() {
        List relatedProducts = AppConfig.relatedProducts;
        TextView tv;
        HorizontalRecyclerView relatedProductList = new HorizontalRecyclerView(this);
        if (relatedProducts != null && relatedProducts.size() > 0) {
            FontTextView productListHeader = new FontTextView(this);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            headerParams.setMargins(ViewUtils.dpToPx(10), 0, 0, 0);
            productListHeader.setLayoutParams(headerParams);
            productListHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);


            productListHeader.setTextColor(getResources().getColor(Colors.primary_text_color));
            productListHeader.setText(LanguageUtils.getTextOrDefault(Localization.INSTANCE.getRelatedProductsLabel(), getResources().getString(Strings.related_products_label)));
            productListHeader.setTypeface(AppConstants.TYPEFACE_BOLD);

            productListHeader.setLayoutParams(headerParams);

            relatedProductsLayout.addView(productListHeader);


            relatedProductList.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // The page flag relatedProductsConfigEnabled only selects the binding path. The item width is the same either way.
            if (relatedProductsEnabled) {
                bindHorizontalList(relatedProductList, relatedProducts, ViewUtils.getItemWidth());
            } else {
                relatedProductList.setProducts(relatedProducts, ViewUtils.getItemWidth());
            }


            relatedProductsLayout.addView(relatedProductList);


            // Trailing spacer that reuses the header's params. Colour 0x00000 has alpha 0, so the
            // placeholder text takes up space but is invisible.
            tv = new TextView(this);
            tv.setLayoutParams(headerParams);
            tv.setText("   .  ");
            tv.setTextColor(0x00000);
            relatedProductsLayout.addView(tv);

            isDestroyed = true;
            relatedProductList.setHasFixedSize(true);
            relatedProductList.setOnItemClickedListener(new HorizontalRecyclerView.OnItemClickedListener() {
                @Override
                public void onItemClicked(int position) {
                    if (((Product) relatedProducts.get(position)).getProductID() != null) {
                        ProductDetailsActivity.openRecentlyViewed(ProductDetailsActivity.this, (Product) relatedProducts.get(position));
                    }
                }

                @Override
                public void onItemButtonClicked(int position) {
                    // Related-product cart actions refresh only the sticky button. The
                    // recently-viewed list also refreshes the cart count.
                    updateStickyButton();
                }

                @Override
                public void onItemToggled(Product product, boolean isChecked) {
                    updateStickyButton();
                }

                @Override
                public void onProductSelected(Product product) {

                }

                @Override
                public void onItemAction(int position) {
                }

            });
            addToCartContainer.setVisibility(View.VISIBLE);
        } else {
            addToCartContainer.setVisibility(View.GONE);
        }
    }


    static void refreshViewsOf(ProductDetailsActivity activity) {
        activity.refreshViews();
    }


    /**
     * Writes the same style onto every value of every option. Colours are copied only when valid,
     * so invalid ones keep their previous value. Shape, radius, font size and font style are
     * always overwritten, falling back to "BOX", 2, 0 and "" when missing.
     */
    private void applyOptionStyles(OptionsAdapter adapter, String styles) {
        try {
            JSONObject details = new JSONObject(styles);
            // Apply to all options and values
            for (int i = 0; i < currentProduct.getOptions().size(); i++) {
                for (int j = 0; j < currentProduct.getOptions().get(i).getOptionValues().size(); j++) {
                    if (lowCodeStyler.isValidColor(details.optString("selectedBgColor"))) {
                        currentProduct.getOptions().get(i).getOptionValues().get(j).selectedOptionBgColor = details.optString("selectedBgColor");
                    }
                    if (lowCodeStyler.isValidColor(details.optString("unSelectedBgColor"))) {
                        currentProduct.getOptions().get(i).getOptionValues().get(j).unSelectedOptionBgColor = details.optString("unSelectedBgColor");
                    }
                    if (lowCodeStyler.isValidColor(details.optString("selectedTextColor"))) {
                        currentProduct.getOptions().get(i).getOptionValues().get(j).selectedOptionTextColor = details.optString("selectedTextColor");
                    }
                    if (lowCodeStyler.isValidColor(details.optString("unSelectedTextColor"))) {
                        currentProduct.getOptions().get(i).getOptionValues().get(j).unSelectedOptionTextColor = details.optString("unSelectedTextColor");
                    }
                    if (lowCodeStyler.isValidColor(details.optString("selectedBorderColor"))) {
                        currentProduct.getOptions().get(i).getOptionValues().get(j).optionSelectedBorderColor = details.optString("selectedBorderColor");
                    }
                    if (lowCodeStyler.isValidColor(details.optString("unSelectedBorderColor"))) {
                        currentProduct.getOptions().get(i).getOptionValues().get(j).optionUnSelectedBorderColor = details.optString("unSelectedBorderColor");
                    }
                    currentProduct.getOptions().get(i).getOptionValues().get(j).optionShape = details.optString("shape", "BOX");
                    currentProduct.getOptions().get(i).getOptionValues().get(j).optionCornerRadius = details.optInt("radius", 2);
                    // Set inside the loop, so a product with no options or no option values never
                    // gets hideVariants updated here.
                    currentProduct.setHideVariants(details.optBoolean("hideVariants",false));
                    currentProduct.getOptions().get(i).getOptionValues().get(j).optionFontSize = details.optInt("fontSize", 0);
                    currentProduct.getOptions().get(i).getOptionValues().get(j).optionFontStyle = details.optString("fontStyle");

                }
            }
            setVariantsVisibility(hideProductOptions);
            // Posted to the UI thread because adapter notifications must run there, and this
            // method may be reached from another thread.
            runOnUiThread(adapter::notifyDataSetChanged);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses isShown(), which is also false when an ancestor is hidden. In that case the description
     * is made visible. The add icon marks the collapsed state and the remove icon the expanded
     * one.
     */
    private void toggleDescription(View arrowView) {
        if (descriptionWebView.isShown()) {
            expandDescriptionIcon.setImageDrawable(getResources().getDrawable(Drawables.ic_add_black));
            descriptionWebView.setVisibility(View.GONE);
        } else {
            expandDescriptionIcon.setImageDrawable(getResources().getDrawable(Drawables.ic_remove_black));
            descriptionWebView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs only once every option has a selection. Custom options are left out of the title. They
     * also mark customization as applied when hasButtonBackground is true.
     */
    private void updateSelectedOptionsTitle() {
        StringBuilder selectedOptions = new StringBuilder();
        StringBuilder selectedOptionsEnglish = new StringBuilder();

        // If any option is still unselected, nothing is built and no variant is selected.
        boolean isAllOptionSelected = currentProduct.isAllOptionsSelected();
        if (isAllOptionSelected) {
            for (ProductOption option : currentProduct.getOptions()) {
                if (option.isCustomOption()) {
                    if (this.hasButtonBackground) {
                        this.customizationApplied = true;
                        setSectionVisibility(true);
                    }

                    continue;
                }

                String optionValue = "";
                String optionValueEnglish = "";
                // When default-language values exist, the display string gets the localized name
                // and the English string gets the default-language name for variant matching.
                if (!option.getDefaultLanguageOptionValues().isEmpty()) {
                    optionValue = option.getSelectedLanguageOptionValue().getName();
                    optionValueEnglish = option.getSelectedOptionValue().getName();
                } else {
                    optionValue = option.getSelectedOptionValue().getName();
                }

                // With quantity breaks on and quantity 3, "Red" becomes "Red 3+".
                if (AppConfig.quantityBreaksEnabled && currentProduct.quantity > 1) {
                    optionValue = optionValue + " " + currentProduct.quantity + "+";
                }

                // Each value is appended as " value /". For example, Red and M build " Red / M /".
                selectedOptions.append(" ").append(optionValue)
                        .append(" ").append("/");
                if (!option.getDefaultLanguageOptionValues().isEmpty()) {
                    selectedOptionsEnglish.append(" ").append(optionValueEnglish)
                            .append(" ").append("/");
                }
            }

            // With Red and M, substring(1, length - 2) turns " Red / M /" into "Red / M".
            if (selectedOptions.length() > 0) {
                // Variant matching by title only happens on the Shopify platform.
                if (AppConstants.STORE_PLATFORM.equals("Shopify")) {
                    // The English builder stays empty when no option has default-language values.
                    // In that case it is passed as-is, because the same substring on an empty
                    // string would throw.
                    if (selectedOptionsEnglish.length() == 0) {
                        selectVariantByTitle(selectedOptions.substring(1, selectedOptions.length() - 2).trim(), selectedOptionsEnglish.toString());
                    } else {
                        selectVariantByTitle(selectedOptions.substring(1, selectedOptions.length() - 2).trim(), selectedOptionsEnglish.substring(1, selectedOptionsEnglish.length() - 2).trim());
                    }
                    selectVariant(selectedOptions.substring(1, selectedOptions.length() - 2).trim());
                }
            }


        }
    }


    static boolean validateProductOf(ProductDetailsActivity activity, Product product) {
        return activity.validateProduct(product);
    }


    /**
     * Loads a custom cart icon URL when one is configured and sizes it as a square of
     * CUSTOM_CART_BUTTON_SIZE. The cast requires the icon's parent to be a LinearLayout. An
     * exception before the last step leaves the icon's visibility unchanged.
     */
    private void loadToolbarCartIcon() {
        try {
            if (!AppConstants.TOOLBAR_CART_ICON.isEmpty()) {
                Glide.with(ProductDetailsActivity.this).load(AppConstants.TOOLBAR_CART_ICON).into(cartIconView);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cartIconView.getLayoutParams();
                layoutParams.width = AppConstants.CUSTOM_CART_BUTTON_SIZE;
                layoutParams.height = AppConstants.CUSTOM_CART_BUTTON_SIZE;
                cartIconView.setLayoutParams(layoutParams);
                cartIconView.setScaleType(ImageView.ScaleType.FIT_XY);

            }
            cartIconView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onReviewSubmit(View clickedView) {
        selectedVariantKey = commentInput.getText().toString();
        initPincodeSection();

    }


    /**
     * Builds the spec rows: brand, barcode, model, stock, SKU, reward points, author and format.
     * Each row needs its boolean flag in productPageFlags and a value on the product. An exception
     * stops adding rows but keeps those already built, and the adapter is still attached, possibly
     * with an empty list.
     */
    private void showProductSpecs() {
        if (shouldLoadInstantly()) {
            return;
        }
        ArrayList<HashMap<String, String>> specList = new ArrayList<HashMap<String, String>>();
        // A fresh map is created for every row. Reusing one map would make every row show the last
        // title and value.
        HashMap<String, String> spec = new HashMap<String, String>();
        try {
            if (productPageFlags.has("brand") && productPageFlags.getBoolean("brand")) {
                if (currentProduct.getVendor() != null && currentProduct.getVendor().length() > 0) {
                    spec = new HashMap<String, String>();
                    // The default title comes from commonJson.shortDescription and is replaced by
                    // the localized label only when that label is non-empty. A failure reading the
                    // label keeps the default.
                    String brand = commonJson.getJSONObject("shortDescription").getString("brand");
                    try {
                        String setBrand = LanguageUtils.getText(Localization.INSTANCE.getBrandLabel());
                        if (setBrand.length() > 0) {
                            brand = setBrand;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    spec.put("Title", brand);
                    spec.put("Value", currentProduct.getVendor());
                    specList.add(spec);
                }
            }

            // Add barcode
            if (productPageFlags.has("barcode") && productPageFlags.getBoolean("barcode")) {
                if (currentProduct.getVendor() != null && currentProduct.getVendor().length() > 0) {
                    spec = new HashMap<String, String>();
                    String barcode = commonJson.getJSONObject("shortDescription").getString("barcode");
                    try {
                        String setBarcode = LanguageUtils.getText(Localization.INSTANCE.getBarcodeLabel());
                        if (setBarcode.length() > 0) {
                            barcode = setBarcode;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    spec.put("Title", barcode);
                    spec.put("Value", currentProduct.barcode);
                    specList.add(spec);
                }
            }
            if (productPageFlags.has("model") && productPageFlags.getBoolean("model")) {
                if (currentProduct.getModel() != null && currentProduct.getModel().length() > 0) {
                    spec = new HashMap<String, String>();
                    spec.put("Title", commonJson.getJSONObject("shortDescription").getString("model"));
                    spec.put("Value", currentProduct.getModel());
                    specList.add(spec);
                }
            }
            // Shows only in-stock or out-of-stock text, not the number.
            if (productPageFlags.has("availableQuantity") && productPageFlags.getBoolean("availableQuantity")) {
                if (currentProduct.getAvailableQuantity() != null) {
                    spec = new HashMap<String, String>();
                    String quantity = commonJson.getJSONObject("shortDescription").getString("quantity");
                    try {
                        String setQuantity = LanguageUtils.getText(Localization.INSTANCE.getQuantityLabel());
                        if (setQuantity.length() > 0) {
                            quantity = setQuantity;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    spec.put("Title", quantity);
                    if (currentProduct.isStockAvailable()) {
                        spec.put("Value", LanguageUtils.getTextOrDefault(Localization.INSTANCE.getInStockLabel(), getResources().getString(Strings.in_stock)));
                    } else {
                        spec.put("Value", LanguageUtils.getTextOrDefault(Localization.INSTANCE.getOutOfStockLabel(), getResources().getString(Strings.out_of_stock_text)));
                    }

                    specList.add(spec);
                }
            }
            // Shows the count by replacing "{{qty}}" in the template. For example, "Only {{qty}}
            // left" with quantity 5 gives "Only 5 left". Out of stock shows the out-of-stock label
            // instead.
            if (productPageFlags.has("displayAvailableQuantity") && productPageFlags.getBoolean("displayAvailableQuantity")) {
                if (currentProduct.getAvailableQuantity() != null) {
                    spec = new HashMap<>();
                    String quantity = commonJson.getJSONObject("shortDescription").getString("quantity");
                    spec.put("Title", quantity);
                    if (currentProduct.isStockAvailable()) {
                        spec.put(
                                "Value",
                                LanguageUtils.getTextOrDefault(
                                    Localization.INSTANCE.getStockAvailabilityMessage(),
                                    getResources().getString(Strings.product_page_stock_availability_message)
                                ).replace("{{qty}}", currentProduct.getAvailableQuantity().toString())
                        );
                    } else {
                        spec.put("Value", LanguageUtils.getTextOrDefault(Localization.INSTANCE.getOutOfStockLabel(), getResources().getString(Strings.out_of_stock_text)));
                    }

                    specList.add(spec);
                }
            }
            if (productPageFlags.has("sku") && productPageFlags.getBoolean("sku")) {
                if (currentProduct.getSku() != null) {
                    spec = new HashMap<String, String>();
                    String sku = commonJson.getJSONObject("shortDescription").getString("sku");
                    try {
                        String setSku = LanguageUtils.getText(Localization.INSTANCE.getSkuLabel());
                        if (setSku.length() > 0) {
                            sku = setSku;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    spec.put("Title", sku);
                    spec.put("Value", currentProduct.getSku());
                    specList.add(spec);
                }
            }
            if (productPageFlags.has("rewardPoint") && productPageFlags.getBoolean("rewardPoint")) {
                if (currentProduct.getRewardPoints() != null) {
                    spec = new HashMap<String, String>();
                    String rewardpoint = commonJson.getJSONObject("shortDescription").getString("rewardpoints");
                    try {
                        String setRewards = LanguageUtils.getText(Localization.INSTANCE.getRewardPointsLabel());
                        if (setRewards.length() > 0) {
                            rewardpoint = setRewards;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    spec.put("Title", rewardpoint);
                    spec.put("Value", currentProduct.getRewardPoints());
                    specList.add(spec);
                }
            }
            if (productPageFlags.has("priceInRewardPoint") && productPageFlags.getBoolean("priceInRewardPoint")) {
                if (currentProduct.getPriceInRewardPoint() != null) {
                    spec = new HashMap<String, String>();
                    spec.put("Title", commonJson.getJSONObject("shortDescription").getString("pinrewardpoints"));
                    spec.put("Value", currentProduct.getPriceInRewardPoint());
                    specList.add(spec);
                }
            }
            if (productPageFlags.has("author") && productPageFlags.getBoolean("author")) {
                // The author row takes its value from the product type.
                if (currentProduct.getProductType() != null) {
                    spec = new HashMap<String, String>();
                    spec.put("Title", commonJson.getJSONObject("shortDescription").getString("author"));
                    spec.put("Value", currentProduct.getProductType());
                    specList.add(spec);
                }
            }

            if (productPageFlags.has("format") && productPageFlags.getBoolean("format")) {
                if (currentProduct.getFormat() != null) {
                    spec = new HashMap<String, String>();
                    spec.put("Title", commonJson.getJSONObject("shortDescription").getString("format"));
                    spec.put("Value", currentProduct.getFormat());
                    specList.add(spec);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Auto-measure lets the vertical list size itself to its rows inside the page's scrolling
        // content.
        layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        extraDetailsList.setLayoutManager(layoutManager);
        mediaHelper = new ProductSpecAdapter(hostActivity, this, specList);
        extraDetailsList.setAdapter(mediaHelper);
    }


    /**
     * Bridge so ProductLoadTask can pass the fetched JSON to the private stock-alert handler.
     */
    static void handleStockAlertResponseOf(ProductDetailsActivity activity, JSONObject response) {
        activity.handleStockAlertResponse(response);
    }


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
            dispatchTextView.setVisibility(View.GONE);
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
            imageParentLayout.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.GONE);
            backInStockContainer.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        } else if (!com.qualaro.model.AppConfig.showProductImages)
            imageParentLayout.setVisibility(View.GONE);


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
                logEventData.put("screen", EventCategory.PRODUCT_DETAIL);
                logEventData.put("tweaks", currentProduct.uiComponents);
            } catch (Exception e) {
                e.printStackTrace();
            }
            com.qualaro.engineeringmetrics.EngineeringMetrics.Companion.logEvent("customize", logEventData, LogLevel.INFO, TrackerType.BUSINESS_METRICS, "session");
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
        wishlistAnimation.cancelAnimation();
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
                Glide.with(this).load(AppConstants.TOOLBAR_CART_ICON).into(wishlistAnimation);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wishlistAnimation.getLayoutParams();
                params.width = AppConstants.CUSTOM_CART_BUTTON_SIZE;
                params.height = AppConstants.CUSTOM_CART_BUTTON_SIZE;
                wishlistAnimation.setLayoutParams(params);
                wishlistAnimation.setScaleType(ImageView.ScaleType.FIT_XY);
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
            wishlistAnimation.addAnimatorUpdateListener(ProductDetailsActivity::ignoreAnimationFrame);
            wishlistAnimation.cancelAnimation();
            wishlistAnimation.playAnimation();
            wishlistAnimation.setProgress(0.5f);
            wishlistAnimation.cancelAnimation();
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
            wishlistAnimation.pauseAnimation();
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
                if (webViewFormDialog.isAdded()) return;

                webViewFormDialog.configure(currentProduct.getCustom_form_webviews(), currentProduct, this.eventTagFlag, this, ProductDetailsActivity.productPageFlags, "url", "", "", "");
                webViewFormDialog.show(fm, "DynamicPDPWebViewFormDialog");
                webViewFormDialog.setCancelable(false);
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
        qty_edit_text.requestFocus();
        qty_edit_text.setCursorVisible(true);
    }


    /**
     * The review screen opens only when write-review is enabled, the bundle has
     * review.source_to_show_review_form, and that source is in the splash source list. Any JSON
     * error leaves the screen as it is.
     */
    private void openWriteReview() {
        try {
            if (com.qualaro.model.AppConfig.showWriteReview) {
                if (widgetsJson.has("review")) {
                    if (widgetsJson.getJSONObject("review").has("source_to_show_review_form")) {
                        String getSource = widgetsJson.getJSONObject("review").getString("source_to_show_review_form");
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
                qty_edit_text.setCursorVisible(false);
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


    private void handleActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            // pickerMode must be set before any launch whose result lands here, because intValue()
            // unboxes it. Results other than RESULT_OK are ignored in both modes.
            if (pickerMode.intValue() == 1) {
                bitmap = (Bitmap) data.getExtras().get("data");
                // Size is the decoded bitmap's bytes in KB, with a limit of 2048 KB. For example,
                // 1000x1000 pixels at 4 bytes each is 4,000,000 bytes, which gives 3906 KB and is
                // rejected.
                int imageSize = bitmap.getByteCount() / 1024;
                if (imageSize < 2048) {
                    // Without an options adapter the bitmap is still stored, but no attachment is
                    // reported through stringCallback.
                    if (variantSelector2 != null) {
                        stringCallback.onStringResult(getString(Strings.label_file_linked));
                        hasBaseImage = Boolean.TRUE;
                    }
                } else {
                    showMessage(LanguageUtils.localize(AlertStrings.instance.getUploadImageText(),
                            getString(Strings.alert_upload_image)));
                }
            } else if (pickerMode.intValue() == 3) {
                // With no pending WebView chooser callback there is nothing to answer.
                if (mUploadMessage == null) {
                    return;
                }
                mUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), data));
                // The callback is cleared after use so it is answered exactly once.
                mUploadMessage = null;
            }
        }
    }


    /**
     * Does nothing when productId is empty. Without network, a retry dialog tagged "SubmitReview"
     * is shown instead.
     */
    private void submitReview() {
        if (!productId.isEmpty()) {
            if (ViewUtils.isNetworkAvailable(this)) {
                JSONObject json = new JSONObject();
                showLoadingView();
                try {
                    json.put("appid", AppConstants.APP_ID);
                    json.put("author", authorEdit.getText().toString());
                    json.put("email", emailEdit.getText().toString());
                    json.put("productId", productId);
                    json.put("reviewRating", ratingText.getText().toString());
                    json.put("reviewTitle", reviewTitleEdit.getText().toString());
                    json.put("reviewMessage", reviewMessageEdit.getText().toString());
                    json.put("productTitle", currentProduct.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ApiClient.postJson(AppConstants.BASE_API_URL + "/v1/reviews", json, new ApiCallback<JSONObject>() {
                    @Override
                    public void onError(String message) {
                        try {
                            // Both callbacks hide the loading view shown before the request.
                            hideLoadingView(ProductDetailsActivity.this);
                            AlertDialogHelper alertHelper = new AlertDialogHelper();
                            alertHelper.showAlert(ProductDetailsActivity.this,
                                    ProductDetailsActivity.this.getResources().getString(Strings.title_message_text),
                                    ProductDetailsActivity.this.getResources().getString(Strings.review_error));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    @SuppressLint("NewApi")
                    public void onSuccess(JSONObject jsonResponse) {
                        hideLoadingView(ProductDetailsActivity.this);
                        // The review dialog closes only on success, so typed input is kept after
                        // an error.
                        reviewDialog.dismiss();
                        ViewUtils.showToast(ProductDetailsActivity.this,
                                ProductDetailsActivity.this.getResources().getString(Strings.thanks_for_review));
                        refreshReviews();
                    }
                });
            } else {
                ViewUtils.showRetryDialog(this, this, "SubmitReview");
            }
        }
    }


    /**
     * Static forwarder to an instance method. The other access* methods below do the same.
     */
    static void accessShowMessage(ProductDetailsActivity activity, String message) {
        activity.showMessage(message);
    }


    /**
     * A null Uri is ignored. Only JPEG and PNG pass, and the extension is recorded from the MIME
     * type.
     */
    private void handleSelectedImage(Uri source) {
        if (source != null) {
            String mimeType = getContentResolver().getType(source);
            if (mimeType != null && mimeType.equals("image/jpeg")) {
                imageExtension = "jpg";
            } else if (mimeType != null && mimeType.equals("image/png")) {
                imageExtension = "png";
            } else {
                ViewUtils.showErrorMessage(this, LanguageUtils.localize(AlertStrings.instance.getSupportedFormatText(),
                        getString(Strings.alert_message_supporting_format)));
                return;
            }

            InputStream imageStream;
            try {
                imageStream = getContentResolver().openInputStream(source);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                imageStream = null;
            }

            // This path checks the file size, not the decoded bitmap, with integer KB. 2,097,151
            // bytes gives 2047 and passes; 2,097,152 gives 2048 and is rejected.
            if (getStreamSize(this, source) / 1024L < 2048L) {
                bitmap = BitmapFactory.decodeStream(imageStream);
                if (variantSelector2 != null) {
                    hasBaseImage = Boolean.TRUE;
                    stringCallback.onStringResult(getString(Strings.label_file_linked));
                }
            } else {
                showMessage(LanguageUtils.localize(AlertStrings.instance.getUploadImageText(),
                        getString(Strings.alert_upload_image)));
            }
        }
    }


    /**
     * Replaces the shared callback that receives the "file linked" label after an image is
     * attached.
     */
    public static void setStringCallback(StringCallback callback) {
        stringCallback = callback;
    }


    static void accessToggleProgress(ProductDetailsActivity activity, boolean show) {
        activity.toggleProgress(show);
    }


    /**
     * Created only when Bold subscriptions are enabled. Each change re-renders the product UI.
     */
    private void setupBoldSubscription() {
        if (AppConfig.boldSubscriptionEnabled) {
            boldSubscriptionWidget = new BoldSubscriptionWidget(this, this, currentProduct);
            boldSubscriptionWidget.onChangeListener = () -> updateProductUi();
        }
    }


    /**
     * Opens this app's system details page. The signature matches a dialog button listener.
     */
    private void openAppSettings(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }


    /**
     * Runs at most once per page: variantPreselected is cleared when the page is created and set
     * before the search, so a failed match or an exception still blocks later calls on that page.
     */
    private void selectVariant(String variantTitle) {
        try {
            if (variantPreselected) {
                return;
            }
            variantPreselected = true;
            // Matching ignores case. The default-language title is used when it is non-empty,
            // otherwise the variant title. The first match wins. With no match, selectedVariant
            // keeps its earlier value.
            for (ProductVariant variant : currentProduct.getVariants()) {
                if (!variant.getDefaultLanguageVariantTitle().isEmpty()) {
                    if (variant.getDefaultLanguageVariantTitle().equalsIgnoreCase(variantTitle)) {
                        selectedVariant = variant;
                        break;
                    }
                } else {
                    if (variant.getVariantTitle().equalsIgnoreCase(variantTitle)) {
                        selectedVariant = variant;
                        break;
                    }
                }
            }

            if (selectedVariant != null) {
                // imageUrl is cleared only when a variant is chosen. Banner widgets then get the
                // variant as Gson JSON.
                imageUrl = "";
                if (hasWebviewBanners) {
                    for (WebviewBannerWidget widget : bannerWidgets.values()) {
                        widget.updateSelectedVariant(LowCodeStyler.Companion.getConfig(appContext), currentProduct,
                                new Gson().toJson(selectedVariant));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static void accessAddWidgetView(ProductDetailsActivity activity, View view, String position) {
        activity.addWidgetView(view, position);
    }


    private void loadCrossSellProducts() {
        ProgressWheel progressWheel;
        HorizontalRecyclerView crossSellList;
        LinearLayout contentContainer;
        FrameLayout crossSellLayout;
        TextView crossSellTitle;
        // crossSellOnTop picks between two parallel view sets, one placed above the page and one
        // below.
        if (!crossSellOnTop) {
            progressWheel = (ProgressWheel) findViewById(Ids.crosssell_progress_wheel);
            crossSellList = (HorizontalRecyclerView) findViewById(Ids.crosssell_listview);
            contentContainer = (LinearLayout) findViewById(Ids.content_container);
            crossSellLayout = (FrameLayout) findViewById(Ids.linear_horrizontal_list);
            crossSellTitle = (FontTextView) findViewById(Ids.cross_sell_title);
        } else {
            progressWheel = (ProgressWheel) findViewById(Ids.crosssell_progress_wheel_top);
            crossSellList = (HorizontalRecyclerView) findViewById(Ids.crosssell_listview_top);
            contentContainer = (LinearLayout) findViewById(Ids.content_container_top);
            crossSellLayout = (FrameLayout) findViewById(Ids.linear_horrizontal_list_top);
            crossSellTitle = (FontTextView) findViewById(Ids.cross_sell_title_top);
        }
        crossSellTitle.setTypeface(AppConstants.TYPEFACE_BOLD);
        contentContainer.setVisibility(View.GONE);
        crossSellList.setHasFixedSize(true);
        if (AppConfig.crossSellEnabled) {
            crossSellLayout.setVisibility(View.VISIBLE);
            crossSellTitle.setText(LanguageUtils.localize(Localization.instance.getCrossSellTitle(),
                    getResources().getString(Strings.cross_sell_title) + ":"));
            progressWheel.spin();
            progressWheel.setVisibility(View.VISIBLE);
            cartProductIds = CartManager.getCartProductIds(cartHelper);
            // The pagetype value depends on whether Findify is enabled.
            String pageType = AppConfig.findifyEnabled ? "product" : "product_page";
            String url;
            try {
                // customerid is sent only when a user is signed in. Any exception while building
                // the URL falls back to the anonymous form.
                url = UserSession.getCurrentUser() != null
                        ? AppConstants.BASE_API_URL + "/v3/cross-sell?appid=" + AppConstants.APP_ID + "&pagetype="
                        + pageType + "&productid=" + productId + "&deviceid=" + DeviceInfo.getDeviceId(this)
                        + "&customerid=" + UserSession.getCurrentUser().id + "&cartproductids=" + cartProductIds
                        + "&language_code=" + LanguageUtils.getLanguageCode()
                        : AppConstants.BASE_API_URL + "/v3/cross-sell?appid=" + AppConstants.APP_ID + "&pagetype="
                        + pageType + "&productid=" + productId + "&deviceid=" + DeviceInfo.getDeviceId(this)
                        + "&cartproductids=" + cartProductIds + "&language_code=" + LanguageUtils.getLanguageCode();
            } catch (Exception e) {
                url = AppConstants.BASE_API_URL + "/v3/cross-sell?appid=" + AppConstants.APP_ID + "&pagetype="
                        + pageType + "&productid=" + productId + "&deviceid=" + DeviceInfo.getDeviceId(this)
                        + "&cartproductids=" + cartProductIds + "&language_code=" + LanguageUtils.getLanguageCode();
                e.printStackTrace();
            }
            ApiClient.getJson(url, new ApiCallback<JSONObject>() {
                @Override
                public void onError(String message) {
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                    crossSellLayout.setVisibility(View.GONE);
                    String screen = ScreenNames.Screen.PR.getValue();
                    String empty = AppConstants.EMPTY_STRING;
                    ErrorLogger.Companion.logError(screen, empty, 0, true, message, empty,
                            ProductDetailsActivity.currentProduct.getProductID(), "", "", "", LogLevel.ERROR,
                            TrackerType.ERROR_TRACKER);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    progressWheel.stopSpinning();
                    progressWheel.setVisibility(View.GONE);
                    try {
                        // When "widget" is false the response is a product list, and when true it
                        // is a widget list. A missing key stops the spinner and shows nothing
                        // more.
                        if (response.has("widget")) {
                            if (!response.getBoolean("widget")) {
                                List<Product> products = CrossSellParser.parseProducts(response);
                                // A null or empty product list hides the whole cross-sell section.
                                if (products == null) {
                                    crossSellLayout.setVisibility(View.GONE);
                                    return;
                                }
                                if (products.size() == 0) {
                                    crossSellLayout.setVisibility(View.GONE);
                                    return;
                                }
                                // The inner container stays hidden unless products were parsed.
                                contentContainer.setVisibility(View.VISIBLE);
                                if (ProductDetailsActivity.isCustomCrossSellLayout(ProductDetailsActivity.this)) {
                                    ProductDetailsActivity.this.showCrossSellProducts(crossSellList, products,
                                            Colors.transparent);
                                } else {
                                    crossSellList.setItems(products, Colors.transparent);
                                }
                                crossSellList.setOnItemClickedListener(new HorizontalRecyclerView.OnItemClickedListener() {
                                    @Override
                                    public void onItemClicked(int position) {
                                        try {
                                            Intent intent = new Intent(ProductDetailsActivity.this,
                                                    ProductDetailsActivity.class);
                                            Product product = products.get(position);
                                            intent.putExtra("source", "Cross Sell Cart");
                                            // The page reached from a cross-sell item reports its add to cart to the cross-sell engine.
                                            intent.putExtra("eventTag", true);
                                            intent.putExtra("productID", product.getProductID());
                                            RouteAccess routeAccess = new RouteAccessChecker()
                                                    .check(ProductDetailsActivity.this.appContext,
                                                            AppConfig.lockedRouteEntireStore);
                                            // Denied access does not block navigation. The message
                                            // travels with the intent to the new screen.
                                            if (!routeAccess.isAccessible() || !routeAccess.isAuthorized()) {
                                                intent.putExtra("access_denied_text", routeAccess.getMessage());
                                            }
                                            ProductDetailsActivity.this.startActivity(intent);
                                            // The current page finishes, so opening a cross-sell
                                            // item replaces this screen instead of stacking it.
                                            // The static product fields are shared by the new
                                            // instance.
                                            ProductDetailsActivity.this.finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAddToCartClicked(int position) {
                                        ViewUtils.updateCartBadge(ProductDetailsActivity.this.appContext,
                                                ProductDetailsActivity.this.hostActivity);
                                        ProductDetailsActivity.this.refreshCartState();
                                    }

                                    @Override
                                    public void onCartUpdated(Product product, boolean added) {
                                        ViewUtils.updateCartBadge(ProductDetailsActivity.this.appContext,
                                                ProductDetailsActivity.this.hostActivity);
                                        ProductDetailsActivity.this.refreshCartState();
                                    }

                                    @Override
                                    public void onProductUpdated(Product product) {}

                                    @Override
                                    public void onItemRemoved(int position) {}
                                });
                            } else {
                                ArrayList<Product.WidgetItem> widgets = CrossSellParser.parseWidgets(response);
                                RecyclerView widgetList = new RecyclerView(ProductDetailsActivity.this);
                                // An empty or null widget list adds no view.
                                if (widgets != null && widgets.size() > 0) {
                                    ProductWidgetAdapter adapter = new ProductWidgetAdapter(ProductDetailsActivity.this,
                                            widgets, "product_page");
                                    widgetList.setLayoutManager(new LinearLayoutManager(ProductDetailsActivity.this,
                                            LinearLayoutManager.VERTICAL, false));
                                    // Nested scrolling is off so the list scrolls with the outer
                                    // page.
                                    widgetList.setNestedScrollingEnabled(false);
                                    widgetList.setAdapter(adapter);
                                    ProductDetailsActivity.this.widgetContainer.addView(widgetList);
                                    ProductDetailsActivity.this.widgetContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            crossSellLayout.setVisibility(View.GONE);
        }
    }


    private void onPermissionsResult(Map<String, Boolean> result) {
        // The picker starts only if camera permission was granted. Otherwise a dialog offers to
        // open app settings.
        if (Boolean.TRUE.equals(result.get("android.permission.CAMERA"))) {
            analyticsTracker.launchPicker(mediaPickerLauncher);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            AlertStrings alertStrings = AlertStrings.instance;
            builder.setTitle(LanguageUtils.localize(alertStrings.getPermissionTitle(),
                            getString(Strings.alert_title_permission_required)))
                    .setMessage(LanguageUtils.localize(alertStrings.getPermissionMessage(),
                            getString(Strings.alert_message_permission_required)))
                    .setPositiveButton(getString(Strings.str_having_alert_submit),
                            (dialogInterface, which) -> openAppSettings(dialogInterface, which));
            builder.create().show();
        }
    }


    private void loadPendingReviewForm() {
        String pending = this.pendingReviewData;
        // The review form is loaded only when review data was stored earlier.
        if (pending != null) {
            loadReviewForm(pending);
        }
    }


    static JsonArray accessCollectWidgetData(ProductDetailsActivity activity, View view, String first, String second) {
        return activity.collectWidgetData(view, first, second);
    }


    private void launchFileChooser(Intent intent) {
        // The mode is set before launching so the result is routed to the file-chooser branch of
        // handleActivityResult.
        pickerMode = 3;
        activityLauncher.launch(intent);
    }


    // Inserts a widget view into the page layout at the named position.
    private void addViewAtPosition(View view, String position) {
        switch (position) {
            case "below_recently_viewed":
                {
                    int indexOfChild = parentContainer.indexOfChild(recentlyViewedLayout);
                    parentContainer.addView(view, indexOfChild - 1);
                    break;
                }
            case "above_image_carousel":
                {
                    int indexOfChild = parentContainer.indexOfChild(imageParentLayout);
                    parentContainer.addView(view, indexOfChild - 1);
                    break;
                }
            case "above_product_details":
                {
                    int indexOfChild = parentContainer.indexOfChild(productDetailsLayout);
                    parentContainer.addView(view, indexOfChild - 1);
                    break;
                }
            case "hidden":
                {
                    int indexOfChild = scrollView.indexOfChild(parentContainer);
                    // The "hidden" position adds the view to the scroll view itself, right after
                    // the content layout, not inside the content layout.
                    scrollView.addView(view, indexOfChild + 1);
                    break;
                }
            case "above_recently_viewed":
                {
                    int indexOfChild = parentContainer.indexOfChild(widgetContainer);
                    parentContainer.addView(view, indexOfChild - 1);
                    break;
                }
            case "above_variants":
                {
                    int indexOfChild = parentContainer.indexOfChild(variantContainer);
                    parentContainer.addView(view, indexOfChild - 1);
                    break;
                }
            case "above_add_to_cart":
                {
                    int indexOfChild = parentContainer.indexOfChild(addToCartLayout);
                    parentContainer.addView(view, indexOfChild - 1);
                    break;
                }
            case "above_product_description":
                {
                    int indexOfChild = parentContainer.indexOfChild(descriptionContainer);
                    parentContainer.addView(view, indexOfChild - 1);
                    break;
                }
            default:
                break;
        }
    }


    static void accessApplyOption(ProductDetailsActivity activity, String value) {
        activity.applyOption(value);
    }


    private void onQuantityDecreased() {
        try {
            // Quantity zero removes the item and swaps the quantity card back to add-to-cart. Any
            // other value saves the new quantity. The quantity text is refreshed in both cases.
            if (currentProduct.getQuantity().intValue() == 0) {
                CartManager.removeFromCart(currentProduct, EventAction.PRODUCT_DETAIL.getValue(),
                        new JSONObject().put("causeOfRemove", "manual"));
                showMessage(LanguageUtils.localize(CartStrings.instance.getProductRemovedText(),
                        appContext.getString(Strings.toast_cart_product_removed)));
                addToCartCard.setVisibility(View.VISIBLE);
                quantityCard.setVisibility(View.GONE);
                // hasButtonBackground is unboxed, so it must be set before the quantity can change.
                if (hasButtonBackground) {
                    buyNowButton.setVisibility(View.GONE);
                }
                // Banners get "Delete" on removal and "Decrement" on a plain decrease.
                notifyWebviewBanners(currentProduct, "Delete");
                updateCartViews();
            } else if (currentProduct.getQuantity().intValue() != 0) {
                // prevOptionTitle is cleared before the quantity update is saved.
                currentProduct.prevOptionTitle = "";
                CartManager.updateQuantity(currentProduct);
                showMessage(LanguageUtils.localize(CartStrings.instance.getQuantityUpdatedText(),
                                getResources().getString(Strings.toast_cart_quantity_message))
                        .replace("{{quantity}}", currentProduct.quantity.toString()));
                CartAnalytics.trackCartValue(CartManager.getCartTotal(cartHelper, ""), 0.0F,
                        CurrencyFormatter.instance.getCurrencyCode());
                notifyWebviewBanners(currentProduct, "Decrement");
            }
            quantityText.setText(currentProduct.quantity.toString());
        } catch (Exception e) {
            // Errors are reported through logException instead of being rethrown.
            MyApplicationKt.logException(e, true);
        }
    }


    private void enableActionButton() {
        actionButton.setEnabled(true);
    }


    static void accessRefreshViews(ProductDetailsActivity activity) {
        activity.refreshViews();
    }


    // Disables the button for a second to ignore repeated taps.
    private void onActionButtonClick(View view) {
        actionButton.setEnabled(false);
        // The button is re-enabled on the main thread after 1000 ms. The action itself runs
        // immediately, so the first tap is never delayed.
        new Handler(Looper.getMainLooper()).postDelayed(() -> enableActionButton(), 1000L);
        performPrimaryAction();
    }


    /**
     * hideContent is a Boolean and is unboxed here, so null throws. The same holds for
     * hasButtonBackground below.
     */
    private void setContentHidden(Boolean hideContent) {
        buyButtonLayout.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        addButtonContainer.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        addToCartButton2.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        bottomLayout.setVisibility(hideContent ? View.GONE : View.VISIBLE);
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
            if (webViewFormDialog.isAdded()) {
                return;
            }
            // The static title is set before setFormData so the dialog can read the current
            // variant.
            selectedVariantTitle = selectedVariant.variantTitle;

            webViewFormDialog.setFormData(formID, currentProduct, eventTagFlag, this, productPageFlags, formUrl, formType, "overlay_popup", title);

            webViewFormDialog.show(supportFragmentManager, "DynamicPDPWebViewFormDialog");
            // The dialog cannot be dismissed by back or outside touch once shown.
            webViewFormDialog.setCancelable(false);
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



    private void showAddedToCart() {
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
            if (productPageFlags.optBoolean("hide_product_sticker", false) && !forceShow) {
                overlayImage.setVisibility(View.GONE);
                return;
            }

            // An empty overlay url hides the sticker.
            if (!currentProduct.overlayImage.url.isEmpty()) {
                int percentage = currentProduct.overlayImage.productDetailScalePercentage;
                // Width scales with the screen: 1080 px wide at 30 percent gives 1080 * 30 / 100 =
                // 324 px. The int cast applies to screenWidth before the multiply.
                scaledSize = (int) GridViewHelper.screenWidth * percentage / 100;
                overlayImage.getLayoutParams().width = scaledSize;

                if (currentProduct.overlayImage.square) {
                    overlayImage.getLayoutParams().height = scaledSize;
                } else {
                    // A non-square sticker's height ignores screen width and is a share of 400 px,
                    // so 30 percent gives 120 px.
                    overlayImage.getLayoutParams().height = percentage * 400 / 100;
                }

                // Only positions 1 to 3 set a gravity. Any other value keeps the current layout
                // gravity.
                switch (currentProduct.overlayImage.position) {
                    case 1:
                        ((FrameLayout.LayoutParams) overlayImage.getLayoutParams()).gravity = Gravity.TOP | Gravity.START;
                        break;
                    case 2:
                        ((FrameLayout.LayoutParams) overlayImage.getLayoutParams()).gravity = Gravity.TOP | Gravity.END;
                        break;
                    case 3:
                        ((FrameLayout.LayoutParams) overlayImage.getLayoutParams()).gravity = Gravity.CENTER;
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
                        .into(overlayImage);

                overlayImage.setVisibility(View.VISIBLE);
            } else {
                overlayImage.setVisibility(View.GONE);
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
                checkCustomWebviewOption();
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
                } else if (addCartText.getText().toString().equals(viewInCartText)) {
                    Intent cartIntent = new Intent(this, CartActivity.class);
                    startActivity(cartIntent);
                } else if (variantWebviewFormEnabled && isBackPressed) {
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


    void showProductNotFound() {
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


    /**
     * The dialog cannot be dismissed by the user, and each call replaces loadingDialog without
     * closing the previous one.
     */
    private void showProgressDialog() {
        try {
            LayoutInflater layoutInflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater2.inflate(LayoutRes.template_progress_popup, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ProductDetailsActivity.this, StyleRes.MyDialogTheme);
            builder.setView(popupView);
            builder.setCancelable(false);
            loadingDialog = builder.create();
            loadingDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActionSelected(String action) {
        // Every action other than "SubmitReview" reloads the product, and action must not be null.
        if (action.equals("SubmitReview")) {
            submitReview();
        } else {
            loadProductDetails();
        }
    }


    void updateStickyButton(){
        try {
            // The sticky button is skipped silently until the product and the widget both exist.
            if (!hasStickyButton || currentProduct==null||stickyAddButton==null) return;

            // A product with options and no chosen variant is bound without rendering, so the
            // sticky button cannot add an unspecified variant.
            boolean render = !(selectedVariant == null && currentProduct.isHasOptions());

            stickyAddButton.bindProduct(currentProduct,render);

        } catch (Exception e) {
            e.printStackTrace();}
    }


    public void setupZipcodeValidator(){
        // The layout must contain this view, or the visibility calls fail.
        ZipcodeValidator zipcodeValidator = findViewById(IdRes.zipcodeValidator);
        if (AppConfig.zipcodeValidatorEnabledinPDP) {
            zipcodeValidator.setVisibility(View.VISIBLE);
            zipcodeValidator.attach(this);
        } else {
            zipcodeValidator.setVisibility(View.GONE);
        }
    }


    /**
     * Does nothing when shouldLoadInstantly() is true. Otherwise it picks the label, color and
     * click handlers from three states in order: not back in stock, in stock, and out of stock.
     * Contact-for-price then replaces the label in every state.
     */
    public void updateBuyButtonState(){
        if(!shouldLoadInstantly()){
            productInCart=false;
            if (!isBackInStock) {
                pageUrl = getResources().getString(StringRes.sold_out_button_title);
                addToCartCard.setVisibility(View.VISIBLE);
                quantityCard.setVisibility(View.GONE);
                if(hasButtonBackground) {
                    buyNowButton.setVisibility(View.GONE);
                }
                // defaultPrice, OUT_OF_STOCK_COLOR and cacheKey must be valid color strings when
                // non-empty, because Color.parseColor throws on anything else and nothing in this
                // method catches it.
                if (!defaultPrice.isEmpty()) {
                    buttonColor = Color.parseColor(defaultPrice);
                } else if (!AppConstants.OUT_OF_STOCK_COLOR.isEmpty()) {
                    buttonColor = Color.parseColor(AppConstants.OUT_OF_STOCK_COLOR);
                } else {
                    buttonColor = getResources().getColor(ColorRes.out_of_stock_color);
                }
                buyButtonLayout.setOnClickListener(ProductDetailsActivity::ignoreClick);
                addToCartButton2.setOnClickListener(ProductDetailsActivity::ignoreTap);
                applyButtonStyle("outOfStockTextStyle");
            } else if (currentProduct.isStockAvailable()) {
                pageUrl=buyButtonText;
                buttonColor = Color.parseColor(!cacheKey.isEmpty() ? cacheKey : AppConstants.BUY_BUTTON_COLOR);
                setLayoutVisibility(cartLayout,true);
                // The product is in the cart either way. Deliverability only decides between the
                // update-cart text and viewInCartText.
                if (CartRepository.isProductInCart(currentProduct,cartHelper) && isDeliverable) {
                    productInCart=true;
                    pageUrl =LanguageUtils.getLocalizedText(CartStrings.INSTANCE.getUpdateCartText(),getResources().getString(StringRes.upate_cart));
                    if(isAddToCartHidden) {
                        addToCartCard.setVisibility(View.GONE);
                        quantityCard.setVisibility(View.VISIBLE);
                        if (hasButtonBackground) {
                            buyNowButton.setVisibility(View.VISIBLE);
                        }
                        currentProduct.quantity = CartRepository.getCartQuantity(currentProduct, cartHelper);
                        quantityText.setText(currentProduct.quantity.toString());
                    }
                } else if (CartRepository.isProductInCart(currentProduct,cartHelper)) {
                    productInCart=true;
                    pageUrl=viewInCartText;
                    if(isAddToCartHidden) {
                        addToCartCard.setVisibility(View.GONE);
                        quantityCard.setVisibility(View.VISIBLE);
                        if(hasButtonBackground) {
                            buyNowButton.setVisibility(View.VISIBLE);
                        }
                        currentProduct.quantity = CartRepository.getCartQuantity(currentProduct, cartHelper);
                        quantityText.setText(currentProduct.quantity.toString());
                    }
                } else {
                    productInCart=false;
                    if(isAddToCartHidden) {
                        setupQuantityControls();
                    }
                }
                // Both flags must be set for the buy button to be hidden by tag.
                if(cartLocked&&isBackPressed){
                    hideBuyButtonIfTagged();
                }
                buyButtonLayout.setOnClickListener(this::onRefreshClick2);
                addToCartButton2.setOnClickListener(this::onRetryClick);
                if(hasButtonBackground) {
                    bottomBar.setOnClickListener(this::onQuantityMinusClick);
                    bottomLayout.setOnClickListener(this::onQuantityPlusClick);
                    buyNowButton.setOnClickListener(this::onBuyNowClick);
                }
                applyButtonStyle("addToCartTextStyle");
            }  else {
                pageUrl = LanguageUtils.getLocalizedText(Localization.INSTANCE.getOutOfStockText(), getResources().getString(StringRes.out_of_stock_text));
                setLayoutVisibility(cartLayout,false);
                if(!isContactForPrice()) {
                    if (!defaultPrice.isEmpty()) {
                        buttonColor = Color.parseColor(defaultPrice);
                    } else if (!AppConstants.OUT_OF_STOCK_COLOR.isEmpty()) {
                        buttonColor = Color.parseColor(AppConstants.OUT_OF_STOCK_COLOR);
                    } else {
                        buttonColor = getResources().getColor(ColorRes.out_of_stock_color);
                    }
                }else{
                    buttonColor=Color.parseColor(!cacheKey.isEmpty()?cacheKey:AppConstants.BUY_BUTTON_COLOR);
                }

                if(!hasButtonBackground) {
                    cartIconView.setVisibility(View.GONE);
                    plusIcon.setVisibility(View.GONE);
                }
                buyButtonLayout.setOnClickListener(this::onRefreshClick3);
                addToCartButton2.setOnClickListener(this::onAddToCartClicked);
                applyButtonStyle("outOfStockTextStyle");

            }
            // Contact-for-price replaces the label, so the subscription label is applied only when
            // it is off.
            if(isContactForPrice()){
                pageUrl= LanguageUtils.getLocalizedText(CartStrings.INSTANCE.getContactForPriceText(),appContext.getString(StringRes.contact_for_price));
            }else{
                pageUrl=resolveSubscriptionLabel(pageUrl);
            }
            // This snapshots the final label. Later changes to pageUrl in this method only reach
            // cartButtonText.
            currentUrl=pageUrl;
            // This runs 50 ms later on the main thread and reads buttonColor at that time, so the
            // out-of-stock recoloring below still reaches these backgrounds. The label, however,
            // comes from currentUrl, which was taken before that branch changed pageUrl.
            Runnable submitTask = new Runnable() {
                @Override
                public void run() {
                    // A color of -1 is also opaque white as an ARGB int, so white can never be
                    // applied here and falls back to BUY_BUTTON_COLOR instead.
                    if (buttonColor != -1) {
                        ((GradientDrawable) addToCartButton2.getBackground()).setColor(buttonColor);
                        ((GradientDrawable) buyButtonLayout.getBackground()).setColor(buttonColor);
                    } else {
                        ((GradientDrawable) addToCartButton2.getBackground()).setColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
                        ((GradientDrawable) buyButtonLayout.getBackground()).setColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
                    }
                    ((GradientDrawable) getPrimaryButtonLayout(ProductDetailsActivity.this).getBackground()).setColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
                    ((GradientDrawable) getSecondaryButtonLayout(ProductDetailsActivity.this).getBackground()).setColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
                    addCartText.setText(currentUrl);
                    addCartSecondaryText.setText(currentUrl);
                    // This clears every pending callback and message on mainHandler, not only this
                    // task, so anything else posted to the same handler is dropped as well.
                    mainHandler.removeCallbacks(this);
                    mainHandler.removeCallbacksAndMessages(null);

                    // The access-denied title is applied after the normal label so it always wins,
                    // and all four buttons stay disabled until this method runs again.
                    if(accessDeniedShown){
                        String title = LanguageUtils.getLocalizedText(Localization.INSTANCE.getAccessDeniedText(),getResources().getString(StringRes.access_denied));

                        addCartText.setText(title);
                        addCartSecondaryText.setText(title);
                        buyButtonLayout.setEnabled(false);
                        addToCartButton2.setEnabled(false);
                        getPrimaryButtonLayout(ProductDetailsActivity.this).setEnabled(false);
                        getSecondaryButtonLayout(ProductDetailsActivity.this).setEnabled(false);

                    }

                    if(AppConfig.lockedRouteHidePrice){
                        centeredRow.setVisibility(View.INVISIBLE);
                    }
                }};
            mainHandler.postDelayed(submitTask,50);
            if(AppConfig.boldSubscriptionEnabled) {
                if(boldSubscriptionWidget!=null){
                    boldSubscriptionWidget.refresh();
                }
            }
            updateBackInStockVisibility();
            // With add-to-cart hidden, an out-of-stock product gets its card recolored and its tap
            // turned into a no-op, overriding the handlers set above.
            if (isAddToCartHidden) {
                if (currentProduct.isStockAvailable) {
                    bannerContainer.setVisibility(View.VISIBLE);
                    updateBannerSection();
                } else {
                    pageUrl = LanguageUtils.getLocalizedText(Localization.INSTANCE.getOutOfStockText(), getResources().getString(StringRes.out_of_stock_text));
                    if (!defaultPrice.isEmpty()) {
                        buttonColor = Color.parseColor(defaultPrice);
                    } else if (!AppConstants.OUT_OF_STOCK_COLOR.isEmpty()) {
                        buttonColor = Color.parseColor(AppConstants.OUT_OF_STOCK_COLOR);
                    } else {
                        buttonColor = getResources().getColor(ColorRes.out_of_stock_color);
                    }
                    addToCartCard.setCardBackgroundColor(buttonColor);
                    addToCartCard.setVisibility(View.VISIBLE);
                    quantityCard.setVisibility(View.GONE);
                    if(hasButtonBackground) {
                        buyNowButton.setVisibility(View.GONE);
                    }
                    cartButtonText.setText(pageUrl);
                    addToCartCard.setOnClickListener(ProductDetailsActivity::noOpClick);
                }

            }
            // The section is shown only when the product is out of stock, and only while no
            // customization has been applied.
            if(hasButtonBackground && !customizationApplied){
                setSectionVisibility(!currentProduct.isStockAvailable);
            }
        }
    }


    /**
     * This is false until currentProduct is set, and false whenever contact-for-price is turned
     * off in the config.
     */
    boolean isContactForPrice() {
        if (currentProduct != null && AppConfig.contactForPriceEnabled) {
            return AppUtils.instance.hasContactForPriceTag(currentProduct.tags);
        }
        return false;
    }


    /**
     * isInStock must not be null, because unboxing it throws. Out-of-stock adds send no event.
     */
    public void trackAddToCart(Boolean isInStock) {

        if(isInStock){
            if (UserSession.getCurrentUser() != null) {
                sendAddToCartEvent(appContext, currentProduct.getProductID(), UserSession.getCurrentUser().id, cartProductIds);
            } else {
                sendAddToCartEvent(appContext, currentProduct.getProductID(), "", cartProductIds);
            }
        }

    }


    /**
     * Returns true when a cart line has this product ID (case-insensitive) and the same custom
     * attributes. It also sets isInCart and the button label to match. An empty cart gives false.
     * An exception leaves the result false, but any labels already set are kept.
     */
    public boolean matchesCartAttributes(JSONObject productAttributes) {
        boolean matchFound = false;
        try {
            List<Product> cartProducts = CartRepository.getCartProducts(cartHelper, "");
            for (Product cartProduct : cartProducts) {
                if (cartProduct.getProductID().equalsIgnoreCase(currentProduct.getProductID())) {
                    JsonParser parser = new JsonParser();
                    // String.valueOf turns a null into the text "null", which parses to JsonNull,
                    // so two products with no custom attributes count as a match.
                    JsonElement cartAttributes = parser.parse(String.valueOf(cartProduct.customAttributes));
                    JsonElement selectedAttributes = parser.parse(String.valueOf(productAttributes));

                    // Gson compares the trees by structure. Object key order does not matter, but
                    // array element order does.
                    if (cartAttributes.equals(selectedAttributes)) {
                        matchFound = true;
                        break;
                    }
                }
            }
            if(matchFound){
                productInCart=true;
                pageUrl=viewInCartText;
            }else{
                productInCart=false;
                pageUrl=buyButtonText;
            }
            pageUrl=resolveSubscriptionLabel(pageUrl);
            currentUrl=pageUrl;
            addCartText.setText(currentUrl);
            addCartSecondaryText.setText(currentUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return matchFound;
    }


    public void sendAddToCartEvent(Context context, String productID, String customerId, String cartIds) {
        try {
            // The timestamp uses the device's default locale and time zone format.
            String triggeredAt = DateFormat.getDateTimeInstance().format(new Date());
            String eventUrl = AppConstants.BASE_API_URL + "/v4/cross-sell/eventapi?appid=" + AppConstants.APP_ID;
            JSONObject body = new JSONObject();
            JSONObject headers = new JSONObject();
            // The Authorization header is built from the signed event URL, so it is tied to this
            // exact URL and query.
            headers.put("Authorization", ViewUtils.buildAuthorizationHeader(ViewUtils.signUrl(eventUrl)));
            body.put("eventtype", "addtocart");
            body.put("productid", productID);
            body.put("pagetype", "product_page");
            body.put("cartproductids", cartIds);
            body.put("deviceid", DeviceUtils.getDeviceId(context));
            body.put("customerid", customerId);
            body.put("triggeredat", triggeredAt);
            ApiClient.post(eventUrl, headers, body, new ApiCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    ViewUtils.handleEventResponse(context, response);
                }

                @Override
                public void onFailure(String error) {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void bindHorizontalList(HorizontalRecyclerView recyclerView, List<Product> items, int flexDirection) {
        try {
            // Extra list settings are passed through only when extraJson has been set.
            if(extraJson!=null){
                recyclerView.setProductsWithSettings(items, ViewUtils.getListConfig(),extraJson,null);
            }else  {
                recyclerView.setProducts(items, ViewUtils.getListConfig());
            }
        }catch (Exception  e){
            e.printStackTrace();

        }

    }


    /**
     * Encodes at JPEG quality 100 into memory. JPEG has no alpha channel, so transparent pixels
     * lose their transparency, and the whole encoded image is held in one array.
     */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }


    /**
     * A null option list hides the action area. An empty list falls through to the last branch,
     * which also hides it. Only a non-empty list builds a selector.
     */
    void setupOptions() {
        if (currentProduct.getOptions() == null) {
            actionLayout.setVisibility(View.GONE);
        } else {
            if (AppConfig.hideVariantThatDoesNotExist && currentProduct.getOptions().size() > 0) {
                HashMap<String, List<ProductVariant>> variantMap = AppUtils.instance.buildVariantMap(currentProduct);
                variantSelector = new VariantSelectorView(ProductDetailsActivity.this, currentProduct.options, currentProduct.variants, variantMap, currentProduct);
                variantSelector.setVariantSelectedListener(this);
                // Defaults are applied before the selector is attached, so it first appears with
                // the preselected values.
                if (AppConfig.autoSelectOptionValues) {
                    variantSelector.applyDefaultSelections();
                }
                actionLayout.setVisibility(View.VISIBLE);
                actionLayout.addView(variantSelector);
            } else if (currentProduct.getOptions().size() > 0) {
                actionLayout.setVisibility(View.VISIBLE);
                String additionalInfoString = "";
                try {
                    // A missing "options" object throws here and is caught, which leaves
                    // additionalInfoString empty.
                    if (widgetsJson.getJSONObject("options").has("additional_info_color")) {
                        additionalInfoString = widgetsJson.getJSONObject("options").getString("additional_info_color");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                variantSelector2 = new OptionsAdapter(ProductDetailsActivity.this, currentProduct, sizeChartEnabled, sizeChartJson, additionalInfoString, "ProductDetails");
                try {
                    if (widgetsJson.has("options")) {
                        // Both keys must be present. If either lookup throws, setGridLayout is
                        // skipped and the adapter keeps its own layout.
                        boolean gridLayoutEnabled = widgetsJson.getJSONObject("options").getBoolean("gridLayoutEnabled");
                        int columnCount = widgetsJson.getJSONObject("options").getInt("columnCount");
                        variantSelector2.setGridLayout(gridLayoutEnabled, columnCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The platform name must match exactly, including case; an unmatched name gets no
                // listener.
                if (AppConstants.STORE_PLATFORM.equals("Shopify")) {
                    variantSelector2.setShopifyListener(new OptionsAdapter.ShopifyOptionListener() {
                        @Override
                        public void onOptionChanged(ProductOption option, OptionValue selectedValue, int optionPosition, String value, int valuePosition) {
                            if (option != null && selectedValue != null) {
                                try {
                                    if (option.isCustomOption()) {
                                        if (currentProduct.customAttributes == null) {
                                            currentProduct.customAttributes = new JSONObject();
                                        }
                                        // Checkbox options toggle a value in or out of a
                                        // multi-value selection instead of replacing it.
                                        if (option.getType().equalsIgnoreCase("checkbox")) {
                                            currentProduct.getOptions().get(optionPosition).addOrRemoveSelectedOptionValue(selectedValue);
                                            try {
                                                // An empty value removes the attribute key rather
                                                // than storing an empty string.
                                                if (!value.isEmpty()) {
                                                    currentProduct.customAttributes.put(option.getName(), value);
                                                } else {
                                                    currentProduct.customAttributes.remove(option.getName());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            JSONArray jArray = new JSONArray();
                                            // The array starts from the existing hidden-product
                                            // entries. The key is cleared only when the toggled
                                            // value carries a hidden product, so entries for other
                                            // values survive and are written back below.
                                            if (currentProduct.customAttributes.has("vjr_hidden_products")) {
                                                jArray = currentProduct.customAttributes.getJSONArray("vjr_hidden_products");
                                                if (option.getOptionValues().get(valuePosition).getHiddenProduct() != null) {
                                                    currentProduct.customAttributes.remove("vjr_hidden_products");
                                                }
                                            }
                                            // Drop the hidden product entry of the toggled value; it is re-added below if still selected
                                            if (option.getOptionValues().get(valuePosition).getHiddenProduct() != null) {
                                                // Removes only the first entry whose option_value
                                                // matches, so at most one entry goes per toggle.
                                                for (int k = 0; k < jArray.length(); k++) {
                                                    if (((JSONObject) jArray.get(k)).getString("option_value").equals(option.getOptionValues().get(valuePosition).getHiddenProduct().optionTitle)) {
                                                        jArray.remove(k);
                                                        break;
                                                    }
                                                }
                                            }
                                            // Every value still selected is passed the same array,
                                            // so the final list covers the whole current
                                            // selection.
                                            if (currentProduct.getOptions().get(optionPosition).getSelectedOptionValues().size() > 0) {
                                                for (OptionValue selectedOptionValue : currentProduct.getOptions().get(optionPosition).getSelectedOptionValues()) {
                                                    currentProduct.setCustomAttributesForHiddenProducts(selectedOptionValue, option, true, jArray);
                                                }
                                            }
                                        } else if (option.getType().equalsIgnoreCase("uploadfile")) {
                                            // A null name means the upload was cleared; both image
                                            // keys are removed together so they never disagree.
                                            if (selectedValue.getName() == null) {
                                                currentProduct.customAttributes.remove("image");
                                                currentProduct.customAttributes.remove("image_key_name");
                                            } else {
                                                currentProduct.getOptions().get(optionPosition).setSelectedOptionValue(selectedValue);
                                                currentProduct.customAttributes.put("image", selectedValue.getName());
                                                currentProduct.customAttributes.put("image_key_name", selectedValue.getKeyName());
                                            }
                                            // Runs on both paths, so a cleared upload also
                                            // refreshes the hidden-product attributes.
                                            currentProduct.setCustomAttributesForHiddenProducts(selectedValue, option, false, null);
                                        } else {
                                            currentProduct.getOptions().get(optionPosition).setSelectedOptionValue(selectedValue);
                                            currentProduct.customAttributes.put(option.getName(), selectedValue.getName());
                                            currentProduct.setCustomAttributesForHiddenProducts(selectedValue, option, false, null);
                                        }
                                        // Only custom options update the buy button here; variant
                                        // options go through the price and quantity refreshes
                                        // below.
                                        updateBuyButtonState();
                                    } else {
                                        // The language value is fetched by valuePosition, so this
                                        // list must have the same order and length as the option's
                                        // values.
                                        if (!currentProduct.getOptions().get(optionPosition).getDefaultLanguageOptionValues().isEmpty()) {
                                            currentProduct.getOptions().get(optionPosition).setSelectedLanguageOptionValue(currentProduct.getOptions().get(optionPosition).getDefaultLanguageOptionValues().get(valuePosition));
                                        }
                                        currentProduct.getOptions().get(optionPosition).setSelectedOptionValue(selectedValue);
                                        currentProduct.setIsStockAvailable(selectedValue.isStockAvailable());
                                        // A variant change may discard all custom attributes;
                                        // availability is recomputed only in that case.
                                        if (shouldResetCustomAttributes(ProductDetailsActivity.this)) {
                                            currentProduct.customAttributes = new JSONObject();
                                            refreshAvailability(ProductDetailsActivity.this);
                                        }
                                        if (currentProduct.getOptions() != null) {
                                            if (currentProduct.getOptions().size() > 0) {
                                                updateCartState(ProductDetailsActivity.this);
                                            }
                                        } else {
                                            currentProduct.setOptionString("");
                                            currentProduct.setOptionTitle("");
                                        }
                                        refreshProductState(ProductDetailsActivity.this);
                                        triggerPriceUpdate(ProductDetailsActivity.this);
                                        refreshQuantity(ProductDetailsActivity.this);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Price is refreshed before the selection is cleared, and the
                                // cleared option is still addressed by optionPosition.
                                triggerPriceUpdate(ProductDetailsActivity.this);
                                currentProduct.setOptionTitle("");
                                currentProduct.getOptions().get(optionPosition).setSelectedOptionValue(null);
                            }
                            // Runs after every change, including clears and swallowed exceptions,
                            // so the sticky button follows the latest state.
                            if (hasStickyButton) {
                                updateStickyButton();
                            }
                        }
                    });
                    variantSelector2.setProductActionsListener(new OptionsAdapter.ProductActionsListener() {
                        @Override
                        public void onRefresh() {
                            refreshOptionViews(ProductDetailsActivity.this);
                        }
                        @Override
                        public void onDismiss() {
                            hasBaseImage = false;
                        }

                        @Override
                        public void onCheckout() {
                            initViewModel();
                            // A new picker and callback are created on each checkout and replace
                            // the previous ones.
                            analyticsTracker = new MediaPicker(appContext);
                            analyticsTracker.setCallback(new MediaPickerCallback() {
                                @Override
                                public void onPermissionsRequested(@NonNull String[] permissions) {
                                    getPermissionLauncher(ProductDetailsActivity.this).launch(permissions);
                                }

                                @Override
                                public void onIntentRequested(int requestCode, @NonNull Intent intent) {
                                    // The request code is stored before the launch, so it is
                                    // already set when the result comes back.
                                    pickerMode = requestCode;
                                    activityLauncher.launch(intent);
                                }
                            });
                            analyticsTracker.setPickerLauncher(mediaPickerLauncher);
                            analyticsTracker.pickImage();
                        }
                    });
                } else if (AppConstants.STORE_PLATFORM.equals("KartRocket") || AppConstants.STORE_PLATFORM.equals("Opencart")) {
                    // The "Dpo" option is taken out of the list and handed to the adapter separately
                    for (int i = 0; i < currentProduct.getOptions().size(); i++) {
                        // The option is removed before the adapter gets the list, so
                        // optionPosition in the listeners below indexes the shortened list.
                        if (currentProduct.getOptions().get(i).getName().equals("Dpo")) {
                            selectedOption = currentProduct.getOptions().get(i);
                            currentProduct.getOptions().remove(i);
                        }
                    }
                    // selectedOption is a field that is never reset here, so it stays null only if
                    // no "Dpo" option has ever been found.
                    variantSelector2.setDpoOption(selectedOption);
                    variantSelector2.setKartListener(new OptionsAdapter.KartOptionListener() {
                        @Override
                        public void onOptionSelected(ProductOption option, OptionValue selectedValue, int optionPosition) {
                            // The toggle compares by reference, so an equal but different
                            // OptionValue instance is selected rather than cleared.
                            if (option != null && selectedValue != null) {
                                // Selecting the already selected value clears it
                                if (currentProduct.getOptions().get(optionPosition).getSelectedOptionValue() == selectedValue) {
                                    currentProduct.getOptions().get(optionPosition).setSelectedOptionValue(null);
                                } else {
                                    currentProduct.getOptions().get(optionPosition).setSelectedOptionValue(selectedValue);
                                }
                                getSelectedVariantTitle(ProductDetailsActivity.this);
                                triggerPriceUpdate(ProductDetailsActivity.this);
                                refreshQuantity(ProductDetailsActivity.this);
                            } else {
                                triggerPriceUpdate(ProductDetailsActivity.this);
                                currentProduct.setOptionTitle("");
                                currentProduct.getOptions().get(optionPosition).setSelectedOptionValue(null);
                            }
                        }

                        @Override
                        public void onOptionChanged(ProductOption option, OptionValue selectedValue, int optionPosition) {
                            if (option != null && selectedValue != null) {
                                try {
                                    currentProduct.getOptions().get(optionPosition).setSelectedOptionValue(selectedValue);
                                    // The available quantity comes from a value only during the
                                    // first load. Later selections keep the quantity set then.
                                    if (isFirstLoad) {
                                        currentProduct.setAvailableQuantity(selectedValue.getQuantity());
                                    }
                                    // Images are replaced only when auto-loading is on and the
                                    // value has at least one image; the first image becomes the
                                    // product image URL.
                                    if (autoLoadImages && selectedValue.getImagesArray().size() > 0) {
                                        List<String> imgArray = selectedValue.getImagesArray();
                                        applyImageUrls(ProductDetailsActivity.this, imgArray);
                                        currentProduct.setImageUrl(imgArray.get(0));
                                    }
                                    getSelectedVariantTitle(ProductDetailsActivity.this);
                                    triggerPriceUpdate(ProductDetailsActivity.this);
                                    refreshQuantity(ProductDetailsActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                triggerPriceUpdate(ProductDetailsActivity.this);
                                currentProduct.setOptionTitle("");
                                currentProduct.getOptions().get(optionPosition).setSelectedOptionValue(null);
                            }
                        }
                    });
                } else {
                    if (AppConstants.STORE_PLATFORM.equals("WooCommerce")) {
                        variantSelector2.setWooCommerceListener(new OptionsAdapter.WooCommerceOptionListener() {
                        });
                    }
                }
                // The adapter is set and notified before the height is fixed, so the measurement
                // sees all rows. A ListView inside a scroll view does not size itself to its
                // content.
                optionsList.setAdapter(variantSelector2);
                variantSelector2.notifyDataSetChanged();
                ViewUtils.fixListHeight(optionsList);
            } else {
                actionLayout.setVisibility(View.GONE);
                // The title's visibility is touched only when a size chart exists. A chart value
                // of two characters or fewer counts as absent.
                if (sizeChartEnabled) {
                    if (currentProduct.getSizechartImage().length() > 2) {
                        titleTextView.setVisibility(View.VISIBLE);
                    } else {
                        titleTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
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
                AppUtils.trackProductView(currentProduct, source, this);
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
            customLockText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            reviewCountText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            writeReviewText.setTypeface(AppConstants.TYPEFACE_BOLD);
            writeReviewButton.setTypeface(AppConstants.TYPEFACE_BOLD);

            quadPayText.setTypeface(AppConstants.TYPEFACE_BOLD);
            descriptionText.setTypeface(AppConstants.TYPEFACE_BOLD);
            addCartSecondaryText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            addCartSecondaryText.setText(LanguageUtils.translate(CartStrings.INSTANCE.getLanguageCode(), getString(StringRes.quantity_label)));

            ImageUtils.Companion.setIconTint(bagIcon, appContext);

            sizeChartText.setTypeface(AppConstants.TYPEFACE_BOLD);
            Localization localization = Localization.INSTANCE;
            sizeChartText.setText(LanguageUtils.translate(localization.getSizeChartLocale(), getString(StringRes.size_chart_label)));

            qty_edit_text.setTypeface(AppConstants.TYPEFACE_DEFAULT);

            deliveryInText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            deliveryInText.setText(LanguageUtils.translate(localization.getDeliveryLocale(), getString(StringRes.delivery_in)));

            optionTitle.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            optionTitle.setText(LanguageUtils.translate(localization.getOptionsLocale(), getString(StringRes.options_label)));

            discountText2.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            discountText2.setText(LanguageUtils.translate(localization.getDiscountLocale(), getString(StringRes.discount_text_title)));

            bulkDiscountsText.setTypeface(AppConstants.TYPEFACE_BOLD);

            optionsTitleText.setTypeface(AppConstants.TYPEFACE_BOLD);

            attributesTitle.setTypeface(AppConstants.TYPEFACE_BOLD);

            askQuestionText.setTypeface(AppConstants.TYPEFACE_DEFAULT);

            descriptionTitle.setTypeface(AppConstants.TYPEFACE_BOLD);
            viewDescriptionText.setTypeface(AppConstants.TYPEFACE_BOLD);
            viewDescriptionText.setText(LanguageUtils.translate(localization.getDescriptionLocale(), getResources().getString(StringRes.view_full_description)));
            attributesTitle.setTypeface(AppConstants.TYPEFACE_BOLD);

            quadPayText.setTypeface(AppConstants.TYPEFACE_BOLD);
            askQuestionText.setTypeface(AppConstants.TYPEFACE_BOLD);
            addCartText.setTypeface(AppConstants.TYPEFACE_BOLD);

            updateStickerImage(false);

            // When isProductInCart reports this product for cartHelper, isInWishlist is set.
            // cancelWishlistAnimation then runs 1000 ms later on the current thread's Looper.
            if (CartRepository.isProductInCart(currentProduct.getProductID(), cartHelper)) {
                isInWishlist = true;
                new Handler().postDelayed(() -> cancelWishlistAnimation(), 1000);
            }

            wishlistAnimation.setOnClickListener(this::onWishlistClicked);

            actionHelper = new MinMaxifyHelper();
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
                if (productPageFlags.has("description") && productPageFlags.getBoolean("description")) {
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
                quadPayLayout.setVisibility(View.GONE);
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
            if(productPageFlags.has("share_enabled")){
                if(productPageFlags.getBoolean("share_enabled")){
                    shareButton.setVisibility(View.VISIBLE);
                    addToCartLayout.setVisibility(View.VISIBLE);
                }else{
                    shareButton.setVisibility(View.GONE);
                    addToCartLayout.setVisibility(View.GONE);
                }
            }

            // optBoolean defaults to false, so the vendor line stays as laid out unless the JSON
            // asks for it.
            if (productPageFlags.optBoolean("show_vendor", false)) {
                dispatchTextView.setVisibility(View.VISIBLE);
                if (AppConfig.enableVendorRedirection) {
                    dispatchTextView.setTextColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
                    dispatchTextView.setPaintFlags(dispatchTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    dispatchTextView.setOnClickListener(this::onVendorClicked);
                }
            }

            // This overwrites a global AppConfig flag, so the value from this product stays in
            // effect for later screens.
            if(productPageFlags.has("judgeme_validation_enabled")){
                AppConfig.judgemeValidationEnabled = productPageFlags.getBoolean("judgeme_validation_enabled");
            }

            // The sticky bar shows only when the buy button is frozen and the load is not instant.
            // In every other case the plain action container is used.
            if(productPageFlags.has("freeze_buy_button")){
                autoHideToolbar =  productPageFlags.getBoolean("freeze_buy_button");
                if (autoHideToolbar && !shouldLoadInstantly()) {
                    loadCartIcon();
                    addToCartLayout2.setVisibility(View.VISIBLE);
                }  else {
                    addCartContainer.setVisibility(View.VISIBLE);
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

            horizontalTopView.setVisibility(View.GONE);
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
                adjustHeightLayout.setVisibility(View.GONE);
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
        fileUploadViewModel.uploadFileWithBody(request, new UploadCallback() {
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
                    // it and variantSelector2 exists; the line then goes to the cart with it.
                    if (json.has("imageUrl") && variantSelector2 != null) {
                        try {
                            stringCallback.onStringResult(json.getString("imageUrl"));
                            addToCart();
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
                if(productPageFlags.has("webViewViewDescriptionEnabled")){
                    isFormSubmitted = productPageFlags.getBoolean("webViewViewDescriptionEnabled");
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
                if (productPageFlags.getBoolean("description")) {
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


    /**
     * The content layout stays hidden until isLoaded2 is true. Any exception, including a layout
     * that is not yet bound, is printed and ignored.
     */
    void updateContentVisibility(){
        try{
            if(!isLoaded2) {
                contentLayout2.setVisibility(View.GONE);
            }else{
                contentLayout2.setVisibility(View.VISIBLE);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }



    public void showRestrictedQuantityAlert(){
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
        String localizedMessage = Localization.instance.getRestrictQuantityAlertMessage();
        String qty = appContext.getResources().getString(StringRes.product_details_page_restrict_Quantity_based_on_sku_alert_message);
        // Uses the localized message, with the string resource as fallback, then puts
        // AppConfig.restrictedQuantity in place of the QUANTITY token. For example, a limit of 5
        // shows "5" where the token was.
        qty = LanguageUtils.translate(localizedMessage, qty).replace(ProductFields.ProductField.QUANTITY.getValue(), String.valueOf(AppConfig.restrictedQuantity));
        alertDialogHelper.show(this, AppConstants.EMPTY_STRING, qty);
    }




    @Override
    public void trackEvent(HashMap<String, String> eventData){
        EventTracker.track(ProductDetailsActivity.this, ProductDetailsActivity.this, eventData);
    }



    /**
     * Skipped when the product ID is empty. A failed fetch reloads the whole product page instead
     * of keeping stale data.
     */
    public void loadReviews2() {
        if (!currentProduct.getProductID().isEmpty()) {
            ApiClient.fetchProductReviews(currentProduct.getProductID(), new ApiCallback<Product>() {
                @Override
                public void onFailure(String error) {
                    reloadProductPage(ProductDetailsActivity.this);
                }
                @Override
                public void onSuccess(Product productInfo) {
                    try {
                        // Existing reviews are replaced only by a non-empty list. The counts and
                        // average rating are always overwritten.
                        if(productInfo.getReviews() != null && productInfo.getReviews().size() > 0) {
                            currentProduct.setReviews(productInfo.getReviews());
                        }
                        currentProduct.setRatingCount(productInfo.getRatingCount());
                        // Taken before the count is overwritten. Replacing the whole string with
                        // the new text makes the label just the new count plus the localized
                        // "reviews" word, e.g. "5 reviews".
                        String previousReviewCount = ProductDetailsActivity.currentProduct.getReviewCount().toString();
                        currentProduct.setReviewCount(productInfo.getReviewCount());
                        currentProduct.setAverageRating(productInfo.getAverageRating());
                         // A positive average shows the rating bar and hides the write-review
                         // button. A zero average shows the button instead. Both paths refresh
                         // review visibility.
                         if (currentProduct.getAverageRating() > 0) {
                            ratingBar.setScore(ProductDetailsActivity.currentProduct.getAverageRating());
                            ratingBar.setVisibility(View.VISIBLE);
                            ratingLayout.setVisibility(View.VISIBLE);
                             writeReviewButton.setVisibility(View.GONE);
                            reviewCountLabel = previousReviewCount.replace(previousReviewCount, ProductDetailsActivity.currentProduct.getReviewCount().toString() + " " + getString(StringRes.reviews));
                            reviewCountText.setText(" ("+reviewCountLabel+") ");
                            refreshReviewVisibility(ProductDetailsActivity.this);
                        }else{
                            writeReviewButton.setVisibility(View.VISIBLE);
                            refreshReviewVisibility(ProductDetailsActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }



    /**
     * Any missing view aborts the rest of the setup silently.
     */
    public void setupOutOfStockViews() {
        try {
            alertEmailField = findViewById(IdRes.notify_email_edittext);
            emailButton = findViewById(IdRes.email_button);
            emailButton.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            backInStockContainer = (FrameLayout) findViewById(IdRes.notify_frame_layout);
            outOfStockText = findViewById(IdRes.tvOutOfStock);
            emailToNotifyText = findViewById(IdRes.tvEmailToNotify);

            outOfStockText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            outOfStockText.setText(LanguageUtils.translate(Localization.instance.getOutOfStockText(), getString(StringRes.out_stock_text)));
            emailToNotifyText.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            emailToNotifyText.setText(LanguageUtils.translate(Localization.instance.getOutOfStockEmailText(), getString(StringRes.out_stock_email_text)));
            alertEmailField.setTypeface(AppConstants.TYPEFACE_DEFAULT);
            // Overrides the default typeface set a few lines above.
            emailButton.setTypeface(AppConstants.TYPEFACE_BOLD);
            emailButton.setText(LanguageUtils.translate(Localization.instance.getEmailMeButtonTitle(), getString(StringRes.email_me_button_title)));

            // The email field is prefilled and the button gets a colour and click handler only
            // when this flag is on.
            if (AppConfig.bactToStockFlagEnabled) {

                if (UserSession.getCurrentUser() != null) {
                    alertEmailField.setText(UserSession.getCurrentUser().email);
                }
                emailButton.setBackgroundColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
                emailButton.setOnClickListener(view -> onRefreshClick(view));
            }
        } catch (Exception e) {e.printStackTrace();}
    }


    @Override
    public void onBackPressed() {
        // Opening from a notification (matched case-insensitively) goes to the home screen rather
        // than back.
        if(source.equalsIgnoreCase("Notification")) {
            //go to home page
            Intent intent = new Intent(ProductDetailsActivity.this, HomeActivity.class);
            // If HomeActivity is already in the task, every activity above it is cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else {
            try{
                // A failure while pausing video still lets the back press go through.
                pauseVideoPlayers();
            }catch (Exception ex){ex.printStackTrace();}
            super.onBackPressed();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 101, whatever the resultCode, refetches the reviews.
        if (requestCode == 101) {
            loadReviews2();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever it changes is already in
        // place when the layout below is inflated.
        applyLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        hostActivity = this;
        appContext = this;
        // Cleared here so nothing from a product shown earlier is visible through the static field
        // while this one loads.
        currentProduct = new Product();
        variantPreselected = false;
        // Initialize UI components
        nameLayout = findViewById(R.id.nameLayout);
        sizeChartText = findViewById(R.id.sizechart_textview);
        writeReviewText = findViewById(R.id.write_review_textview);
        customLockText = findViewById(R.id.custom_lock_text);
        writeReviewButton = findViewById(R.id.write_review);
        dispatchTextView = findViewById(R.id.vendor_name);
        taxLabelText = findViewById(R.id.tvTaxLabel);
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        // The shimmer shows while the product loads. The scroll view is hidden further down for
        // the same period.
        setShimmerVisible(true); // Show Shimmer effect
        dispatchText = findViewById(R.id.dispatch_time_textview);
        descriptionText = findViewById(R.id.variant_based_text_textview);
        parentLayout = findViewById(R.id.parent);
        wishlistAnimation = findViewById(R.id.btnAddToFavPDP);
        wishlistLayout = findViewById(R.id.wishlist_layout);
        overlayImageLayout = findViewById(R.id.overlay_image_layout);
        overlayImage = findViewById(R.id.overlay_image_Id);
        horizontalTopView = findViewById(R.id.horizontal_top_view);
        nameText = findViewById(R.id.product_name);
        mrpText = findViewById(R.id.retail_price_textview);
        sellingPriceText = findViewById(R.id.selling_price_textview);
        prefixText = findViewById(R.id.prefix_textview);
        suffixText = findViewById(R.id.suffix_textview);
        discountText2 = findViewById(R.id.discount_textview);
        addCartText = findViewById(R.id.add_cart_textview);
        bulkDiscountsLayout = findViewById(R.id.bulk_discounts_layout);
        bulkDiscountsText = findViewById(R.id.tvBulkDiscounts);
        addCartSecondaryText = findViewById(R.id.add_cart_secondary_textview);
        imagePager = findViewById(R.id.viewpager);
        imageRecycler = findViewById(R.id.viewpager_indicator_list);
        optionsList = findViewById(R.id.variants_listview);
        actionLayout = findViewById(R.id.variants_layout);
        optionsTitleText = findViewById(R.id.tvOptions);
        relatedProductsLayout = findViewById(R.id.related_products_layout);
        relatedProductsTitle = findViewById(R.id.tvRelatedProducts);
        scrollIdentifierLayout = findViewById(R.id.scroll_identifier_layout);
        addCartContainer = findViewById(R.id.checkout_button_layout);
        addToCartLayout2 = findViewById(R.id.secondary_btn_layout);
        buyButtonLayout = findViewById(R.id.buy_button);
        addToCartButton2 = findViewById(R.id.secondary_buy_button);
        addToCartLayout = findViewById(R.id.share);
        shareTitleText = findViewById(R.id.tvShareTitle);
        cartLayout = findViewById(R.id.cart);
        secondaryLayout = findViewById(R.id.secondary);
        scrollView = findViewById(R.id.scroll_view);
        attributesList = findViewById(R.id.attributes_listview);
        shareButton = findViewById(R.id.shareButton);
        secondaryShareLayout = findViewById(R.id.share_secondary);
        shareText = findViewById(R.id.tvShare);
        variantListView = findViewById(R.id.delivery_info_listview);
        pincodeLayout = findViewById(R.id.pincode_parent);
        customParaLayout = findViewById(R.id.custom_para);
        deliveryPromiseList = findViewById(R.id.delivery_promise_listview);
        qty_edit_text = findViewById(R.id.quantity_edittext);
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
        bannerContainer2 = findViewById(R.id.lv_banner);
        adjustHeightLayout = findViewById(R.id.adj_height_layout);
        dividerLayout = findViewById(R.id.divider);
        quadPayImage = findViewById(R.id.imgQuadPay);
        quadPayLayout = findViewById(R.id.rlQuadPay);
        quadPayText = findViewById(R.id.tvQuadPayText);
        emiFallbackFrame = findViewById(R.id.emi_fallback_frame);
        centeredRow = findViewById(R.id.prices_layout);
        contentLayout2 = findViewById(R.id.quantity_editor_layout);
        optionTitle = findViewById(R.id.option_title_textview);
        deliveryInLayout = findViewById(R.id.delivery_in_linear);
        deliveryInText = findViewById(R.id.tvDeliveryIn);
        askQuestionLayout = findViewById(R.id.rlAskQuestion);
        askQuestionText = findViewById(R.id.tvAskQuestion);
        quantityText = findViewById(R.id.quantity_textview);
        recentsLayout = findViewById(R.id.recents_layout);
        ratingLayout = findViewById(R.id.rating_layout);
        ratingBar = findViewById(R.id.rating_bar);
        reviewCountText = findViewById(R.id.rating_count_textview);
        reviewCountLabel = countTemplate + " " + getString(StringRes.reviews);
        addToCartContainer = findViewById(R.id.recents_layout);
        bannerContainer = findViewById(R.id.minus_plus_layout);
        quantityCard = findViewById(R.id.plus_minus_cardview);
        addToCartCard = findViewById(R.id.plus_minus_buy_buttoncardview);
        cartButtonText = findViewById(R.id.plus_minus_add_cart_textview);
        bottomBar = findViewById(R.id.occ_button);
        bottomLayout = findViewById(R.id.secondary_occ_button);
        buyNowButton = findViewById(R.id.third_occ_button);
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
        badgeText = findViewById(R.id.tvMembershipPrice);
        mainImageView = findViewById(R.id.ivMembership);
        productNameParentLayout = findViewById(R.id.flProductNameParent);
        productUnavailableText = findViewById(R.id.tvProductUnavailable);

        placeholderDrawable = AppConfig.globalPlaceholder;

        cartHelper = new CartDbHelper(this);
        checkoutService = new ViewModelProvider(this, new CheckoutViewModelFactory(this)).get(CheckoutViewModel.class);
        deliveryPromiseHelper = new ViewModelProvider(this, new CustomerAccountViewModelFactory(this)).get(CustomerAccountViewModel.class);
        launchIntent = getIntent();
        cartJson = new JSONObject();
        selectedVariantId = "";
        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        productHandle = launchIntent.getStringExtra("product_handle");
        // Any of these getJSONObject calls throws if "occ_config" is not an object. The catch then
        // leaves hasButtonBackground null and the Razorpay globals unchanged.
        try {
            if (AppConfig.addonConfigJson != null) {
                if (AppConfig.addonConfigJson.has("occ_config")) {
                    hasButtonBackground = AppConfig.addonConfigJson.getJSONObject("occ_config").optBoolean("show_buy_in_pdp", false);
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
            centeredRow.setVisibility(View.INVISIBLE);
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
            cartButtonText.setTextColor(Color.parseColor(AppConstants.PRIMARY_BUTTON_TEXT_COLOR));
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
            ((GradientDrawable) addToCartButton2.getBackground()).setColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));
            ((GradientDrawable) buyButtonLayout.getBackground()).setColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR));

            try {
                source = launchIntent.getStringExtra("source");
                // Keeps source non-null even when the extra is missing.
                if (source == null) source = "";
                if (launchIntent.hasExtra("eventTag")) {
                    eventTagFlag = launchIntent.getBooleanExtra("eventTag", false);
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
                extraJson = widgetsJson.getJSONObject("horizontalProductList").getJSONObject("config");
            }

            if (widgetsJson.has("imageSlider")) {
                JSONObject imageSlider = widgetsJson.getJSONObject("imageSlider");
                indicatorShape = imageSlider.optString("indicatorShape", "circle");
            }

            if (productPageJson.has("sticky_add_to_cart_config")) {
                lastResponse = productPageJson.getJSONObject("sticky_add_to_cart_config");
            }

            hideMultipleNativeComponents = productPageFlags.optBoolean("hideMultipleNativeComponents", false);
            AppConfig.showProductImages = productPageFlags.optBoolean("showProductImages", true);

            centerNameVendorPriceText = productPageFlags.optBoolean("center_name_vendor_price_text", false);
            showVendorOnTop = productPageFlags.optBoolean("showVendorOnTop", false);
            try {
                if (productPageFlags.has("hide_discount_option")) {
                    // getBoolean throws when the value is not a boolean. This inner try keeps that
                    // from skipping the rest of the page setup.
                    hideDiscount = productPageFlags.getBoolean("hide_discount_option");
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
                        if (Arrays.asList(appContext.getResources().getAssets().list("")).contains(regularFont)) {
                            FontTextView.regularFontName = regularFont;
                            FontManager.INSTANCE.setRegularFont(regularFont);
                            AppConstants.TYPEFACE_DEFAULT = Typeface.createFromAsset(appContext.getAssets(), regularFont);
                        }
                    }
                    if (commonJson.has("custom_font_bold")) {
                        String boldFont = commonJson.getString("custom_font_bold") + ".ttf";
                        if (Arrays.asList(appContext.getResources().getAssets().list("")).contains(boldFont)) {
                            FontTextView.boldFontName = boldFont;
                            FontManager.INSTANCE.setBoldFont(boldFont);
                            AppConstants.TYPEFACE_BOLD = Typeface.createFromAsset(appContext.getAssets(), boldFont);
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
                        mrpText.setTextSize(price.getInt("androidRetailPriceFontSize"));
                    }
                    if (price.has("androidSellingPriceFontSize")) {
                        sellingPriceText.setTextSize(price.getInt("androidSellingPriceFontSize"));
                    }
                    if (price.has("retailPriceTextColor")) {
                        mrpText.setTextColor(Color.parseColor(price.optString("retailPriceTextColor")));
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
            descriptionContainer = findViewById(R.id.description_title_container);

            if (productPageFlags.has("showPlusMinus"))
                isAddToCartHidden = productPageFlags.getBoolean("showPlusMinus");
            // The flag is stored both on this screen and in the global AppConfig.
            if (productPageFlags.has("stickeyAddBtnEnabled")) {
                hasStickyButton = productPageFlags.getBoolean("stickeyAddBtnEnabled");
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
                autoLoadImages = productPageFlags.getBoolean("optionsSpecificImage");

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
                disableSoftLayer = productPageFlags.getBoolean("disableSoftLayerModeForWebView");
            // Both default to true when the key is absent.
            isLoaded2 = productPageFlags.optBoolean("quantity_editor", true);
            isAddCartEnabled = productPageFlags.optBoolean("show_add_cart_button", true);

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
                    selectedVariant2 = desc.getString("title_text_color");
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
                descriptionContainer.setVisibility(View.GONE);
            } else {
                descriptionContainer.setVisibility(View.VISIBLE);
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
                    centeredRow.setVisibility(View.GONE);
                } else {
                    centeredRow.setVisibility(View.VISIBLE);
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
                // Both adapters must be set before the first page change. optionAdapter is not
                // assigned in onCreate, and thumbnailAdapter is assigned only at its end.
                optionAdapter.setSelectedPosition(position);
                thumbnailAdapter.setSelectedPosition(position);
                thumbnailAdapter.notifyDataSetChanged();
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
            nameText.setOnClickListener(v -> onProductNameClick(v));
        }

        // Created last, after loadProductDetails. The page-change listener above uses it, so it
        // must exist before the user first changes page.
        thumbnailAdapter = new IndicatorAdapter(this);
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
                        quadPayLayout.setVisibility(View.VISIBLE);
                        emiFallbackFrame.setVisibility(View.GONE);
                        // Substitution runs only with multi-currency on and both "replaceText" and
                        // "price" non-empty. For example, text "Pay X monthly" with replaceText
                        // "X" and price "12.5" replaces X with 12.5 run through PriceFormatter.
                        if (AppConfig.multiCurrencyEnabled && !paymentInfo.optString("replaceText", "").equals("") && !paymentInfo.optString("price", "").equals("")) {
                            // A non-numeric price throws here and lands in the catch. By then
                            // quadPayLayout is already visible and its text is not yet set.
                            String emiAmount = com.qualaro.utils.PriceFormatter.formatPrice(Float.valueOf(paymentInfo.optString("price")));
                            quadPayText.setText(Html.fromHtml(paymentInfo.optString("text").replace(paymentInfo.optString("replaceText"), emiAmount), Html.FROM_HTML_MODE_COMPACT));

                        } else {
                            quadPayText.setText(Html.fromHtml(paymentInfo.optString("text"), Html.FROM_HTML_MODE_COMPACT));
                        }

                        String logo = paymentInfo.optString("img");
                        String popUpImage = paymentInfo.optString("popUpImage");
                        Glide.with(getApplicationContext()).load(logo).into(quadPayImage);
                        // The popup image URL is captured when the response arrives, so each click
                        // opens that image.
                        quadPayLayout.setOnClickListener(view -> showEmiPopup(ProductDetailsActivity.this, popUpImage));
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
                quadPayLayout.setVisibility(View.GONE);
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
                            widgetData = getWebviewHelper(ProductDetailsActivity.this).resolveArray(dispatchTextView, templateRef, "vendorName", ProductDetailsActivity.this);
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
                            widgetData = getWebviewHelper(ProductDetailsActivity.this).resolveArray(nameText, templateRef, "productName", ProductDetailsActivity.this);
                            if (!widgetData.isEmpty()) return widgetData;
                            break;

                        case "retailPrice":
                            widgetData = getWebviewHelper(ProductDetailsActivity.this).resolveArray(mrpText, templateRef, "retailPrice", ProductDetailsActivity.this);
                            if (!widgetData.isEmpty()) return widgetData;
                            break;

                        case "discount":
                            widgetData = getWebviewHelper(ProductDetailsActivity.this).resolveArray(discountText2, templateRef, "discount", ProductDetailsActivity.this);
                            if (!widgetData.isEmpty()) return widgetData;
                            break;

                        // Image widgets are added on the UI thread.
                        case "wishlist":
                            runOnUiThread(() -> addImageWidget(ProductDetailsActivity.this, wishlistContainer, templateRef));
                            break;

                        case "sticker":
                            runOnUiThread(() -> {
                                updateVariantVisibility(ProductDetailsActivity.this, true);
                                addImageWidget(ProductDetailsActivity.this, overlayImageLayout, templateRef);
                            });
                            break;

                        case "sellingPrice":
                            widgetData = getWebviewHelper(ProductDetailsActivity.this).resolveArray(sellingPriceText, templateRef, "sellingPrice", ProductDetailsActivity.this);
                            // Prefix and suffix get the same selling-price styling. Only the
                            // selling-price result is returned.
                            getWebviewHelper(ProductDetailsActivity.this).resolveArray(prefixText, templateRef, "sellingPrice", ProductDetailsActivity.this);
                            getWebviewHelper(ProductDetailsActivity.this).resolveArray(suffixText, templateRef, "sellingPrice", ProductDetailsActivity.this);

                            if (!widgetData.isEmpty()) return widgetData;
                            break;

                        case "variantSelection":
                            updateHorizontalItem(ProductDetailsActivity.this, variantSelector2, templateRef);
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
                            suffixText.setText(templateRef);
                            suffixText.setVisibility(View.VISIBLE);
                            break;
                        case "prefixText":
                            prefixText.setText(templateRef);
                            prefixText.setVisibility(View.VISIBLE);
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

    // The pieces of this screen call several methods under other names; each name below points at
    // the method that does that job.

    private void loadProductDetails() {
        startProductLoad();
    }

    private void fetchProductDetails() {
        handleIntentData();
    }

    static void loadProductFromIntent(ProductDetailsActivity activity) {
        activity.setupProductView();
    }

    private void displayProductDetails() {
        setupProductView();
    }

    private void loadCrossSell() {
        loadCrossSellProducts();
    }

    private void resolveSelectedVariant() {
        updateSelectedOptionsTitle();
    }

    /** The chosen options name a variant: its id and title for the cart, its prices and stock for the page. */
    static void updateCartState(ProductDetailsActivity activity) {
        activity.updateSelectedOptionsTitle();
        activity.updateSelectedVariant();
    }

    static void getSelectedVariantTitle(ProductDetailsActivity activity) {
        activity.updateSelectedVariant();
    }

    private String buildOptionString() {
        return buildOptionsJson();
    }

    static void triggerPriceUpdate(ProductDetailsActivity activity) {
        callUpdatePrices(activity);
    }

    static void refreshQuantity(ProductDetailsActivity activity) {
        activity.updateQuantityField();
    }

    private void decrementOrRemoveFromCart() {
        onQuantityDecreased();
    }

    static void reloadVariants(ProductDetailsActivity activity) {
        accessShowAddedToCart(activity);
    }

    static boolean checkProductAvailable(ProductDetailsActivity activity, Product product) {
        return activity.hasRequiredOptions(product);
    }

    private boolean validateProduct(Product product) {
        return hasRequiredOptions(product);
    }

    private void setVariantsVisibility(Boolean hideVariants) {
        setVariantsHidden(hideVariants);
    }

    private void showQuantityRestrictionDialog() {
        showRestrictedQuantityAlert();
    }

    static void showCustomForm(ProductDetailsActivity activity) {
        accessShowDynamicFormDialog(activity);
    }

    static void showEmiPopup(ProductDetailsActivity activity, String imageUrl) {
        activity.showQuadPayDialog(imageUrl);
    }

    static void updateVariantVisibility(ProductDetailsActivity activity, boolean forceShow) {
        activity.updateStickerImage(forceShow);
    }

    static void updateWidgetLocation(ProductDetailsActivity activity, String styleJson) {
        activity.applyCustomStyle(styleJson);
    }

    static void updateHorizontalItem(ProductDetailsActivity activity, OptionsAdapter adapter, String styles) {
        activity.applyOptionStyles(adapter, styles);
    }

    static JsonArray buildWidgetJson(ProductDetailsActivity activity, View target, String blockJson, String targetKey) {
        return activity.applyVariantStyles(target, blockJson, targetKey);
    }

    private JsonArray collectWidgetData(View target, String blockJson, String targetKey) {
        return applyVariantStyles(target, blockJson, targetKey);
    }

    static LowCodeStyler getWebviewHelper(ProductDetailsActivity activity) {
        return getLowCodeStyler(activity);
    }

    private void placeWidgetView(View view, String placement) {
        addViewAtPosition(view, placement);
    }

    private void addWidgetView(View view, String placement) {
        addViewAtPosition(view, placement);
    }

    static LinearLayout getPrimaryButtonLayout(ProductDetailsActivity activity) {
        return getBottomBar2(activity);
    }

    static LinearLayout getSecondaryButtonLayout(ProductDetailsActivity activity) {
        return getBottomLayout2(activity);
    }

    private void action(View view) {
        onAddClickDebounced(view);
    }

    private void onQuantityMinusClick(View view) {
        onPrimaryActionClick(view);
    }

    private void onQuantityPlusClick(View view) {
        onSecondaryActionClick(view);
    }

    private void onRefreshClick3(View view) {
        onContactForPriceClick(view);
    }

    private static void noOpClick(View view) {
        ignoreClick(view);
    }

    private void onShareClick(View view) {
        handleAddToCartClick(view);
    }

    private void onSecondaryShareClick(View view) {
        handleAddToCartClick(view);
    }

    private void onProductNameClick(View view) {
        onRapidTapped(view);
    }

    static void handleScrollChanged(ProductDetailsActivity activity) {
        activity.reloadIfVisible();
    }

    private void launchIntentForResult(Intent intent) {
        launchFileChooser(intent);
    }

    static void openRecentlyViewed(ProductDetailsActivity activity, Product product) {
        accessOpenProductFromRecent(activity, product);
    }

    static void refreshReviewVisibility(ProductDetailsActivity activity) {
        callHideWriteReview(activity);
    }

    static void refreshReviews(ProductDetailsActivity activity) {
        activity.loadReviews();
    }

    private void refreshReviews() {
        loadReviews2();
    }

    private void showLoadingView() {
        refreshStockState();
    }

    private void toggleProgress(boolean show) {
        setShimmerVisible(show);
    }

    private void updateState(boolean processing) {
        setShimmerVisible(processing);
    }

    static void setProcessing(ProductDetailsActivity activity, boolean processing) {
        updateStateOf(activity, processing);
    }

    private void hideProgress() {
        dismissLoadingDialog();
    }

    private void addToCartWithImage(byte[] imageBytes, String imageType) {
        uploadProductImage(imageBytes, imageType);
    }

    private void prepareCartItem() {
        applySubscriptionAttributes();
    }

    private void onAddToCartComplete() {
        addCustomOptionsToCart();
    }

    private void runDelayedSetup() {
        setupZipcodeValidator();
    }

    static void accessShowToastMessage(ProductDetailsActivity activity, String message) {
        activity.showToast(message);
    }

    static void showToastMessage(ProductDetailsActivity activity, String message) {
        activity.showToast(message);
    }

    private void performPrimaryAction() {
        handleCartAction();
    }

    private void updateCartViews() {
        updateBuyButtonState();
    }

    private void refreshViews() {
        updateBuyButtonState();
    }

    private void updateBottomBar() {
        updateStickyButton();
    }

    private void updateProductUi() {
        updatePrices();
        updateBuyButtonState();
    }

    private void refreshProductView() {
        setupProductView();
    }

    private void refreshProductViews() {
        setupProductView();
    }

    private void updateProductViews() {
        setupProductView();
    }

    private void updateStockViews() {
        setupOutOfStockViews();
    }

    static void updateStockStatus(ProductDetailsActivity activity) {
        activity.setupOutOfStockViews();
    }

    private void refreshProductSections() {
        updateContentVisibility();
    }

    static void reloadProductPage(ProductDetailsActivity activity) {
        activity.updateContentVisibility();
    }

    static void reloadProductInfo(ProductDetailsActivity activity) {
        callHideWriteReview(activity);
    }

    private void restorePendingState() {
        loadPendingReviewForm();
    }

    // The plus/minus banner's count; the quantity field is left alone, since its watcher calls
    // updateBuyButtonState, which calls this.
    private void updateBannerSection() {
        quantityText.setText(String.valueOf(CartRepository.getCartQuantity(currentProduct, cartHelper)));
    }

    private String getDisplayLabel() {
        return resolveSubscriptionLabel(buyButtonText);
    }

    private void onOptionSelected(OptionsAdapter adapter, String styles) {
        applyOptionStyles(adapter, styles);
    }

    private void applyOption(String variantTitle) {
        selectVariant(variantTitle);
    }

    private void scrollToImage(int position) {
        imagePager.setCurrentItem(position);
    }

    private void updateOptionValues(List values) {
        if (variantSelector2 != null) variantSelector2.notifyDataSetChanged();
    }

    private void updateCartMode(boolean buyNow) {
        isBuyNow = buyNow;
    }

    private void refreshCartCount() {
        ViewUtils.updateCartBadge(this, this);
    }

    static boolean isCustomCrossSellLayout(ProductDetailsActivity activity) {
        return activity.extraJson != null && activity.extraJson.length() > 0;
    }

    private void loadReviewForm(String pending) {
        pendingReviewData = pending;
        openWriteReview();
    }

    private void clearSelectedVariant(View view) {
        findViewById(IdRes.new_pincode_layout).setVisibility(View.VISIBLE);
        findViewById(IdRes.existing_pincode_layout).setVisibility(View.GONE);
    }

    private void onSizeChartClick(View view) {
        if (sizeChartJson == null) return;
        Intent intent = new Intent(this, HTMLActivity.class);
        intent.putExtra("title", sizeChartText.getText().toString());
        intent.putExtra("html", sizeChartJson.optString("content", "<img src=\"" + currentProduct.getSizechartImage() + "\"/>"));
        startActivity(intent);
    }

    static void updateVariantPrices(ProductDetailsActivity activity) {
        callUpdatePrices(activity);
    }

    static void applyImages(ProductDetailsActivity activity, List<Product> products) {
        activity.showRecentlyViewed(products);
    }

    static void applyImageUrls(ProductDetailsActivity activity, List<String> images) {
        activity.loadProductImages(images);
    }

    private void showRelatedProducts(List<Product> products) {
        AppConfig.relatedProducts = products;
        showRelatedProducts();
    }

    private void showCrossSellProducts(HorizontalRecyclerView list, List<Product> products, int itemWidth) {
        bindHorizontalList(list, products, itemWidth);
    }

    /** Custom attributes stay only while the product has custom options to hold them. */
    static boolean shouldResetCustomAttributes(ProductDetailsActivity activity) {
        for (ProductOption option : currentProduct.getOptions()) {
            if (option.isCustomOption()) return false;
        }
        return true;
    }

    static void refreshAvailability(ProductDetailsActivity activity) {
        activity.updateBuyButtonState();
    }

    static void refreshProductState(ProductDetailsActivity activity) {
        activity.setupOutOfStockViews();
        activity.updateBuyButtonState();
    }

    static void refreshOptionViews(ProductDetailsActivity activity) {
        if (activity.variantSelector2 != null) activity.variantSelector2.notifyDataSetChanged();
    }

    /** Clears the chosen option values. */
    static void resetVariants(ProductDetailsActivity activity) {
        for (ProductOption option : currentProduct.getOptions()) {
            option.setSelectedOptionValue(null);
        }
        refreshOptionViews(activity);
    }

    /** Chooses the product's variant at the index a store script names. */
    static void applyVariantIndex(ProductDetailsActivity activity, int index) {
        if (index >= 0 && index < currentProduct.getVariants().size()) {
            activity.selectVariant(currentProduct.getVariants().get(index).getVariantTitle());
        }
    }

    static void showOverlayPopup(ProductDetailsActivity activity, String instanceId, String instanceKey, String html, String script) {
        showOptionDetails(activity, instanceId, instanceKey, html, script);
    }

    /** Shows a store script's image (wishlist or sticker) in its container. */
    static void addImageWidget(ProductDetailsActivity activity, FrameLayout container, String templateRef) {
        if (container == null) return;
        String url = templateRef;
        try {
            url = new JSONObject(templateRef).optString("url", templateRef);
        } catch (JSONException ignored) {
        }
        ImageView image = new ImageView(activity);
        Glide.with(activity).load(url).into(image);
        container.removeAllViews();
        container.addView(image);
    }
}

