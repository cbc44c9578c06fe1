package com.qualaro.engineeringmetrics

import app.helpers.AppLogger
import logging.EventCategory
import logging.LogLevel
import metrics.TrackerType
import org.json.JSONObject

/**
 * The app's engineering metrics: whether the app is open, timers that log how long a step took, and
 * reports of named metrics.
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

    /** Logs a named metric with its data, level and tracker. */
    @JvmStatic
    fun report(name: String, data: JSONObject, level: LogLevel, type: TrackerType) {
        AppLogger.logEvent("metrics", name, data, level, type)
    }

    /** Logs a tap on a widget of the given type on the given screen. */
    @JvmStatic
    fun trackWidgetClick(category: EventCategory, widgetType: String?) {
        val data = JSONObject()
        data.put("screen", category.value)
        data.put("widget_type", widgetType ?: "")
        report("widget_click", data, LogLevel.INFO, TrackerType.BUSINESS_METRICS)
    }

    // The timers under the names the account code uses: startEvent starts one, recordEvent and
    // stopTrace log it.
    val reporter: EngineeringMetrics get() = this

    @JvmField val instance = this

    fun recordMetric(category: EventCategory, name: String) = stopTimer(category, name)

    fun startEvent(category: EventCategory, name: String) = startTimer(category, name)

    fun recordEvent(category: EventCategory, name: String) = stopTimer(category, name)

    @JvmStatic
    fun stopTrace(category: EventCategory, name: String) = stopTimer(category, name)

    /** Logs an event of the product lists with one parameter, e.g. ADD_TO_CART with the page it came from. */
    fun logEvent(event: metrics.EventParams, key: metrics.EventParams, value: String) {
        report(event.value, JSONObject().put(key.value, value), LogLevel.INFO, TrackerType.BUSINESS_METRICS)
    }

    /** Logs an event of a category with its data (name and type inside), level and tracker. */
    @JvmStatic
    fun logEvent(category: String, data: JSONObject, level: LogLevel, type: TrackerType) = report(category, data, level, type)

    // The product page reaches the metrics under these names.
    @JvmField val Companion = this

    fun startTrace(category: EventCategory, name: String) = startTimer(category, name)

    fun trackStart(category: EventCategory, name: String) = startTimer(category, name)

    fun trackEnd(category: EventCategory, name: String) = stopTimer(category, name)

    /** Logs a product-page event with one parameter. */
    fun trackEvent(event: metrics.EventParams, key: metrics.EventParams, value: String) = logEvent(event, key, value)

    /** Logs that a page showed a product. */
    fun trackEvent(category: EventCategory, event: metrics.EventParams, value: String?) {
        report(event.value, JSONObject().put("category", category.value).put("value", value ?: ""), LogLevel.INFO, TrackerType.BUSINESS_METRICS)
    }

    fun logEvent(name: String, data: JSONObject, level: LogLevel, type: TrackerType, scope: String) = report(name, data, level, type)
}
