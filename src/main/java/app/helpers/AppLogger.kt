package app.helpers

import android.content.Context
import android.util.Log
import com.shopify.buy3.GraphError
import logging.LogLevel
import metrics.TrackerType
import org.json.JSONObject

/**
 * Writes the app's events and errors to the log, tagged with their category and tracker.
 */
object AppLogger {
    private const val TAG = "AppLogger"

    fun logEvent(category: String, name: String, data: JSONObject, level: LogLevel, tracker: TrackerType) {
        val line = "[$tracker] $category/$name $data"
        if (level == LogLevel.ERROR) Log.e(TAG, line) else Log.i(TAG, line)
    }

    fun logError(category: String, name: String, error: Throwable) {
        Log.e(TAG, "$category/$name", error)
    }

    fun trackEvent(context: Context, event: JSONObject) {
        Log.i(TAG, "event $event")
    }

    // The account and checkout code's forms: a message, an exception, or a Storefront call error.
    @JvmField val instance = this

    fun logDebug(category: String, name: String, message: String) {
        Log.d(TAG, "$category/$name $message")
    }

    fun log(category: String, name: String, message: String?) {
        Log.e(TAG, "$category/$name $message")
    }

    fun log(category: String, name: String, error: GraphError) = logError(category, name, error)

    fun logGraphError(category: String, name: String, error: GraphError) = logError(category, name, error)

    fun logError(category: String, name: String, message: String) = log(category, name, message)

    fun logException(category: String, name: String, error: Exception) = logError(category, name, error)
}
