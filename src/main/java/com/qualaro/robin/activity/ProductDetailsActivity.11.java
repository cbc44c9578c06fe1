package com.qualaro.robin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import adapters.OptionAdapter;
import base.BaseActivity;
import callbacks.CartListener;
import cart.CartDbHelper;
import cart.CartRepository;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.ProductReview;
import com.qualaro.model.ProductVariant;
import com.qualaro.model.UserSession;
import com.qualaro.robin.kotlin.customWidget.stickyaddbutton.StickyAddButtonWidget;
import com.qualaro.robin.kotlin.integration.zipcodevalidator.ZipcodeValidator;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.HorizontalRecyclerView;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontTextView;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import dialogs.DialogHelper;

import features.AnalyticsTracker;
import features.ConfigHolder;

import app.helpers.AppUtils;
import helpers.DeviceUtils;

import localization.CartStrings;
import localization.Localization;

import app.product.ApiCallback;
import app.product.ApiClient;
import app.product.ReviewParser;

import org.json.JSONObject;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, DialogHelper.DialogListener {

    public static IntentCallback intentCallback;
    public static JSONObject productJson;
    /**
     * These are static, so every instance of this activity shares them. Opening another product
     * page replaces currentProduct for all of them.
     */
    public static Product currentProduct;
    FontTextView titleText;
    FontTextView descriptionText;
    private LinearLayout bottomBar;
    private LinearLayout bottomLayout;
    LinearLayout centeredRow;
    LinearLayout bulkDiscountsLayout;
    LinearLayout buyButtonLayout;
    FontTextView nameText2;
    FontTextView discountText;
    LinearLayout bannerContainer;
    HashMap<Integer, StyledPlayerView> playerViews;
    CardView quantityCard;
    CardView addToCartCard;
    FontTextView cartButtonText;
    OptionAdapter optionAdapter;
    JSONObject extraJson;
    CartDbHelper cartHelper;
    StickyAddButtonWidget stickyAddButton;
    AnalyticsTracker actionHelper;
    ImageView backButton;
    Dialog loadingDialog;
    ImageView cartIconView;
    String buyButtonText;
    FrameLayout backInStockContainer;
    String countTemplate;
    FrameLayout stickyContainer;
    private ProductVariant selectedVariant;
    ImageView quantityplus;
    String selectedSize;
    AppCompatImageView smallImage;
    ConfigHolder boldSubscriptionWidget;
    Context appContext;
    TextView headerText;
    String pageUrl;
    FontTextView quantityText;
    FontTextView discountText2;
    LinearLayout addToCartButton2;
    FontTextView quantityText2;
    String cartProductIds;
    FontTextView addCartText;
    FontTextView addCartSecondaryText;
    LinearLayout bottomContainer;
    private FontButton buyNowButton;
    String compareAtPriceText = "";
    boolean isAddToCartHidden = false;
    boolean hideWishlist = false;
    boolean isInCart = false;
    boolean isBackInStock = true;
    boolean isLoaded = false;
    boolean accessDeniedShown = false;
    Boolean isPre_sale;
    Boolean isDisabled;
    Boolean disableLayerOverride;
    Boolean hideDescriptionTitle;
    Float basePrice;
    ProductOption selectedOption;
    Handler mainHandler;
    int buttonColor;
    String currentUrl;
    private Boolean hideDiscount;
    String variantId;
    String rootURL;
    boolean hasStickyButton;
    private boolean cartLocked;
    private boolean isBackPressed;
    private String cacheKey;
    private String defaultPrice;
    Boolean isDeliverable;
    Boolean hasButtonBackground;
    Boolean customizationApplied;

    public interface IntentCallback {
        void onIntent(Intent intent);
    }

    public class ProductLoadTask extends AsyncTask<String, Integer, Void> {

        JSONObject loadedJson;

        @Override
        protected Void doInBackground(String... params) {
            // This runs off the main thread, so it only fetches and stores the result. All view
            // work waits for onPostExecute.
            loadedJson = ApiClient.fetchProduct(productId, selectedVariantKey);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A failed fetch returns null and leaves the page as it was.
            if (loadedJson != null) {
                productImages = ReviewParser.parse(loadedJson);
                applyProductJson(ProductDetailsActivity.this, loadedJson);
            }
        }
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
            isInCart=false;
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
                setLayoutVisibility(bottomContainer,true);
                // The product is in the cart either way. Deliverability only decides between the
                // update-cart text and selectedSize.
                if (CartRepository.isProductInCart(currentProduct,cartHelper) && isDeliverable) {
                    isInCart=true;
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
                    isInCart=true;
                    pageUrl=selectedSize;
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
                    isInCart=false;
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
                setLayoutVisibility(bottomContainer,false);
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
                    quantityplus.setVisibility(View.GONE);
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
                isInCart=true;
                pageUrl=selectedSize;
            }else{
                isInCart=false;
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
            ApiClient.post(eventUrl, body, headers, new ApiCallback<String>() {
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

}
