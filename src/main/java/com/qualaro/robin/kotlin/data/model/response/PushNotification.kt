package com.qualaro.robin.kotlin.data.model.response

/** A push message the back end sends: its text, target platform and where a tap leads. */
data class PushNotification(
    val title: String? = null,
    val content: String? = null,
    val isAndroid: Boolean? = null,
    val data: PushNotificationData? = null
)

/** Where a tap on a push message leads: a link type (name, type) and its target (value). */
data class PushNotificationData(
    val name: String? = null,
    val type: String? = null,
    val value: String? = null
)
