package com.qualaro.engineeringmetrics

import app.helpers.AppLogger
import logging.EventCategory
import logging.LogLevel
import metrics.TrackerType
import org.json.JSONObject

/**
 * The app's engineering metrics: whether the app is open, and timers that log how long a step took.
 */
object EngineeringMetrics {
    private val timers = HashMap<String, Long>()

    fun startTimer(category: EventCategory, name: String) {
        timers[category.value + name] = System.currentTimeMillis()
    }

    /** Logs the milliseconds since startTimer with the same category and name; nothing if none started. */
    fun stopTimer(category: EventCategory, name: String) {
        val start = timers.remove(category.value + name) ?: return
        AppLogger.logEvent(category.value, name, JSONObject().put("durationMs", System.currentTimeMillis() - start),
            LogLevel.INFO, TrackerType.PERFORMANCE_METRICS)
    }

    object AppState {
        var isAppOpened = false
            private set

        fun setAppOpened(opened: Boolean) {
            isAppOpened = opened
        }
    }
}
