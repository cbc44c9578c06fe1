/*
 * Sends a named event through AppLogger under the "analytics" category, with an empty payload, at
 * INFO level, to the business-metrics tracker.
 */
package analytics;

import org.json.JSONObject;

import app.helpers.AppLogger;
import logging.LogLevel;
import metrics.TrackerType;

/** Logs an analytics event by name. */
public class AnalyticsLogger {
    public static void trackEvent(String name) {
        AppLogger.instance.logEvent("analytics", name, new JSONObject(), LogLevel.INFO, TrackerType.BUSINESS_METRICS);
    }
}
