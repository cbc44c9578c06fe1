/*
 * Fetches notifications for an app through NotificationRepository after a connectivity check,
 * passing firstOpenTime and appId through unchanged and reporting the NotificationResponse or a
 * Throwable through callbacks. When offline, errorBlock runs at once with a fixed message.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.NotificationResponse
import repository.NotificationRepository

class NotificationViewModel(private val repository: NotificationRepository) : ViewModel() {
    fun fetchNotification(
        firstOpenTime: String, appId: String,
        onNotificationSuccess: (NotificationResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()){
            repository.getNotification(firstOpenTime, appId)
                .subscribe(
                    { errorBlock(it) },
                    { onNotificationSuccess(it) },
                )
        }else{
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }

    companion object
}
