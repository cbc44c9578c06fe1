package com.qualaro.robin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.model.ProductVariant;
import com.qualaro.model.UserSession;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget;
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler;
import com.qualaro.utils.CartAnalytics;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.HorizontalRecyclerView;
import com.qualaro.widget.horizontalview.OptionsAdapter;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import access.RouteAccess;
import access.RouteAccessChecker;
import adapters.ProductWidgetAdapter;
import alerts.AlertDialogHelper;
import app.product.ApiCallback;
import app.product.ApiClient;
import api.CrossSellParser;
import app.product.ReviewParser;
import base.BaseActivity;
import cart.CartDbHelper;
import cart.CartManager;
import currency.CurrencyFormatter;
import dialogs.DialogHelper;
import events.LogLevel;
import events.SourceScreen;
import helpers.DeviceInfo;
import helpers.ErrorLogger;
import app.helpers.MediaPicker;
import helpers.ScreenNames;
import listeners.CartListener;
import org.json.JSONObject;
import res.Colors;
import res.Ids;
import res.Strings;
import strings.AlertStrings;
import strings.CartStrings;
import strings.Localization;
import subscription.BoldSubscriptionWidget;
import tracking.TrackerType;

/**
 * Static fields below hold one value per process and are shared by every instance of this screen.
 */
public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener,
        DialogHelper.InputDialogListener {
    public static StringCallback stringCallback;
    public static IntentCallback intentCallback;
    public static Product currentProduct;
    /**
     * Once set, selectVariant returns at once, for every instance, until something clears it.
     */
    public static boolean variantPreselected;
    public static String imageUrl = "";
    /**
     * Pending WebView file-chooser callback. It is set elsewhere and answered in
     * handleActivityResult.
     */
    public static ValueCallback<Uri[]> mUploadMessage;
    FontTextView titleText;
    FontTextView subtitleText;
    Bitmap bitmap;
    LinearLayout descriptionContainer;
    LinearLayout infoContainer;
    FontTextView ratingText;
    CardView quantityCard;
    CardView addToCartCard;
    FrameLayout addToCartLayout;
    ObservableScrollView scrollView;
    CartDbHelper cartHelper;
    JSONObject productDetails;
    JSONObject serializedProduct;
    WebView webView;
    FrameLayout recentlyViewedLayout;
    ImageView backIcon;
    ImageView cartIcon;
    String productId;
    Dialog reviewDialog;
    FontEditText reviewMessageEdit;
    FontEditText reviewTitleEdit;
    String productSource;
    FrameLayout productDetailsLayout;
    private ProductVariant selectedVariant;
    ImageView wishlistIcon;
    FontEditText authorEdit;
    ImageView shareIcon;
    FontEditText emailEdit;
    AppCompatImageView backButtonIcon;
    BoldSubscriptionWidget boldSubscriptionWidget;
    MediaPicker mediaPicker;
    Activity hostActivity;
    // 1 = camera capture, 3 = web file chooser
    Integer pickerMode;
    Context appContext;
    ImageButton actionButton;
    FontTextView priceText;
    FontTextView quantityText;
    OptionsAdapter optionsAdapter;
    public RelativeLayout reviewLayout;
    HorizontalRecyclerView optionsList;
    FontTextView optionsTitle;
    FontTextView discountText;
    public FontTextView reviewCountText;
    ShimmerFrameLayout shimmerLayout;
    FontTextView stockText;
    String cartProductIds;
    LinearLayout contentLayout;
    RelativeLayout imageCarouselLayout;
    LinearLayout widgetContainer;
    LinearLayout variantContainer;
    private FontButton buyNowButton;
    String cachedText = "";
    String cachedTitle = "";
    String cachedSource = "";
    boolean isInWishlist = false;
    boolean isFirstLoad = true;
    boolean isCartUpdated = false;
    boolean isVariantChanged = false;
    boolean autoLoadImages = true;
    boolean allowEmptyDescription = true;
    boolean hideWishlist = false;
    boolean crossSellOnTop = false;
    boolean isCartVisible = true;
    /**
     * Boolean wrappers are null until assigned, and unboxing them before then throws.
     */
    Boolean isAddedToCart;
    String imageExtension;
    Boolean isFileAttached;
    String dialogTitle;
    /**
     * Keyed banner widgets. They are told about variant changes only when hasWebviewBanners is
     * true.
     */
    private final HashMap<String, WebviewBannerWidget> bannerWidgets;
    private boolean hasWebviewBanners;
    private String variantJson;
    private LowCodeStyler lowCodeStyler;
    private boolean isReviewsLoaded;
    private boolean isRecentlyViewedLoaded;
    private String pendingReviewData;
    Boolean showBuyNow;
    Boolean isQuickAdd;
    ActivityResultLauncher<Intent> activityLauncher;
    ActivityResultLauncher<PickVisualMediaRequest> mediaPickerLauncher;

    public interface IntentCallback {
        void onIntentResult(Intent intent);
    }

    /**
     * Fetches reviews off the main thread and applies them on the main thread. A null response
     * leaves the current reviews and product data unchanged.
     */
    public class ProductLoadTask extends AsyncTask<String, Integer, Void> {
        JSONObject jsonResponse;

        @Override
        protected Void doInBackground(String... params) {
            // productId and selectedVariantKey are read when the task runs, not when it is
            // created.
            jsonResponse = ApiClient.fetchReviews(productId, selectedVariantKey);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (jsonResponse != null) {
                productReviews = ReviewParser.parseReviews(jsonResponse);
                applyProductJson(ProductDetailsActivity.this, jsonResponse);
            }
        }
    }

    public interface StringCallback {
        void onStringResult(String value);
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
                    if (optionsAdapter != null) {
                        stringCallback.onStringResult(getString(Strings.label_file_linked));
                        isFileAttached = Boolean.TRUE;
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
                if (optionsAdapter != null) {
                    isFileAttached = Boolean.TRUE;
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
     * Runs at most once while variantPreselected is true. The flag is set before the search, so a
     * failed match or an exception still blocks later calls.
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
                                            intent.putExtra("productID", product.getProductID());
                                            RouteAccess routeAccess = new RouteAccessChecker()
                                                    .check(ProductDetailsActivity.this.appContext,
                                                            AppConfig.lockedRouteAll);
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
            mediaPicker.launchPicker(mediaPickerLauncher);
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
                    int indexOfChild = contentLayout.indexOfChild(recentlyViewedLayout);
                    contentLayout.addView(view, indexOfChild - 1);
                    break;
                }
            case "above_image_carousel":
                {
                    int indexOfChild = contentLayout.indexOfChild(imageCarouselLayout);
                    contentLayout.addView(view, indexOfChild - 1);
                    break;
                }
            case "above_product_details":
                {
                    int indexOfChild = contentLayout.indexOfChild(productDetailsLayout);
                    contentLayout.addView(view, indexOfChild - 1);
                    break;
                }
            case "hidden":
                {
                    int indexOfChild = scrollView.indexOfChild(contentLayout);
                    // The "hidden" position adds the view to the scroll view itself, right after
                    // the content layout, not inside the content layout.
                    scrollView.addView(view, indexOfChild + 1);
                    break;
                }
            case "above_recently_viewed":
                {
                    int indexOfChild = contentLayout.indexOfChild(widgetContainer);
                    contentLayout.addView(view, indexOfChild - 1);
                    break;
                }
            case "above_variants":
                {
                    int indexOfChild = contentLayout.indexOfChild(variantContainer);
                    contentLayout.addView(view, indexOfChild - 1);
                    break;
                }
            case "above_add_to_cart":
                {
                    int indexOfChild = contentLayout.indexOfChild(addToCartLayout);
                    contentLayout.addView(view, indexOfChild - 1);
                    break;
                }
            case "above_product_description":
                {
                    int indexOfChild = contentLayout.indexOfChild(descriptionContainer);
                    contentLayout.addView(view, indexOfChild - 1);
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
                CartManager.removeFromCart(currentProduct, SourceScreen.PRODUCT_DETAIL.getValue(),
                        new JSONObject().put("causeOfRemove", "manual"));
                showMessage(LanguageUtils.localize(CartStrings.instance.getProductRemovedText(),
                        appContext.getString(Strings.toast_cart_product_removed)));
                addToCartCard.setVisibility(View.VISIBLE);
                quantityCard.setVisibility(View.GONE);
                // showBuyNow is unboxed, so it must be set before the quantity can change.
                if (showBuyNow) {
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
}
