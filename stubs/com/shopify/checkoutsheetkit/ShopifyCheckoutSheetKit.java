// Stand-in for Shopify's Checkout Sheet Kit (not served here): keeps the configuration the app sets.
package com.shopify.checkoutsheetkit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ShopifyCheckoutSheetKit {
    private static final Configuration configuration = new Configuration();

    private ShopifyCheckoutSheetKit() {
    }

    public static void configure(Function1<Configuration, Unit> block) {
        block.invoke(configuration);
    }

    public static Configuration getConfiguration() {
        return configuration;
    }
}
