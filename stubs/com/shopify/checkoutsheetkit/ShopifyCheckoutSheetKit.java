// Stand-in for Shopify Checkout Sheet Kit (com.shopify.checkoutsheetkit), written from the
// app's callers. A plain stand-in: it keeps the configuration the app sets and opens nothing.
package com.shopify.checkoutsheetkit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ShopifyCheckoutSheetKit {
    private static final Configuration CONFIGURATION = new Configuration();

    private ShopifyCheckoutSheetKit() {
    }

    public static void configure(Function1<Configuration, Unit> updater) {
        synchronized (CONFIGURATION) {
            updater.invoke(CONFIGURATION);
        }
    }
}
