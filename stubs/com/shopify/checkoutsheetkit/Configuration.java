// Stand-in for Shopify Checkout Sheet Kit (com.shopify.checkoutsheetkit), written from the
// app's callers.
package com.shopify.checkoutsheetkit;

public final class Configuration {
    private ColorScheme colorScheme = new ColorScheme.Web();

    Configuration() {
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }
}
