package com.qualaro.robin.activity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.qualaro.engineeringmetrics.EngineeringMetrics;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.OptionValue;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.robin.kotlin.customWidget.stickyaddbutton.StickyAddButtonWidget;
import com.qualaro.robin.kotlin.ui.reviewlist.activity.ReviewActivityKt;
import com.qualaro.robin.kotlin.ui.reviewlist.fragment.ReviewFragmentKt;
import com.qualaro.utils.EventLogger;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.AutoListView;
import com.qualaro.widget.other.CustomRatingBar;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.SlowViewPager;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import alert.AlertDialogHelper;
import analytics.EventParams;
import app.product.ApiCallback;
import app.product.ApiClient;
import app.product.ReviewParser;
import base.BaseActivity;
import callbacks.CartListener;
import cart.CartDbHelper;
import cart.CartRepository;
import app.helpers.AppUtils;
import listeners.DialogCloseListener;
import localization.Localization;
import metrics.EventCategory;
import metrics.EventName;
import org.json.JSONObject;

import pager.OptionAdapter;
import popup.DialogHelper;
import res.DrawableRes;
import res.StringRes;
import thumbnails.CartStore;
import tracking.AnalyticsTracker;

public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, DialogHelper.DialogListener
{

    public static Product currentProduct;
    public static String pendingTitle = "";
    public static String imageUrl = "";
    public static ValueCallback<Uri[]> filePathCallback;
    FontTextView title_text;
    FontTextView writeReviewText;
    public FontTextView writeReviewButton;
    FontTextView name_text;
    FontTextView price_text;
    RecyclerView image_list;
    ListView discount_listview;
    SlowViewPager detailimage_pager;
    ListView variantListView;
    FrameLayout addtocart_layout2;
    AutoListView option_list;
    OptionAdapter optionAdapter;
    JSONObject dynamicFormData;
    CartStore thumbnailAdapter;
    JSONObject productJson;
    CartDbHelper cartHelper;
    JSONObject variantJson;
    StickyAddButtonWidget stickyAddButton;
    JSONObject settingsJson;
    View reviewView;
    AnalyticsTracker analyticsTracker;
    JSONObject metafieldsJson;
    Uri selectedFileUri;
    DialogHelper dialogHelper;
    JSONObject bundleJson;
    ImageView img_back_button;
    ImageView backIcon;
    FontEditText qty_edit_text;
    String productId;
    String variantId;
    FrameLayout addtocartacitivity_layout;
    AppCompatImageView productIcon;
    Context mContext;
    TextView title;
    String productHistoryId;
    ImageButton backBtn;
    RelativeLayout webview_overlay;
    FontTextView viewColorPopupButton;
    public RelativeLayout ratingLayout;
    public CustomRatingBar ratingBar;
    FontTextView add_cart_text;
    public FontTextView reviewCountText;
    FontTextView stockStatus;
    ShimmerFrameLayout shimmerLayout;
    String templateName;
    FontTextView productName;
    String defaultOptionShape = "circle";
    String variantTitle = "";
    String sourceName = "";
    String collectionName = "";
    boolean isWishlisted = false;
    boolean showQuantity = true;
    boolean isBuyNow = false;
    boolean isFirstLoad = true;
    boolean isLoaded = false;
    Boolean customizationApplied;
    Boolean isFormRequired;
    ProductOption selectedOption;
    Boolean isProductFound;
    String reviewCountLabel;
    String countTemplate;
    boolean hasStickyButton;
    long lastClickTime;
    private Drawable placeholderDrawable;
    private String shareUrl;
    private String shareText;
    Boolean isDeliverable;
    Boolean isCartUpdated;

    public interface IntentCallback {
        void onIntentResult(Intent data);
    }

    /**
     * Loads the product JSON for productId and selectedVariantKey off the main thread, then
     * applies it on the UI thread. A null result leaves the screen and reviewsList unchanged.
     */
    public class ProductLoadTask extends AsyncTask<String, Integer, Void> {

        JSONObject result;

        @Override
        protected Void doInBackground(String... arg0) {
            result = ApiClient.fetchProductJson(productId, selectedVariantKey);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Reviews are parsed from the same response before it is applied, so reviewsList is
            // already filled when applyProductJson runs.
            if (result != null) {
                reviewsList = ReviewParser.parseReviews(result);
                ProductDetailsActivity.applyProductJson(ProductDetailsActivity.this, result);
            }
        }
    }

    public interface TextCallback {
        void onResult(String value);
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

            image_list.setVisibility(View.VISIBLE);
            // A single image is usually a variant image. The code looks for it among the product's
            // images so the pager can jump to that position.
            if (productImages.size() == 1) {
                int posImage = currentProduct.findImagePosition((productImages.get(0)).url);
                // With viaEnabled, a single image hides the thumbnail strip entirely.
                if(AppConfig.viaEnabled) {
                    image_list.setVisibility(View.GONE);

                } else if (posImage != -1) {
                    thumbnailAdapter.setSelectedPosition(posImage);
                    // false jumps without animation. Before the first full load (isLoaded false)
                    // the method returns here, so the adapters are not rebuilt.
                    detailimage_pager.setCurrentItem(posImage, false);
                    image_list.setVisibility(View.VISIBLE);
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
            image_list.setAdapter(thumbnailAdapter);
            optionAdapter = new OptionAdapter(this, currentProduct, productImages, bundleJson);
            detailimage_pager.setAdapter(optionAdapter);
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
                                        CartDbHelper cartDbHelper = new CartDbHelper(mContext);
                                        
                                        if (currentProduct != null
                                                && CartRepository.isQuantityTracked(currentProduct)) {
                                            // isDeliverable becomes false when the typed quantity
                                            // equals what is already in the cart, i.e. there is
                                            // nothing new to add. The buy button is refreshed to
                                            // match.
                                            isDeliverable = !(
                                                    CartRepository.getCartQuantity(currentProduct, cartDbHelper)
                                                            .equals(currentProduct.getQuantity()));
                                            updateBuyButtonState();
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
                    EventName.PRODUCT_DETAIL.getKey() + EventParams.RESPONSE_TIME.getKey());
            ApiClient.fetchProduct("productID", productId, new ApiCallback<Product>() {
                        @Override
                        public void onError(String message) {
                            isProductFound = false;
                            ProductDetailsActivity.hideLoadingView(ProductDetailsActivity.this);
                            AlertDialogHelper dialogHelper = new AlertDialogHelper();
                            dialogHelper.show(ProductDetailsActivity.this, getResources().getString(StringRes.popup_title_message),
                                    getResources().getString(StringRes.product_not_found_message), true);
                            addtocart_layout2.setVisibility(View.GONE);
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
                                    EventName.PRODUCT_DETAIL.getKey()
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
        if (option_list.isShown()) {
            backIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_add_black));
            option_list.setVisibility(View.GONE);
        } else {
            backIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_remove_black));
            option_list.setVisibility(View.VISIBLE);
        }
    }

}
