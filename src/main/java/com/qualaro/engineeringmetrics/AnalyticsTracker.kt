package com.qualaro.engineeringmetrics

import android.content.Context
import metrics.AnalyticsEvent

/**
 * Who the engineering metrics are about: the app, its build and the signed-in customer.
 */
object AnalyticsTracker {
    var appId = ""
        private set
    var previewMode = false
        private set
    var appVersion = ""
        private set
    var buildNumber = ""
        private set
    var userEmail = ""
        private set

    fun initialize(context: Context, appId: String, previewMode: Boolean, appVersion: String, buildNumber: String, userEmail: String) {
        this.appId = appId
        this.previewMode = previewMode
        this.appVersion = appVersion
        this.buildNumber = buildNumber
        this.userEmail = userEmail
    }

    var userId = ""
        private set

    val instance: AnalyticsTracker get() = this

    /** Makes the signed-in customer the one the metrics are about. */
    fun identifyUser(event: AnalyticsEvent) {
        userEmail = event.email ?: ""
        userId = event.id ?: ""
    }

    fun track(event: AnalyticsEvent) = identifyUser(event)

    /** The app the metrics are about from now on (the preview app's chosen client app). */
    fun setAppId(appId: String) {
        this.appId = appId
    }
}
