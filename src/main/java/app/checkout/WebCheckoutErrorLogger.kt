/*
 * Sends the given JSON payload to AppLogger as an ERROR-level event under the MY_ACCOUNT category
 * and the createWebCheckout action, routed to the error tracker.
 */
package app.checkout

import app.helpers.AppLogger
import app.logging.EventCategory
import app.logging.LogLevel
import app.trackers.TrackerType
import org.json.JSONObject

/**
 * Error logging utilities
 */
internal object WebCheckoutErrorLogger {
    fun logError(
        errorMessage: String,
        json: JSONObject,
    ) {
        AppLogger.logEvent(
            EventCategory.MY_ACCOUNT.label(),
            "createWebCheckout",
            json,
            LogLevel.ERROR,
            TrackerType.ERROR_TRACKER,
        )
    }
}
