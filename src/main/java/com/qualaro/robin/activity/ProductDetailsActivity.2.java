package com.qualaro.robin.activity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.gson.Gson;
import com.qualaro.image.QualaroImageView;
import com.qualaro.model.AddOn;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.BannerItem;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.ProductReview;
import com.qualaro.model.ProductVariant;
import com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget;
import com.qualaro.robin.kotlin.integration.sharebottomsheet.ShareBottomSheet;
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler;
import com.qualaro.utils.AppUtils;
import com.qualaro.utils.EventTracker;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.HorizontalItemTouchListener;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.verticallist.smartbanner.BannerImageListview;
import java.util.ArrayList;
import java.util.List;
import je.Localization;

import m0.BaseActivity;
import app.viewmodel.CustomerAccountViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.helpers.ProductFields;

import qa.ConfigHolder;

import wa.IdRes;
import wa.LayoutRes;
import wa.StringRes;

import wg.DialogHelper;

/**
 * Product detail screen; receives network, cart and dialog callbacks. Most methods read the static
 * currentProduct and assume it is non-null.
 */
public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, b1.CartListener, DialogHelper.DialogListener {

    /**
     * Static, so one value is shared by every instance and outlives each activity.
     */
    public static boolean shouldRefresh;
    /**
     * Set by handleIntentData from AppConfig.getSelectedProduct when the intent carries no id or
     * handle.
     */
    public static Product currentProduct;
    FontTextView titleTextView;
    LinearLayout bulkDiscountsLayout;
    CustomerAccountViewModel customerAccountViewModel;
    ConstraintLayout constraintLayout;
    LinearLayout detailsContainer;
    LinearLayout badgeLayout;
    LinearLayout descriptionContainer;
    FontTextView badgeText;
    public FontTextView askQuestionText;
    LinearLayout contentLayout;
    QualaroImageView badgeImage;
    LinearLayout membershipLayout;
    FontTextView discountText;
    LinearLayout imagesLayout;
    TextView errorText;
    List<ProductReview> productImages;
    ListView deliveryPromiseList;
    ListView discountList;
    ListView variantListView;
    Intent launchIntent;
    ObservableScrollView scrollView;
    cb.CartHelper cartHelper;
    JSONObject lastResponse;
    JSONObject pendingJson;
    View optionsView;
    FrameLayout addToCartContainer;
    Uri imageUri;
    FrameLayout addCartContainer;
    JSONObject bundleJson;
    WebView descriptionWebView;
    ImageView backButton;
    FontEditText commentInput;
    Dialog loadingDialog;
    FontEditText emailInput;
    String productId;
    String cachedDescription;
    FrameLayout backInStockContainer;
    String descriptionText;
    FrameLayout buyButtonContainer;
    private ProductVariant selectedVariant;
    String selectedVariantKey;
    AppCompatImageView actionIcon;
    FontEditText alertEmailField;
    ConfigHolder boldSubscriptionWidget;
    Context appContext;
    String buyButtonText;
    FontTextView offerText;
    LinearLayout galleryContainer;
    ShimmerFrameLayout shimmerLayout;
    LinearLayout contentContainer;
    LinearLayout customParaLayout;
    LinearLayout previewContainer;
    LinearLayout bannerContainer2;
    String lastQuery = "";
    String compareAtPriceText = "";
    String trendingText = "";
    boolean hideWishlist = false;
    boolean isLoaded = false;
    boolean isFirstLoad = true;
    Boolean hideProductOptions;
    Boolean hideMultipleNativeComponents;
    Boolean centerNameVendorPriceText;
    private boolean isClickBlocked;
    Boolean isPreorder;
    Boolean hasVariantSelector;
    Boolean displaySearchFlag;
    Boolean hideDescriptionTitle;
    int buttonColor;
    String boldSubscriptionMessage;
    private boolean isBackPressed;
    private boolean hasWebviewBanners;
    private String cacheKey;
    private String cachedString;
    private String defaultPrice;
    private LowCodeStyler lowCodeRenderer;
    private boolean isCustomizationLoaded;
    private String cachedText;
    private String optionsJson;
    ActivityResultLauncher<Intent> activityLauncher;

    private static ii.CallbackResult buildCustomizationResult(String result) {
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
     * Builds the banner add-on from bundleJson "banner". Every key read before setVisibility must
     * exist, or the JSONException is swallowed and nothing changes on screen.
     */
    private void addBannerSection() {
        try {
            final AddOn addOn = new AddOn();
            JSONObject lc = bundleJson.getJSONObject("banner");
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
            final List<BannerItem> banners = parseProductImages(addOn.getDataJSONArray());
            BannerImageListview iv = new BannerImageListview(this);
            iv.setBanners(banners, lc, ViewUtils.getScreenWidth());
            iv.addOnItemTouchListener(new HorizontalItemTouchListener(this, new HorizontalItemTouchListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position indexes the final banners list captured above, so it matches the
                    // rows the list view was given.
                    BannerItem banner = banners.get(position);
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
            qa.AnalyticsLogger.trackEvent("social_share");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            AppUtils.logShare(currentProduct, lastQuery, this);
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
            xg.AlertDialogHelper alert = new xg.AlertDialogHelper();
            alert.show(this, getResources().getString(StringRes.popup_title_message), getResources().getString(StringRes.invalid_option_message));
            return false;
        }
        if (currentProduct.isStockAvailable() && currentProduct.isAllOptionsAvailable()) {
            if (cb.CartRepository.checkCartConflict(currentProduct, cartHelper)) {
                showProductExistsDialog();
                return false;
            }
        } else {
            xg.AlertDialogHelper alert = new xg.AlertDialogHelper();
            alert.showConfirm(this, getResources().getString(StringRes.popup_title_message), getResources().getString(StringRes.option_outofstock_message), false);
            return false;
        }
        return true;
    }


    private void updateDiscounts() {
        // A null list and an empty list both hide the list and its section.
        if (currentProduct.getDiscountArrayList() != null) {
            if (currentProduct.getDiscountArrayList().size() > 0) {
                ya.DiscountAdapter adapter = new ya.DiscountAdapter(this);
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
            final JSONObject lc = bundleJson.getJSONObject("customPara");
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
            if (bundleJson.has("options") && bundleJson.getJSONObject("options").has("custom_webview_form_variant")) {
                values = LanguageUtils.translate(bundleJson.getJSONObject("options").getString("custom_webview_form_variant"));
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
                ya.DeliveryPromiseAdapter adapter = new ya.DeliveryPromiseAdapter(this);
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
                        logger.trackIntegrationMetrics(ProductFields.IntegrationType.BACK_IN_STOCK.getKey(), AppConstants.EMPTY_STRING, 0, true, message, AppConstants.EMPTY_STRING, currentProduct.getProductID(), variant_id, emailText, "", oa.LogLevel.ERROR, na.TrackerType.ERROR_TRACKER);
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
            JSONObject jsonObjectAP = bundleJson.getJSONObject("deliveryPromise");
            for (int i = 0; i < jsonObjectAP.getJSONArray("data").length(); i++) {
                JSONObject apis = jsonObjectAP.getJSONArray("data").getJSONObject(i);

                ProductReview deliveryEntry = new ProductReview();
                deliveryEntry.setAvailable(apis.getBoolean("available"));
                deliveryEntry.setMessage(apis.getString("message"));
                deliveryPromise.add(deliveryEntry);
            }
            ya.DeliveryPromiseAdapter deliveryPromiseAdapter = new ya.DeliveryPromiseAdapter(this);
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
        lowCodeRenderer.render(styleJson, getApplicationContext(), customization -> ProductDetailsActivity.buildCustomizationResult(customization));
    }

    public interface IntentCallback {
        void onIntentResult(Intent result);
    }

    public interface StringCallback {
        void onStringResult(String string);
    }
}
