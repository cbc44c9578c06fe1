/*
 * Stores the push token in DataStore and reports install and user-data events through AppLogger.
 * Callers make an instance, since this is a class, but it keeps no state of its own.
 */
package com.qualaro.utils

import android.app.Activity
import app.helpers.AppLogger
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.DataStore
import org.json.JSONObject

/** Growlytics push token and install tracking. */
class GrowlyticsHelper {
    fun setPushToken(token: String) {
        DataStore.put("GROWLYTICS PUSH TOKEN", token)
    }

    fun trackInstall(activity: Activity, referrer: String) {
        // The install event uses the given activity as its context, while sendUserData uses the
        // application.
        AppLogger.trackEvent(activity, JSONObject().put("eventName", "APP_INSTALLED").put("referrer", referrer))
    }

    fun sendUserData(user: UserSession?) {
        // With no signed-in user, no event is sent.
        if (user == null) return
        AppLogger.trackEvent(MyApplicationKt.getApplication(), JSONObject().put("eventName", "USER_DATA").put("email", user.email))
    }
}

/** The Growlytics helper under the name the register screen uses. */
typealias GrowlyticsTracker = GrowlyticsHelper
