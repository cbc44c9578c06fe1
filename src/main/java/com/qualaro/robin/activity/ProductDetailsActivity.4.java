package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.JsonArray;
import com.qualaro.image.QualaroImageView;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Order;
import com.qualaro.model.Product;
import com.qualaro.model.ProductReview;
import com.qualaro.model.UserSession;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.data.model.response.CheckoutResponse;
import com.qualaro.robin.kotlin.data.model.response.HtmlResponse;
import com.qualaro.robin.kotlin.lowCode.LowCodeError;
import com.qualaro.robin.kotlin.lowCode.LowCodeStyler;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.PriceFormatter;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.AutoListView;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.SlowViewPager;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.product.ApiCallback;
import app.product.ApiClient;
import app.product.ReviewParser;
import base.BaseActivity;
import cart.CartListener;
import app.checkout.CheckoutManager;
import dialogs.DialogHelper;
import app.helpers.AppUtils;
import app.helpers.MediaPicker;
import org.json.JSONException;
import org.json.JSONObject;
import resources.IdRes;
import resources.StringRes;
import session.AppPreferences;
import session.ClientSession;
import viewmodel.CheckoutCallback;
import app.viewmodel.CheckoutViewModel;
import app.viewmodel.CustomerAccountViewModel;
import viewmodel.HtmlCheckoutCallback;

// Part 4 of 16 of ProductDetailsActivity: the price display, the checkout flows, the pincode section
// and the variant and button styling.
// Declared in other parts:
//   private static void applyHideFlag(View view, JSONObject object)
//   private void updateStickyBarVisibility()
//   private void checkCustomWebviewOption()
//   private void recalculatePrice()
//   static void refreshView(ProductDetailsActivity activity)
//   static void applyProductJson(ProductDetailsActivity activity, JSONObject object)
//   private void onReviewSubmit(View view)
//   private void clearSelectedVariant(View view)
//   static void updateVariantPrices(ProductDetailsActivity activity)
//   private void setContentHidden(Boolean hidden)
//   private void handleCartAction()
//   private void applyColorOption(JSONObject object)
//   private void showProgressDialog()
public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, DialogHelper.DialogListener {
    public static StringCallback stringCallback = null;
    public static boolean isPageRefreshing = false;
    public static Product currentProduct = null;
    private LinearLayout bottomBar;
    private LinearLayout bottomLayout;
    FontTextView writeReviewText;
    CheckoutViewModel checkoutService;
    CustomerAccountViewModel deliveryPromiseHelper;
    FontTextView dispatchText;
    public FontTextView writeReviewButton;
    LinearLayout buyButtonLayout;
    ConstraintLayout membershipLayout;
    FontTextView badgeText;
    LinearLayout deliverablePromiseSection;
    QualaroImageView mainImageView;
    FontTextView nameText;
    TextView errorText;
    LinearLayout badgeContainer;
    List<ProductReview> productImages;
    FontTextView descriptionText;
    ListView attributesList;
    RecyclerView imageRecycler;
    HashMap<Integer, StyledPlayerView> playerViews;
    ListView optionsList;
    SlowViewPager imagePager;
    CardView quantityCard;
    ListView variantsList;
    Intent launchIntent;
    CardView addToCartCard;
    AutoListView autoListView;
    JSONObject pendingJson;
    ImageView wishlistIcon;
    FontEditText commentInput;
    ImageView shareIcon;
    String productId;
    String variantId;
    ImageView addToCartIcon;
    String selectedSize;
    String selectedVariantKey;
    AppCompatImageView iconView;
    MediaPicker analyticsTracker;
    Context appContext;
    ImageButton backButton2;
    RelativeLayout bottomBar2;
    FontTextView mrpText;
    FontTextView sellingPriceText;
    FontTextView mrpLabelText;
    LinearLayout addToCartButton2;
    LinearLayout galleryContainer;
    ShimmerFrameLayout shimmerLayout;
    FontTextView discountText2;
    LinearLayout contentContainer;
    FontTextView addCartText;
    FontTextView addCartSecondaryText;
    String compareAtPriceText = "";
    String selectedOptionText = "";
    boolean isLoaded = false;
    boolean isCartButtonVisible = true;
    boolean isLoading = false;
    Boolean hideProductOptions;
    Boolean displaySearchFlag;
    Handler mainHandler;
    private Boolean hideDiscount;
    private static void ignoreClick(View ignored) {
    }
    private boolean cartLocked = false;
    private boolean customDescriptionDisabled = false;
    private String optionsJson;
    private LowCodeStyler lowCodeRenderer;
    Boolean isDeliverable;
    Boolean hasButtonBackground;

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
                mrpLabelText.setText(getString(StringRes.mrp));
                mrpLabelText.setVisibility(View.VISIBLE);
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
        bottomBar2 = findViewById(IdRes.pincode_input_layout);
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

    private void onRefreshClick(View ignored) {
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
                        lowCodeRenderer.applyTextStyle(addCartText, data.getString("addToCartTextStyle"), "addToCartTextStyle", this);
                        lowCodeRenderer.applyTextStyle(addCartSecondaryText, data.getString("addToCartTextStyle"), "addToCartTextStyle", this);
                    }
                    if (data.has("hideAddToCart")) {
                        setContentHidden(data.getBoolean("hideAddToCart"));
                    }
                    if (data.has("enableAddToCart")) {
                        setAddToCartEnabled(data.getBoolean("enableAddToCart"));
                    }
                } else {
                    if (data.has("outOfStockTextStyle")) {
                        lowCodeRenderer.applyTextStyle(addCartText, data.getString("outOfStockTextStyle"), "outOfStockTextStyle", this);
                        lowCodeRenderer.applyTextStyle(addCartSecondaryText, data.getString("outOfStockTextStyle"), "outOfStockTextStyle", this);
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
                checkoutService.requestCheckoutUrl(newOrder, true, new CheckoutCallback() {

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
                            checkoutService.requestCheckoutHtml(currentOrder, true, new HtmlCheckoutCallback() {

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
                if (lowCodeRenderer.isValidColor(payload.optString("color"))) {
                    runOnUiThread(() -> applyColorOption(payload));
                } else {
                    LowCodeError error = LowCodeError.ERROR_1016;
                    errorDataForVariant.add(lowCodeRenderer.buildError(error.getCode(), error.getMessage(), targetKey));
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
     * Runs the pincode check for productId and the current pincode in the background. A null
     * result leaves the page unchanged.
     */
    public class ProductLoadTask extends AsyncTask<String, Integer, Void> {
        JSONObject productJson;

        @Override
        protected Void doInBackground(String... input) {
            productJson = ApiClient.checkPincode(productId, selectedVariantKey);
            return null;
        }

        @Override
        protected void onPostExecute(Void ignored) {
            if (productJson != null) {
                // productImages is set before applyProductJson runs, so that code sees the freshly
                // parsed list.
                productImages = ReviewParser.parse(productJson);
                applyProductJson(ProductDetailsActivity.this, productJson);
            }
        }
    }

    public interface IntentCallback {
        void onIntentResult(Intent result);
    }

    public interface StringCallback {
        void onStringResult(String stringValue);
    }
}
