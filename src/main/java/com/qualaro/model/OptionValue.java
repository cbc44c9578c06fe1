/*
 * Holds one value of a product option: the option picker draws it from the public colour, border,
 * shape, font and corner fields, and the rest describes the variant it picks (ids, stock, prices
 * and pictures). Product.isAllOptionsAvailable reads isStockAvailable on each chosen value.
 * Product.setCustomAttributesForHiddenProducts records a chosen value's hiddenProduct on the cart
 * line. The quantity is kept as text; Product.setAvailableQuantity(String) turns such text into a
 * number, or into null when it is not a whole number.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One value of a product option, with the stock, prices and pictures of the variant it picks,
 * and how the option picker draws it.
 */
public class OptionValue {
    public String selectedOptionBgColor;
    public String unSelectedOptionBgColor;
    public String selectedOptionTextColor;
    public String unSelectedOptionTextColor;
    public String optionSelectedBorderColor;
    public String optionUnSelectedBorderColor;
    public String optionShape;
    public String optionFontStyle;
    public int optionCornerRadius;
    public int optionFontSize;

    private String name;
    private String keyName;
    private String optionValueId;
    private String productOptionValueId;
    /**
     * Defaults to "+" and has no setter in this class.
     */
    private String pricePrefix = "+";
    private String variant_id;
    private String quantity;
    private float sellingPrice;
    private float retailPrice;
    /**
     * Defaults to true, so a value counts as in stock until setIsStockAvailable(false);
     * Product.isAllOptionsAvailable returns false when any chosen value has this false.
     */
    private boolean isStockAvailable = true;
    /**
     * Starts as an empty list rather than null, so it can be iterated at once; setImagesArray
     * replaces the list itself, not its contents.
     */
    private List<String> imagesArray = new ArrayList<>();
    /**
     * Built by Product.fetchHiddenProduct for a priced custom value; while it is null,
     * Product.setCustomAttributesForHiddenProducts records nothing for this value.
     */
    private Product hiddenProduct;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getKeyName() { return keyName; }
    public String getOptionValueId() { return optionValueId; }
    public void setOptionValueId(String optionValueId) { this.optionValueId = optionValueId; }
    public String getProductOptionValueId() { return productOptionValueId; }
    public String getPricePrefix() { return pricePrefix; }
    public String getVariant_id() { return variant_id; }
    public void setVariant_id(String variant_id) { this.variant_id = variant_id; }
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
    public float getSellingPrice() { return sellingPrice; }
    public void setSellingPrice(float sellingPrice) { this.sellingPrice = sellingPrice; }
    public float getRetailPrice() { return retailPrice; }
    public void setRetailPrice(float retailPrice) { this.retailPrice = retailPrice; }
    public boolean isStockAvailable() { return isStockAvailable; }
    public void setIsStockAvailable(boolean isStockAvailable) { this.isStockAvailable = isStockAvailable; }
    public List<String> getImagesArray() { return imagesArray; }
    public void setImagesArray(List<String> imagesArray) { this.imagesArray = imagesArray; }
    public Product getHiddenProduct() { return hiddenProduct; }
    public void setHiddenProduct(Product hiddenProduct) { this.hiddenProduct = hiddenProduct; }
}
