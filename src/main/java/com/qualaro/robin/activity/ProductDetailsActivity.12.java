package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.OptionValue;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.ProductVariant;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.horizontalview.OptionsAdapter;
import com.qualaro.widget.other.CustomRatingBar;
import com.qualaro.widget.other.FontTextView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import base.BaseActivity;
import app.product.ApiClient;
import app.product.ReviewParser;
import app.helpers.AppUtils;
import app.helpers.MediaPicker;
import app.helpers.MediaPickerCallback;
import variants.DialogHelper;
import listeners.CartListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail screen. It builds the option selectors for the store platform, keeps the selected
 * values and custom attributes on the shared product, and refreshes price, quantity and cart state
 * as the selection changes.
 */
public class ProductDetailsActivity extends BaseActivity implements ViewUtils.NetworkListener, CartListener, DialogHelper.DialogListener {
    /**
     * Static and shared, so every handler here reads and writes the same product instance;
     * setupOptions assumes it is set before it runs.
     */
    public static Product currentProduct;
    ObservableScrollView scrollView;
    TextView errorText;
    ImageView backButton;
    FontTextView titleTextView;
    LinearLayout centeredRow;
    ImageView backIcon;
    public CustomRatingBar ratingBar;
    String compareAtPriceText = "";
    FontTextView discountText;
    FontTextView nameText;
    LinearLayout buyButtonLayout;
    public FontTextView writeReviewButton;
    AppCompatImageView emiLogoView;
    FontTextView emiTextView;
    ListView deliveryPromiseList;
    ListView secondaryListView;
    OptionsAdapter variantSelector2;
    ListView optionsList;
    boolean isLoading = false;
    JSONObject bundleJson;
    JSONObject commonJson;
    DialogHelper variantSelector;
    boolean hasSizeChart;
    String selectedSize;
    String selectedVariantKeyText = "";
    String variantId;
    String customizationText = "";
    boolean autoLoadImages = true;
    boolean isLoaded = false;
    boolean isFirstLoad = true;
    Handler mainHandler;
    LinearLayout actionLayout;
    FontTextView badgeView;
    Boolean hasBaseImage;
    Boolean isInCart;
    boolean hasStickyButton;
    JSONObject pendingJson;
    Integer maxQuantity;
    Boolean customizationApplied;
    Context appContext;
    long lastClickTime;
    public static float defaultScale = -1;
    ProductOption selectedOption;

    ActivityResultLauncher<Intent> activityLauncher;
    ActivityResultLauncher<PickVisualMediaRequest> mediaPickerLauncher;
    MediaPicker analyticsTracker;

    public interface IntentCallback {

        void onIntentResult(Intent intent);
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

    public interface StringCallback {

        void onStringResult(String value);
    }

    /**
     * Fetches the product off the main thread; parsing and applying the result happen in
     * onPostExecute on the UI thread.
     */
    public class ProductLoadTask extends AsyncTask<String, Integer, Void> {
        JSONObject productJson;

        @Override
        protected Void doInBackground(String... params) {
            productJson = ApiClient.fetchProductJson(productId, selectedVariantKey);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null result leaves the current images and product data untouched, so a failed
            // fetch applies nothing.
            if (productJson != null) {
                productImages = ReviewParser.parseImages(productJson);
                applyProductJson(ProductDetailsActivity.this, productJson);
            }
        }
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
                variantSelector = new DialogHelper(ProductDetailsActivity.this, currentProduct.options, currentProduct.variants, variantMap, currentProduct);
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
                    if (bundleJson.getJSONObject("options").has("additional_info_color")) {
                        additionalInfoString = bundleJson.getJSONObject("options").getString("additional_info_color");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                variantSelector2 = new OptionsAdapter(ProductDetailsActivity.this, currentProduct, hasSizeChart, pendingJson, additionalInfoString, "ProductDetails");
                try {
                    if (bundleJson.has("options")) {
                        // Both keys must be present. If either lookup throws, setGridLayout is
                        // skipped and the adapter keeps its own layout.
                        boolean gridLayoutEnabled = bundleJson.getJSONObject("options").getBoolean("gridLayoutEnabled");
                        int columnCount = bundleJson.getJSONObject("options").getInt("columnCount");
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
                                    maxQuantity = requestCode;
                                    activityLauncher.launch(intent);
                                }
                            });
                            analyticsTracker.setPickerLauncher(mediaPickerLauncher);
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
                                        applyImages(ProductDetailsActivity.this, imgArray);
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
                if (hasSizeChart) {
                    if (currentProduct.getSizechartImage().length() > 2) {
                        titleTextView.setVisibility(View.VISIBLE);
                    } else {
                        titleTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


}
