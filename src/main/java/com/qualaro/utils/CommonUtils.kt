package com.qualaro.utils

import android.app.Activity
import app.helpers.AppLogger
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import org.json.JSONObject

/** Steps shared by the login paths. */
object CommonUtils {
    /** Records that the saved customer is logged in on this launch. */
    fun fetchLogin(activity: Activity) {
        val user = UserSession.getCurrentUser() ?: return
        DataStore.put("LAST LOGIN TIME", System.currentTimeMillis())
        AppLogger.trackEvent(activity, JSONObject().put("eventName", "AUTO_LOGIN").put("email", user.email))
    }

    fun saveInstallReferrer(referrer: String) {
        DataStore.put("INSTALL REFERRER", referrer)
    }

    /** The customer who just signed in becomes the app's current customer. */
    fun saveUser(activity: Activity, user: UserSession) {
        UserSession.setCurrentUser(user)
        DataStore.put("LAST LOGIN TIME", System.currentTimeMillis())
    }
}
