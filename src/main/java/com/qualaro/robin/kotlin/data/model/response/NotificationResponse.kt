package com.qualaro.robin.kotlin.data.model.response

/** The store's push notifications sent since a time (ms), oldest first. */
data class NotificationResponse(val status: String, val data: List<Notification>) {
    data class Notification(val id: String, val title: String, val message: String, val sentAt: Long)
}
