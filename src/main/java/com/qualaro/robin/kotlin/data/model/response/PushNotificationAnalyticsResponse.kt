package com.qualaro.robin.kotlin.data.model.response

/** One page of the pushes a client app sent, newest first, with the devices each reached and the opens it led to. */
data class PushNotificationAnalyticsResponse(
    val status: String = "",
    val page: Int = 1,
    val totalPages: Int = 1,
    val data: List<PushAnalytics> = emptyList()
)

data class PushAnalytics(
    val id: String = "",
    val title: String = "",
    val message: String = "",
    val sentAt: Long = 0,
    val targeted: Int = 0,
    val opened: Int = 0
)
