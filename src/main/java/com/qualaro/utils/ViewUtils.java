package com.qualaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.qualaro.robin.kotlin.data.manager.DataStore;

/**
 * Small view and session helpers shared by the screens.
 */
public class ViewUtils {
    public static void showToast(Context context, String message) {
        if (context != null && message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Store builds run in portrait. */
    public static void setupActivity(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** A customer who logged in with multipass is logged in again the same way. */
    public static boolean isShopifyCustomerFlow() {
        return Boolean.TRUE.equals(DataStore.INSTANCE.get("MULTI PASS ENABLE", false));
    }

    /** The multipass token the back end gave at the customer's last login (empty when none). */
    public static String getMultiPassAccessToken() {
        return String.valueOf(DataStore.INSTANCE.get("MULTI_PASS_ACCESS_TOKEN", ""));
    }
}
