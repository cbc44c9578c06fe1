package repository

import com.qualaro.robin.kotlin.data.model.response.NotificationResponse
import helpers.ApiCall
import network.BackendApi

/** The store's notifications on the back end. */
class NotificationRepository(private val api: BackendApi) {

    /** Notifications sent after firstOpenTime (ms since the epoch). */
    fun getNotification(firstOpenTime: String, appId: String): ApiCall<NotificationResponse> =
        ApiCall { api.notifications(appId, firstOpenTime) }
}
