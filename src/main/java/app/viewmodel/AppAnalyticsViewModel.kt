/*
 * Wraps two AppRepository analytics requests for one app behind a network check and reports
 * results through callbacks. With no network, the error callback at once receives a Throwable
 * reading "NO INTERNET CONNECTION" and the repository is not called. Otherwise the repository
 * result goes to d with an error-forwarding lambda first and a success-forwarding lambda second.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

import com.qualaro.robin.kotlin.appInstance
import com.qualaro.robin.kotlin.data.model.response.AppAnalyticsResponse
import com.qualaro.robin.kotlin.data.model.response.PushNotificationAnalyticsResponse
import repository.AppRepository

class AppAnalyticsViewModel(private val repository: AppRepository) : ViewModel() {

    fun loadAppAnalytics(
        appId: String,
        onAppAnalyticsSuccess: (appAnalysticsResponse: AppAnalyticsResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable())
            repository.getAppAnalytics(appId)
                .d(
                    { errorBlock(it) },
                    { onAppAnalyticsSuccess(it) }
                )
        else
            errorBlock(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * page is passed to the repository unchanged as a String; this method neither checks nor
     * converts it.
     */
    fun loadPushNotificationAnalytics(
        appId: String, page: String,
        onAppPushNotificationAnalyticsSuccess: (appPushNotificationAnalysticsResponse: PushNotificationAnalyticsResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable())
            repository.getPushNotificationAnalytics(appId, page)
                .d(
                    { errorBlock(it) },
                    { onAppPushNotificationAnalyticsSuccess(it) }
                )
        else
            errorBlock(Throwable("NO INTERNET CONNECTION"))
    }

    companion object
}
