/*
 * Packs the cart's total, discount and currency into JSON and logs it as an INFO "cart_value"
 * event in the cart category, as a business metric.
 */
package com.qualaro.utils;

import org.json.JSONException;
import org.json.JSONObject;

import app.helpers.AppLogger;
import logging.EventCategory;
import logging.LogLevel;
import metrics.TrackerType;

/** Reports the cart's value to analytics. */
public class CartAnalytics {
    public static void trackCartValue(float total, float discount, String currency) {
        JSONObject data = new JSONObject();
        try {
            // org.json's put rejects NaN or infinite numbers with a JSONException, and the fields
            // chained after the failing one are then left out.
            data.put("total", total).put("discount", discount).put("currency", currency);
        } catch (JSONException e) {
            // The failure is only printed, so the event is still logged with whatever fields were
            // added before it.
            e.printStackTrace();
        }
        AppLogger.instance.logEvent(EventCategory.CART.label(), "cart_value", data, LogLevel.INFO, TrackerType.BUSINESS_METRICS);
    }
}
