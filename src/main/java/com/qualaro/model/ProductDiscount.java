package com.qualaro.model;

/**
 * A quantity break: from this quantity on, each unit costs this price.
 */
public class ProductDiscount {
    private final int discountQuantity;
    private final Float discountPrice;

    public ProductDiscount(int discountQuantity, Float discountPrice) {
        this.discountQuantity = discountQuantity;
        this.discountPrice = discountPrice;
    }

    public int getDiscountQuantity() { return discountQuantity; }
    public Float getDiscountPrice() { return discountPrice; }
}
