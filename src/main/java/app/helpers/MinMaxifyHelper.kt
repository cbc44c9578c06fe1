package app.helpers

import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.robin.kotlin.MyApplicationKt
import metrics.TrackerType
import logging.LogLevel
import org.json.JSONObject

/** Reports a failed call of the cart's checkout integrations: the screen, the endpoint and the error. */
object MinMaxifyHelper {
    @JvmStatic
    fun logError(screen: String, api: String, e: Exception) {
        val data = JSONObject()
        data.put("screen", screen)
        data.put("api", api)
        data.put("error", e.toString())
        EngineeringMetrics.report(api, data, LogLevel.ERROR, TrackerType.ERROR_TRACKER)
        MyApplicationKt.captureException(e, true)
    }
}
