package com.qualaro.robin.kotlin.data.model.response

/** The push messages of one send. */
data class PushNotificationResponse(val data: List<PushNotification> = emptyList())
