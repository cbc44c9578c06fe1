package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualaro.model.NavigationTarget
import com.qualaro.robin.activity.HomeActivity
import org.json.JSONObject
import java.net.URI

/** Opens the screen a deep link or a notification points at, from Home; sends analytics events. */
object EventTracker {
    fun openDeeplink(uri: URI?, activity: Activity, context: Context?, source: String, title: String) {
        val intent = Intent(activity, HomeActivity::class.java)
            .putExtra("source", source)
            .putExtra("title", title)
        if (uri != null) intent.data = Uri.parse(uri.toString())
        activity.startActivity(intent)
    }

    fun openNotificationTarget(activity: Activity, context: Context, target: NavigationTarget, source: String) {
        activity.startActivity(
            Intent(activity, HomeActivity::class.java)
                .putExtra("source", source)
                .putExtra("name", target.name)
                .putExtra("type", target.type)
                .putExtra("value", target.value)
                .putExtra("sortParam", target.sortparam)
        )
    }

    /** Sends an event to Firebase Analytics, whose names and keys take letters, digits and underscores. */
    @JvmStatic
    fun trackEvent(name: String, props: JSONObject, activity: Activity) {
        val params = Bundle()
        for (key in props.keys()) {
            params.putString(key.replace(Regex("[^A-Za-z0-9_]"), "_"), props.opt(key)?.toString())
        }
        FirebaseAnalytics.getInstance(activity).logEvent(name.trim().replace(Regex("[^A-Za-z0-9_]+"), "_"), params)
    }

    /** A link in the store's texts: opened by the app that views it. */
    fun openUri(uri: URI, activity: Activity?, context: Activity?, source: String, title: String) {
        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())))
    }
}
