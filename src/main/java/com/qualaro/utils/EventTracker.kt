package com.qualaro.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.qualaro.model.NavigationTarget
import com.qualaro.robin.activity.HomeActivity
import java.net.URI

/** Opens the screen a deep link or a notification points at, from Home. */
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
}
