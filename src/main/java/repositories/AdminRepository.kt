package repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.data.model.response.Client
import com.qualaro.robin.kotlin.data.model.response.ForceUpdateResponse
import com.qualaro.robin.kotlin.data.model.response.PushNotificationResponse
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody
import requests.PushNotification

/**
 * The preview app's admin side of the back end, for the client app being previewed (AppConstants.APP_ID):
 * client search, the admin's account checks, the store's config, and pushes.
 */
class AdminRepository(private val api: BackendApi) {

    fun searchClients(query: String): ApiCall<LiveData<List<Client>>> =
        ApiCall { MutableLiveData(api.adminClients(null, query)) }

    /** The checks for the admin whose e-mail the chosen client app holds, against this app's version. */
    fun getForceUpdate(): ApiCall<ForceUpdateResponse> = ApiCall {
        api.adminChecks(AppConstants.APP_ID, DataStore.get("EMAIL", "").toString(), AppConstants.QUALARO_VERSION)
    }

    fun getInAppPush(): ApiCall<PushNotificationResponse> = ApiCall { api.inAppPush(AppConstants.APP_ID) }

    fun getClient(query: String): ApiCall<ResponseBody> = ApiCall { api.clientConfig(query) }

    fun sendPushNotification(pushNotification: PushNotification): ApiCall<PushNotificationResponse> =
        ApiCall { api.sendPush(AppConstants.APP_ID, pushNotification) }
}
