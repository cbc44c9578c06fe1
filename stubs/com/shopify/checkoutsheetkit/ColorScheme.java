// Stand-in for Shopify Checkout Sheet Kit (com.shopify.checkoutsheetkit), written from the
// app's callers: only the web color scheme is used.
package com.shopify.checkoutsheetkit;

public abstract class ColorScheme {
    private ColorScheme() {
    }

    /** The checkout's own web colors. */
    public static final class Web extends ColorScheme {
        public Web() {
        }
    }
}
