package com.qualaro.robin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.qualaro.image.QualaroImageView;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.robin.kotlin.lowCode.LowCodeRenderer;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.CustomLinearLayoutManager;
import com.qualaro.widget.horizontalview.HorizontalRecyclerView;
import com.qualaro.widget.horizontalview.OptionsAdapter;
import com.qualaro.widget.other.CustomRatingBar;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import localization.Localization;

import base.BaseActivity;

import org.json.JSONObject;

import app.helpers.AppUtils;

import app.product.ApiClient;
import app.product.ReviewParser;

import dialog.DialogHelper;

import adapter.ProductSpecAdapter;

import res.Colors;
import res.Drawables;
import res.Strings;

/**
 * Product detail screen. The static fields are shared by every instance and stay set after this
 * activity finishes, so a newly opened product page sees whatever the last one stored until it
 * overwrites them.
 */
public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, ProductSpecAdapter.CartListener, DialogHelper.DialogListener {
    public static IntentCallback intentCallback;
    public static boolean isPageRefreshing;
    public static JSONObject productJson;
    public static Product currentProduct;

    private LinearLayout bottomLayout;
    FontTextView writeReviewText;
    Bitmap productBitmap;
    FontTextView mrpText;
    public FontTextView writeReviewButton;
    QualaroImageView mainImageView;
    LinearLayout contentLayout;
    FrameLayout buyButtonContainer;
    JSONObject commonJson;
    WebView descriptionWebView;
    JSONObject bundleJson;
    ProductSpecAdapter mediaHelper;
    RecyclerView extraDetailsList;
    CustomLinearLayoutManager layoutManager;
    ImageView descriptionToggleIcon;
    FontEditText commentInput;
    ImageView backIcon;
    FontEditText emailInput;
    ImageView cartIconView; // cart button in toolbar
    String accessDeniedText;
    String selectedVariantKey;
    AppCompatImageView shareIcon;
    Activity hostActivity;
    Context appContext;
    TextView titleView;
    ImageButton backButton;
    HorizontalRecyclerView crossSellList;
    public CustomRatingBar ratingBar;
    FontTextView lowStockText;
    FontTextView dispatchText;
    public FontTextView reviewCountText;
    LinearLayout addToCartContainer;
    String imageShape = "circle";
    String selectedVariant2 = "";
    String initialText = "";
    String initialTitle = "";
    boolean isLoaded = false;
    Boolean isFeatureEnabled;
    Boolean hideProductOptions;
    float currentProductPrice;
    ProductOption selectedOption;
    Handler handler;
    String variantTitle;
    String boldSubscriptionMessage;
    private Boolean isDescriptionHidden;
    private Boolean cartEnabled;
    private boolean customDescriptionDisabled;
    private LowCodeRenderer lowCodeRenderer;
    private boolean isDestroyed;
    private boolean isBannerLoading;
    private String cachedString;
    Boolean hasButtonBackground;
    Boolean customizationApplied;

    public interface IntentCallback {
        void onIntentResult(Intent resultCallback);
    }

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

    public interface StringCallback {
        void onStringResult(String result);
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
                // The flag only chooses how the list is bound. Both paths use the same item width.
                if (isDescriptionHidden) {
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
                    lowCodeRenderer.applyTextStyle(lowStockText, details.getString("headerTextStyle"), "", this);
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
            if (details.has("ratingColor") && lowCodeRenderer.isValidColor(details.optString("ratingColor"))) {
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
                lowCodeRenderer.applyTextStyle(reviewCountText, details.getString("ratingCountTextStyle"), "", this);
            }
            if (details.has("writeReviewTextStyle")) {
                if (currentProduct.getAverageRating() > 0) {
                    lowCodeRenderer.applyTextStyle(writeReviewText, details.getString("writeReviewTextStyle"), "", this);
                } else {
                    lowCodeRenderer.applyTextStyle(writeReviewButton, details.getString("writeReviewTextStyle"), "", this);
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

            addToCartContainer.addView(productListHeader);


            relatedProductList.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            // cartEnabled only selects the binding path. The item width is the same either way.
            if (cartEnabled) {
                bindHorizontalList(relatedProductList, relatedProducts, ViewUtils.getItemWidth());
            } else {
                relatedProductList.setProducts(relatedProducts, ViewUtils.getItemWidth());
            }


            addToCartContainer.addView(relatedProductList);


            // Trailing spacer that reuses the header's params. Colour 0x00000 has alpha 0, so the
            // placeholder text takes up space but is invisible.
            tv = new TextView(this);
            tv.setLayoutParams(headerParams);
            tv.setText("   .  ");
            tv.setTextColor(0x00000);
            addToCartContainer.addView(tv);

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
                    if (lowCodeRenderer.isValidColor(details.optString("selectedBgColor"))) {
                        currentProduct.getOptions().get(i).getOptionValues().get(j).selectedOptionBgColor = details.optString("selectedBgColor");
                    }
                    if (lowCodeRenderer.isValidColor(details.optString("unSelectedBgColor"))) {
                        currentProduct.getOptions().get(i).getOptionValues().get(j).unSelectedOptionBgColor = details.optString("unSelectedBgColor");
                    }
                    if (lowCodeRenderer.isValidColor(details.optString("selectedTextColor"))) {
                        currentProduct.getOptions().get(i).getOptionValues().get(j).selectedOptionTextColor = details.optString("selectedTextColor");
                    }
                    if (lowCodeRenderer.isValidColor(details.optString("unSelectedTextColor"))) {
                        currentProduct.getOptions().get(i).getOptionValues().get(j).unSelectedOptionTextColor = details.optString("unSelectedTextColor");
                    }
                    if (lowCodeRenderer.isValidColor(details.optString("selectedBorderColor"))) {
                        currentProduct.getOptions().get(i).getOptionValues().get(j).optionSelectedBorderColor = details.optString("selectedBorderColor");
                    }
                    if (lowCodeRenderer.isValidColor(details.optString("unSelectedBorderColor"))) {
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
            descriptionToggleIcon.setImageDrawable(getResources().getDrawable(Drawables.ic_add_black));
            descriptionWebView.setVisibility(View.GONE);
        } else {
            descriptionToggleIcon.setImageDrawable(getResources().getDrawable(Drawables.ic_remove_black));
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
     * Each row needs its boolean flag in productJson and a value on the product. An exception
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
            if (productJson.has("brand") && productJson.getBoolean("brand")) {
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
            if (productJson.has("barcode") && productJson.getBoolean("barcode")) {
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
            if (productJson.has("model") && productJson.getBoolean("model")) {
                if (currentProduct.getModel() != null && currentProduct.getModel().length() > 0) {
                    spec = new HashMap<String, String>();
                    spec.put("Title", commonJson.getJSONObject("shortDescription").getString("model"));
                    spec.put("Value", currentProduct.getModel());
                    specList.add(spec);
                }
            }
            // Shows only in-stock or out-of-stock text, not the number.
            if (productJson.has("availableQuantity") && productJson.getBoolean("availableQuantity")) {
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
            if (productJson.has("displayAvailableQuantity") && productJson.getBoolean("displayAvailableQuantity")) {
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
            if (productJson.has("sku") && productJson.getBoolean("sku")) {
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
            if (productJson.has("rewardPoint") && productJson.getBoolean("rewardPoint")) {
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
            if (productJson.has("priceInRewardPoint") && productJson.getBoolean("priceInRewardPoint")) {
                if (currentProduct.getPriceInRewardPoint() != null) {
                    spec = new HashMap<String, String>();
                    spec.put("Title", commonJson.getJSONObject("shortDescription").getString("pinrewardpoints"));
                    spec.put("Value", currentProduct.getPriceInRewardPoint());
                    specList.add(spec);
                }
            }
            if (productJson.has("author") && productJson.getBoolean("author")) {
                // The author row takes its value from the product type.
                if (currentProduct.getProductType() != null) {
                    spec = new HashMap<String, String>();
                    spec.put("Title", commonJson.getJSONObject("shortDescription").getString("author"));
                    spec.put("Value", currentProduct.getProductType());
                    specList.add(spec);
                }
            }

            if (productJson.has("format") && productJson.getBoolean("format")) {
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
}
