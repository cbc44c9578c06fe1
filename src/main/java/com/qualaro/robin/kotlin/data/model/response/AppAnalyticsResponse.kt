package com.qualaro.robin.kotlin.data.model.response

/** A client app's usage: its launches by how the app was opened, its push devices and the pushes sent. */
data class AppAnalyticsResponse(val status: String = "", val data: AppAnalytics = AppAnalytics())

data class AppAnalytics(
    val launches: Int = 0,
    val directLaunches: Int = 0,
    val pushLaunches: Int = 0,
    val deeplinkLaunches: Int = 0,
    val devices: Int = 0,
    val pushesSent: Int = 0
)
