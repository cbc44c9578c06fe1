/*
 * Models a store product for product lists, the product page and the cart. The same class also
 * serves as a cart line, through the CartItem alias, and as the hidden product that a priced
 * custom option adds. Each option holds its chosen OptionValue: isAllOptionsSelected and
 * isAllOptionsAvailable walk the options, and setCustomAttributesForHiddenProducts writes a chosen
 * value's hidden product into customAttributes. incrementQuantity and decrementQuantity change
 * quantity in steps of multiple, bounded by maximumQuantity, availableQuantity and
 * minimumQuantity. Identity is productID plus reservedId, so a reserved line and a plain line of
 * the same product differ in equals, hashCode and hash-based collections.
 */
package com.qualaro.model;

import com.qualaro.robin.kotlin.data.model.response.ProductDetailWebViewResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import description.ProductDescriptionResponse;

/**
 * A store product as the product lists, the product page and the cart show it. The selected
 * variant's id, title, prices and stock are carried on the product itself.
 */
public class Product {
    public String productID;
    public String name;
    public String handle;
    public String vendor;
    public String subTitle;
    public String description;
    public String productType;
    public String templateSuffix;
    public String format;
    public String model;
    /**
     * These start as empty strings rather than null, so string calls on them need no null check
     * unless a caller assigns null.
     */
    public String imageUrl = "";
    public String tags = "";
    public String metaField = "";
    public String collectionID;
    public String optionString;
    public String optionTitle;
    public String prevOptionTitle;
    public String optionName;
    public String optionValueWooCommerce;
    public String sku = "";
    public String barcode;
    public String variantBasedMessage;
    public String extra_values;
    public String sizechartImage;
    public String custom_form_webviews = "";
    public String dispatchTime = "";
    public String shippingTime;
    public String rewardPoints;
    public String priceInRewardPoint;
    public String lineItemHandle;
    public String discountType;
    public String discountDescription;
    public Boolean event_tag;
    /**
     * Boxed, so null means no quantity has been set; incrementQuantity and decrementQuantity both
     * read null as 0.
     */
    public Integer quantity;
    /**
     * Null means the stock is unknown, and incrementQuantity then skips its stock check;
     * setAvailableQuantity(String) also stores null for text that is not a whole number.
     */
    public Integer availableQuantity;
    public Integer reviewCount;
    public Integer ratingCount;
    public Double starRating;
    public float averageRating;
    /**
     * Boxed and may be null; getOriginalSellingPrice reads a null selling price as 0.
     */
    public Float sellingPrice;
    public Float retailPrice;
    /**
     * Primitive, so it is 0 when unset; getOriginalSellingPrice uses it only when it is above 0.
     */
    public float original_unit_price;
    /**
     * decrementQuantity treats any value below 1 as 1, so a line that falls below
     * max(minimumQuantity, 1) drops straight to 0.
     */
    public int minimumQuantity;
    /**
     * A value of 0 or less means incrementQuantity applies no upper limit.
     */
    public int maximumQuantity;
    /**
     * The quantity step; both quantity methods use max(multiple, 1), so 0 or a negative number
     * steps by 1.
     */
    public int multiple;
    /**
     * Primitive and false by default, unlike OptionValue, which starts as true; fetchHiddenProduct
     * sets it to true explicitly.
     */
    public boolean isStockAvailable;
    public boolean isFavorite;
    public boolean hideVariants;
    public boolean hasOptions;
    public boolean enablePlusMinusView = true;
    public boolean showPrice;
    public boolean showReviews;
    public boolean optionSizeChart;
    public boolean productAvailable = true;
    public boolean isReservedProduct;
    // The live-show reservation a reserved line stands for, and the campaign it was shown in.
    public String reservedId = "";
    public String campaignId;
    /**
     * Starts as an empty object; setCustomAttributesForHiddenProducts still creates a new one if a
     * caller has set it to null.
     */
    public JSONObject customAttributes = new JSONObject();
    // Attributes a store script set on the cart line; the checkout sends its "_qualaro_flow" (app.checkout).
    public JSONObject scriptCustomAttributes;
    public JSONObject uiComponents;
    public OverlayImage overlayImage;
    /**
     * findImagePosition calls equals on each entry's url, so every entry needs a non-null url for
     * that search.
     */
    public List<ProductImage> extraImages = new ArrayList<>();
    /**
     * Walked by isAllOptionsSelected and isAllOptionsAvailable; when the list is empty, both
     * return true.
     */
    public List<ProductOption> options = new ArrayList<>();
    public List<ProductVariant> variants = new ArrayList<>();
    public List<ProductAttribute> attributes = new ArrayList<>();
    public List<ProductReview> reviews = new ArrayList<>();
    public ArrayList<ProductDiscount> discountArrayList = new ArrayList<>();
    public ProductDescriptionResponse productDescriptionListResponse;
    public ProductDetailWebViewResponse productDetailWebViewBannerResponse;

    /**
     * The product a priced custom option value adds to the cart: the value's variant, named by
     * the value, at the value's price, in the value's multiple.
     */
    public static Product fetchHiddenProduct(JSONObject optionValueJson) {
        Product hiddenProduct = new Product();
        // Missing keys fall back to AppConstants.EMPTY_STRING. The variant id is stored in
        // optionString, and setCustomAttributesForHiddenProducts later writes it out as
        // variant_id.
        hiddenProduct.productID = optionValueJson.optString("product_id", AppConstants.EMPTY_STRING);
        hiddenProduct.optionString = optionValueJson.optString("variant_id", AppConstants.EMPTY_STRING);
        hiddenProduct.optionTitle = optionValueJson.optString("option_value", AppConstants.EMPTY_STRING);
        // The hidden line takes the option value's text as its name.
        hiddenProduct.name = hiddenProduct.optionTitle;
        // The price is read as a double and narrowed to float; a missing or non-numeric price
        // gives 0.
        hiddenProduct.sellingPrice = (float) optionValueJson.optDouble("price", 0);
        // Retail is set equal to selling, so the two prices are the same on this line.
        hiddenProduct.retailPrice = hiddenProduct.sellingPrice;
        // The multiplier becomes the quantity, or 1 when it is absent; for example, multiplier 3
        // makes a line of 3 units.
        hiddenProduct.quantity = optionValueJson.optInt("multiplier", 1);
        hiddenProduct.isStockAvailable = true;
        return hiddenProduct;
    }

    /** Adds one step (the multiple, or 1) unless that passes the maximum or the stock. */
    public boolean incrementQuantity() {
        // A null quantity counts as 0, so the first step on an empty line sets the quantity to the
        // step size.
        int current = quantity == null ? 0 : quantity;
        // For example, quantity 4 with multiple 3 gives 7; with multiple 0 the step is 1, giving
        // 5.
        int next = current + Math.max(multiple, 1);
        // With maximumQuantity 6, that 7 is refused: the method returns false and quantity stays
        // at 4.
        if (maximumQuantity > 0 && next > maximumQuantity) return false;
        // Stock is checked only when availableQuantity is known. Reaching the stock exactly is
        // allowed; going past it is refused.
        if (availableQuantity != null && next > availableQuantity) return false;
        quantity = next;
        return true;
    }

    /** Takes one step off; below the minimum the quantity drops to 0, which callers treat as removal. */
    public boolean decrementQuantity() {
        int current = quantity == null ? 0 : quantity;
        // A quantity of 0, null or below 0 returns false and is left unchanged.
        if (current <= 0) return false;
        int next = current - Math.max(multiple, 1);
        // For example, quantity 5, multiple 2 and minimum 4 give 3, which is below 4, so quantity
        // becomes 0. Starting from quantity 6 gives 4, which is kept. A result below 0 also
        // becomes 0.
        quantity = next < Math.max(minimumQuantity, 1) ? 0 : next;
        return true;
    }

    /** True when every required option has a value chosen. */
    public boolean isAllOptionsSelected() {
        for (ProductOption option : options) {
            // An option counts as chosen when it has a single selected value or a non-empty
            // multi-selection; options that are not required are skipped.
            if (option.isRequired() && option.getSelectedOptionValue() == null
                    && option.getSelectedOptionValues().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * This method and isAllWooCcommerceOptionsSelected both delegate to isAllOptionsSelected, so
     * all three apply the same rule.
     */
    public boolean isKRAllOptionsSelected() {
        return isAllOptionsSelected();
    }

    public boolean isAllWooCcommerceOptionsSelected() {
        return isAllOptionsSelected();
    }

    /** Two products are equal when their product ids and their reservation ids are equal: each reservation is its own line. */
    @Override
    public boolean equals(Object other) {
        // Objects.equals treats two null ids as equal. Other fields, such as optionString and
        // quantity, are ignored. For example, productID "7" with reservedId "" matches any other
        // "7" with "", but not "7" with "r1".
        return other instanceof Product && Objects.equals(productID, ((Product) other).productID)
                && Objects.equals(reservedId, ((Product) other).reservedId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal products share a hash and
        // behave correctly as HashMap or HashSet keys.
        return Objects.hash(productID, reservedId);
    }

    /** True when every chosen option value is in stock. */
    public boolean isAllOptionsAvailable() {
        for (ProductOption option : options) {
            // Only getSelectedOptionValue is consulted; an option without a single selected value
            // passes this check.
            OptionValue value = option.getSelectedOptionValue();
            if (value != null && !value.isStockAvailable()) return false;
        }
        return true;
    }

    /** The position of the image with this url among the product's images, or -1. */
    public int findImagePosition(String url) {
        for (int i = 0; i < extraImages.size(); i++) {
            // The first match wins, so a url listed twice returns its earlier position.
            if (extraImages.get(i).url.equals(url)) return i;
        }
        return -1;
    }

    public float getOriginalSellingPrice() {
        // Uses the original unit price when it is above 0, otherwise the selling price, otherwise
        // 0. For example, original 0 and selling 12.5 give 12.5, while original 15 and selling
        // 12.5 give 15.
        return original_unit_price > 0 ? original_unit_price : (sellingPrice == null ? 0f : sellingPrice);
    }

    public String getProductID() { return productID; }
    public void setProductID(String productID) { this.productID = productID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHandle() { return handle; }
    public void setHandle(String handle) { this.handle = handle; }
    public String getVendor() { return vendor; }
    public void setVendor(String vendor) { this.vendor = vendor; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getProductType() { return productType; }
    public void setProductType(String productType) { this.productType = productType; }
    public String getTemplateSuffix() { return templateSuffix; }
    public void setTemplateSuffix(String templateSuffix) { this.templateSuffix = templateSuffix; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public String getModel() { return model; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getOptionString() { return optionString; }
    public void setOptionString(String optionString) { this.optionString = optionString; }
    public String getOptionTitle() { return optionTitle; }
    public void setOptionTitle(String optionTitle) { this.optionTitle = optionTitle; }
    public void setOptionName(String optionName) { this.optionName = optionName; }
    public void setOptionValueWooCommerce(String optionValueWooCommerce) { this.optionValueWooCommerce = optionValueWooCommerce; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public String getSizechartImage() { return sizechartImage; }
    public void setSizechartImage(String sizechartImage) { this.sizechartImage = sizechartImage; }
    public String getCustom_form_webviews() { return custom_form_webviews; }
    public void setCustom_form_webviews(String custom_form_webviews) { this.custom_form_webviews = custom_form_webviews; }
    public String getDispatchTime() { return dispatchTime; }
    public void setDispatchTime(String dispatchTime) { this.dispatchTime = dispatchTime; }
    public String getShippingTime() { return shippingTime; }
    public void setShippingTime(String shippingTime) { this.shippingTime = shippingTime; }
    public String getRewardPoints() { return rewardPoints; }
    public String getPriceInRewardPoint() { return priceInRewardPoint; }
    public Boolean getEvent_tag() { return event_tag; }
    public void setEvent_tag(Boolean event_tag) { this.event_tag = event_tag; }
    public Integer getQuantity() { return quantity; }
    public void setQuantity(Integer quantity) { this.quantity = quantity; }
    public Integer getAvailableQuantity() { return availableQuantity; }
    public void setAvailableQuantity(Integer availableQuantity) { this.availableQuantity = availableQuantity; }
    public Integer getReviewCount() { return reviewCount; }
    public void setReviewCount(Integer reviewCount) { this.reviewCount = reviewCount; }
    public Integer getRatingCount() { return ratingCount; }
    public void setRatingCount(Integer ratingCount) { this.ratingCount = ratingCount; }
    public Double getStarRating() { return starRating; }
    public void setStarRating(Double starRating) { this.starRating = starRating; }
    public float getAverageRating() { return averageRating; }
    public void setAverageRating(float averageRating) { this.averageRating = averageRating; }
    public Float getSellingPrice() { return sellingPrice; }
    public void setSellingPrice(Float sellingPrice) { this.sellingPrice = sellingPrice; }
    public Float getRetailPrice() { return retailPrice; }
    public void setRetailPrice(Float retailPrice) { this.retailPrice = retailPrice; }
    public int getMinimumQuantity() { return minimumQuantity; }
    public void setMinimumQuantity(int minimumQuantity) { this.minimumQuantity = minimumQuantity; }
    public int getMaximumQuantity() { return maximumQuantity; }
    public void setMaximumQuantity(int maximumQuantity) { this.maximumQuantity = maximumQuantity; }
    public int getMultiple() { return multiple; }
    public void setMultiple(int multiple) { this.multiple = multiple; }
    public boolean isStockAvailable() { return isStockAvailable; }
    public void setIsStockAvailable(boolean isStockAvailable) { this.isStockAvailable = isStockAvailable; }
    public void setHideVariants(boolean hideVariants) { this.hideVariants = hideVariants; }
    public boolean isHasOptions() { return hasOptions; }
    public void setHasOptions(boolean hasOptions) { this.hasOptions = hasOptions; }
    public boolean isEnablePlusMinusView() { return enablePlusMinusView; }
    public void setEnablePlusMinusView(boolean enablePlusMinusView) { this.enablePlusMinusView = enablePlusMinusView; }
    public boolean isShowPrice() { return showPrice; }
    public void setShowPrice(boolean showPrice) { this.showPrice = showPrice; }
    public boolean isShowReviews() { return showReviews; }
    public void setShowReviews(boolean showReviews) { this.showReviews = showReviews; }
    public void setOptionSizeChart(boolean optionSizeChart) { this.optionSizeChart = optionSizeChart; }
    public boolean getProductAvailable() { return productAvailable; }
    public void setProductAvailable(boolean productAvailable) { this.productAvailable = productAvailable; }
    public void setIsReservedProduct(boolean isReservedProduct) { this.isReservedProduct = isReservedProduct; }
    public List<ProductImage> getExtraImages() { return extraImages; }
    public void setExtraImages(List<ProductImage> extraImages) { this.extraImages = extraImages; }
    public List<ProductOption> getOptions() { return options; }
    public void setOptions(List<ProductOption> options) { this.options = options; }
    public List<ProductVariant> getVariants() { return variants; }
    public void setVariants(List<ProductVariant> variants) { this.variants = variants; }
    public List<ProductAttribute> getAttributes() { return attributes; }
    public List<ProductReview> getReviews() { return reviews; }
    public void setReviews(List<ProductReview> reviews) { this.reviews = reviews; }
    public ArrayList<ProductDiscount> getDiscountArrayList() { return discountArrayList; }
    public void setDiscountArrayList(ArrayList<ProductDiscount> discountArrayList) { this.discountArrayList = discountArrayList; }
    public ProductDescriptionResponse getProductDescriptionListResponse() { return productDescriptionListResponse; }
    public void setProductDescriptionListResponse(ProductDescriptionResponse response) { this.productDescriptionListResponse = response; }
    public ProductDetailWebViewResponse getProductDetailWebViewBannerResponse() { return productDetailWebViewBannerResponse; }
    public void setProductDetailWebViewBannerResponse(ProductDetailWebViewResponse response) { this.productDetailWebViewBannerResponse = response; }

    /** The stock an option value gives as text (a store's option quantities are text). */
    public void setAvailableQuantity(String quantity) {
        try {
            // Surrounding spaces are trimmed, so " 5 " gives 5; null text gives null.
            availableQuantity = quantity == null ? null : Integer.valueOf(quantity.trim());
        } catch (NumberFormatException e) {
            // Text that is not a whole number, such as "5.0" or "many", leaves the stock unknown
            // instead of throwing.
            availableQuantity = null;
        }
    }

    /**
     * Records the hidden product an option value adds to the cart line, under the custom attribute
     * "vjr_hidden_products" ({option_value, variant_id, quantity} per value). With multiple set,
     * the entry joins the given array (a checkbox option's selection); otherwise it replaces it.
     */
    public void setCustomAttributesForHiddenProducts(OptionValue value, ProductOption option, boolean multiple, org.json.JSONArray selection) {
        // A value with no hidden product leaves customAttributes untouched.
        if (value == null || value.getHiddenProduct() == null) return;
        try {
            if (customAttributes == null) customAttributes = new JSONObject();
            // When multiple is set, the caller's selection array is appended to and then stored,
            // so the caller and this product share one array. Otherwise a fresh one-entry array
            // replaces any earlier list.
            org.json.JSONArray entries = multiple && selection != null ? selection : new org.json.JSONArray();
            Product hidden = value.getHiddenProduct();
            // For example, a hidden product titled "Gift wrap" with variant "v9" and quantity 2
            // adds {option_value: "Gift wrap", variant_id: "v9", quantity: 2}; a null quantity is
            // written as 1.
            entries.put(new JSONObject().put("option_value", hidden.optionTitle)
                    .put("variant_id", hidden.optionString).put("quantity", hidden.quantity == null ? 1 : hidden.quantity));
            customAttributes.put("vjr_hidden_products", entries);
        } catch (org.json.JSONException e) {
            // JSON errors are printed and swallowed, so the caller gets no signal that the entry
            // may not have been stored.
            e.printStackTrace();
        }
    }

    /** A cross-sell widget of the product page: its title and products. */
    public static class WidgetItem {
        public String title;
        /**
         * Starts as an empty list rather than null.
         */
        public List<Product> products = new ArrayList<>();
    }

    /** One picture (or video) of the product. */
    public static class ProductImage {
        public String url;
        public String imageId;
        /**
         * Both start as empty strings rather than null.
         */
        public String video_src = "";
        public String altString = "";

        public ProductImage() {
        }

        public ProductImage(String url) {
            this.url = url;
        }
    }

    /**
     * A badge drawn over the product picture, from the product's overlay_image JSON text.
     * position: 1 at the start, 2 at the end, 3 centred.
     */
    public static class OverlayImage {
        public String url;
        public int scalePercentage;
        public int productDetailScalePercentage;
        public boolean square;
        public int position;

        public OverlayImage(String json) {
            try {
                JSONObject overlay = new JSONObject(json);
                url = overlay.optString("url", AppConstants.EMPTY_STRING);
                scalePercentage = overlay.optInt("scale_percentage", 0);
                // The product-page scale falls back to the list scale; for example,
                // scale_percentage 40 with no product_detail_scale_percentage gives 40 for both.
                productDetailScalePercentage = overlay.optInt("product_detail_scale_percentage", scalePercentage);
                square = overlay.optBoolean("square", false);
                // A missing position gives 1, the start.
                position = overlay.optInt("position", 1);
            } catch (Exception e) {
                // When the text fails to parse, url is set to empty and the other fields keep
                // whatever was set before the failure, starting from 0 and false.
                url = AppConstants.EMPTY_STRING;
            }
        }
    }

    /** A titled row of products on the product page. */
    public static class WidgetSection {
        private String widget_title;
        private String translate_key;
        /**
         * Starts as an empty list rather than null.
         */
        private ArrayList<Product> widgetProductList = new ArrayList<>();

        public String getWidget_title() { return widget_title; }
        public void setWidget_title(String widget_title) { this.widget_title = widget_title; }
        public String getTranslate_key() { return translate_key; }
        public void setTranslate_key(String translate_key) { this.translate_key = translate_key; }
        public ArrayList<Product> getWidgetProductList() { return widgetProductList; }
        public void setWidgetProductList(ArrayList<Product> widgetProductList) { this.widgetProductList = widgetProductList; }
    }

    // Read by the one-click checkout (CheckoutViewModel).
    /** Units of this line that an offer makes free; they are sent as separate one-unit lines. */
    public Integer freeQuantity = 0;
}
