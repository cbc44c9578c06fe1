package helpers;

import android.util.Log;

import logging.LogLevel;
import metrics.TrackerType;

/** Logs a failed integration call of a screen. */
public class ErrorLogger {
    public static final ErrorLogger Companion = new ErrorLogger();

    public void logError(String screen, String url, int code, boolean failed, String message, String body,
                         String productId, String variantId, String email, String extra, LogLevel level, TrackerType type) {
        Log.w("ErrorLogger", screen + " " + url + " " + code + " " + message + " " + productId + " " + level + " " + type);
    }
}
