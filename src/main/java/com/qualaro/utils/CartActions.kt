package com.qualaro.utils

import app.helpers.AppLogger
import com.qualaro.robin.kotlin.MyApplicationKt
import org.json.JSONObject

/** Cart-related tracking for the session. */
object CartActions {
    private var pushClicks = 0

    fun initialize() {
        pushClicks = 0
    }

    fun trackPushClick(notificationId: String) {
        pushClicks++
        AppLogger.trackEvent(MyApplicationKt.getApplication(),
            JSONObject().put("eventName", "PUSH_NOTIFICATION_CLICKED").put("notification_id", notificationId))
    }
}
