/*
 * Forwards each record through one shared instance to EngineeringMetrics.report, the log the other
 * metrics use.
 */
package com.qualaro.engineeringmetrics;

import org.json.JSONObject;

import logging.LogLevel;
import metrics.TrackerType;

/** Records performance metrics of the low-code customisation. */
public class MetricsLogger {
    public static final MetricsLogger reporter = new MetricsLogger();

    /**
     * The scope argument is ignored.
     */
    public void record(String name, JSONObject data, LogLevel level, TrackerType type, String scope) {
        EngineeringMetrics.report(name, data, level, type);
    }
}
