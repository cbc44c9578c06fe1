package com.qualaro.model;

import org.json.JSONObject;

/**
 * The store's config as the back end sends it, parsed at launch, and the app's state that goes with it.
 */
public class AppConfig {
    public static boolean androidSentry = false;
    public static boolean branchSDKEnabled = false;
    public static boolean swapMyShopifyDomain = false;
    public static boolean initMobileBuySDKWithLocale = false;
    public static JSONObject addonConfigJson = null;

    private static Order currentOrder;

    public static Order getCurrentOrder() {
        return currentOrder;
    }

    public static void setCurrentOrder(Order order) {
        currentOrder = order;
    }
}
