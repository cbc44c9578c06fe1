package app.viewmodel

import com.qualaro.robin.kotlin.data.model.response.PushNotificationResponse

/** The answer to AdminViewModel.sendInAppPush: the push shown in the app, or why none could be had. */
interface InAppPushNotificationResponse {
    fun onSuccess(response: PushNotificationResponse)
    fun onFailure(error: Throwable)
}
