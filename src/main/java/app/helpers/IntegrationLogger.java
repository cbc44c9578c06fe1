/*
 * Builds a JSON object from the call's url, status code, failure flag and message, and passes it
 * to AppLogger.instance.logEvent under the "integration" category with the integration's name,
 * level and tracker type. Callers reach it through the static Companion field.
 */
package app.helpers;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogLevel;
import metrics.TrackerType;

/** Logs the outcome of a call to an outside integration (payments, back in stock). */
public class IntegrationLogger {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void trackIntegrationMetrics(String integration, String url, int code, boolean failed, String message,
                                            String body, String productId, String variantId, String email, String extra,
                                            LogLevel level, TrackerType type) {
            JSONObject data = new JSONObject();
            try {
                data.put("url", url).put("code", code).put("failed", failed).put("message", message);
            } catch (JSONException e) {
                // A failed put keeps the fields added before it, and the event is still logged.
                e.printStackTrace();
            }
            AppLogger.instance.logEvent("integration", integration, data, level, type);
        }
    }
}
