package com.qualaro.model;

/** The store's variant and quantity rules as the product page reads them. */
public class StoreSettings {
    public static boolean hideVariantThatDoesNotExist;
    public static boolean restrictQuantityBasedOnSku;
    public static int restrictedQuantity;
}
