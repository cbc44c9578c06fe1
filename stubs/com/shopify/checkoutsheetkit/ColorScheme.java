// Stand-in for Shopify's Checkout Sheet Kit: the colour schemes the checkout sheet can use.
package com.shopify.checkoutsheetkit;

public abstract class ColorScheme {
    public static final class Web extends ColorScheme {
    }

    public static final class Automatic extends ColorScheme {
    }
}
