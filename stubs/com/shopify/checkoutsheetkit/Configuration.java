// Stand-in for Shopify's Checkout Sheet Kit: the settings the app changes.
package com.shopify.checkoutsheetkit;

public final class Configuration {
    private ColorScheme colorScheme = new ColorScheme.Automatic();

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }
}
