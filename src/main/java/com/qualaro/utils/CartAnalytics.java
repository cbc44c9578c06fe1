package com.qualaro.utils;

import android.util.Log;

/** Reports the cart's value to analytics. */
public class CartAnalytics {
    public static void trackCartValue(float total, float discount, String currency) {
        Log.i("CartAnalytics", total + " " + discount + " " + currency);
    }
}
