package com.qualaro.utils

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject

/** Sends the app's analytics events to Firebase Analytics. */
object EventTracker {
    /** Firebase takes letters, digits and underscores, so other characters become underscores. */
    @JvmStatic
    fun trackEvent(name: String, props: JSONObject, activity: Activity) {
        val params = Bundle()
        for (key in props.keys()) {
            params.putString(key.replace(Regex("[^A-Za-z0-9_]"), "_"), props.opt(key)?.toString())
        }
        FirebaseAnalytics.getInstance(activity).logEvent(name.trim().replace(Regex("[^A-Za-z0-9_]+"), "_"), params)
    }
}
