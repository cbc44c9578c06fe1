package app.helpers;

import android.util.Log;

import logging.LogLevel;
import metrics.TrackerType;

/** Logs the outcome of a call to an outside integration (payments, back in stock). */
public class IntegrationLogger {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void trackIntegrationMetrics(String integration, String url, int code, boolean failed, String message,
                                            String body, String productId, String variantId, String email, String extra,
                                            LogLevel level, TrackerType type) {
            Log.w("IntegrationLogger", integration + " " + url + " " + code + " " + failed + " " + message + " " + level + " " + type);
        }
    }
}
