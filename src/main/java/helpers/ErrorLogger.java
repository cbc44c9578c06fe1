/*
 * Logs a failed call as an "integration_error" event of the given screen through AppLogger, at the
 * given level and tracker type, with the url, code, message and product id as its JSON data.
 */
package helpers;

import org.json.JSONException;
import org.json.JSONObject;

import app.helpers.AppLogger;
import logging.LogLevel;
import metrics.TrackerType;

/** Logs a failed integration call of a screen. */
public class ErrorLogger {
    public static final ErrorLogger Companion = new ErrorLogger();

    public void logError(String screen, String url, int code, boolean failed, String message, String body,
                         String productId, String variantId, String email, String extra, LogLevel level, TrackerType type) {
        JSONObject data = new JSONObject();
        try {
            data.put("url", url).put("code", code).put("message", message).put("productId", productId);
        } catch (JSONException e) {
            // A failed put leaves the data partly filled, and the event is still logged.
            e.printStackTrace();
        }
        AppLogger.instance.logEvent(screen, "integration_error", data, level, type);
    }
}
