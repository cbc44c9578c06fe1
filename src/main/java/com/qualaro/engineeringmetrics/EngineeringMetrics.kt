package com.qualaro.engineeringmetrics

import android.util.Log
import na.TrackerType
import oa.EventCategory
import oa.LogLevel
import org.json.JSONObject

/**
 * The app's engineering metrics: whether the app is open.
 */
object EngineeringMetrics {
    object AppState {
        var isAppOpened = false
            private set

        fun setAppOpened(opened: Boolean) {
            isAppOpened = opened
        }
    }

    private const val TAG = "EngineeringMetrics"

    /** Records a metric in the app's log: its name, tracker, level and data. */
    @JvmStatic
    fun report(name: String, data: JSONObject, level: LogLevel, type: TrackerType) {
        val priority = if (level == LogLevel.ERROR) Log.ERROR else Log.INFO
        Log.println(priority, TAG, "$type $name $data")
    }

    /** Records a tap on a widget of the given type on the given screen. */
    @JvmStatic
    fun trackWidgetClick(category: EventCategory, widgetType: String?) {
        val data = JSONObject()
        data.put("screen", category.key)
        data.put("widget_type", widgetType ?: "")
        report("widget_click", data, LogLevel.INFO, TrackerType.BUSINESS_METRICS)
    }
}
