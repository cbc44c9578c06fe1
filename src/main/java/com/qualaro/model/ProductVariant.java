/*
 * Holds one purchasable variant. Its fields are public and also have accessors, so both ways read
 * and write the same state; barcode, currencyCode and variantBasedMessage are reachable only as
 * fields. Unset strings are null, except the default-language title and the currency code, which
 * start empty. Prices start at 0. The stock flag and the available quantity are set separately,
 * and neither is worked out from the other.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One purchasable variant of a product: its id, title, option values, prices and stock.
 */
public class ProductVariant {
    public String variantId;
    public String variantTitle;
    public String defaultLanguageVariantTitle = "";
    public String currencyCode = "";
    public String imageId;
    public String barcode;
    public String sku;
    public String variantBasedMessage;
    /**
     * These hold the variant's values for the product's first, second and third options, by
     * position.
     */
    public String option1;
    public String option2;
    public String option3;
    /**
     * These are primitive floats, so a price that is never set reads as 0 rather than null.
     */
    public float sellingPrice;
    public float retailPrice;
    /**
     * This is a boxed Integer, so "unknown" (null) is kept apart from "none left" (0).
     */
    public Integer availableQuantity;
    public boolean isStockAvailable;
    /**
     * Image URLs in the order addImage received them; duplicates are kept.
     */
    public List<String> imagesArray = new ArrayList<>();

    public void addImage(String url) {
        imagesArray.add(url);
    }

    public String getVariantId() { return variantId; }
    public void setVariantId(String variantId) { this.variantId = variantId; }
    public String getVariantTitle() { return variantTitle; }
    public void setVariantTitle(String variantTitle) { this.variantTitle = variantTitle; }
    public String getDefaultLanguageVariantTitle() { return defaultLanguageVariantTitle; }
    public void setDefaultLanguageVariantTitle(String title) { this.defaultLanguageVariantTitle = title; }
    public String getImageId() { return imageId; }
    public void setImageId(String imageId) { this.imageId = imageId; }
    public String getSku() { return sku; }
    public String getOption1() { return option1; }
    public void setOption1(String option1) { this.option1 = option1; }
    public String getOption2() { return option2; }
    public void setOption2(String option2) { this.option2 = option2; }
    public String getOption3() { return option3; }
    public void setOption3(String option3) { this.option3 = option3; }
    public float getSellingPrice() { return sellingPrice; }
    public void setSellingPrice(float sellingPrice) { this.sellingPrice = sellingPrice; }
    public float getRetailPrice() { return retailPrice; }
    public void setRetailPrice(float retailPrice) { this.retailPrice = retailPrice; }
    public Integer getAvailableQuantity() { return availableQuantity; }
    public void setAvailableQuantity(Integer availableQuantity) { this.availableQuantity = availableQuantity; }
    public boolean isStockAvailable() { return isStockAvailable; }
    public void setStockAvailable(boolean stockAvailable) { this.isStockAvailable = stockAvailable; }
}
