/*
 * Wraps BackendApi's client and analytics calls in ApiCall, and keeps a list of opened clients in
 * DataStore as Gson-encoded JSON under one key. insertClient and getAllOrders share that list
 * through savedClients, which decodes the stored string on every call, so each read sees the
 * latest write.
 */
package repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.data.model.response.AppAnalyticsResponse
import com.qualaro.robin.kotlin.data.model.response.Client
import com.qualaro.robin.kotlin.data.model.response.PushNotificationAnalyticsResponse
import helpers.ApiCall
import network.BackendApi

/**
 * The preview app's client apps on the back end (found by app id or searched), the ones the admin opened
 * (kept on the device, newest first), and a client app's analytics.
 */
class AppRepository(private val api: BackendApi) {

    fun getOrdersByAppId(appId: String): ApiCall<LiveData<List<Client>>> =
        ApiCall { MutableLiveData(api.adminClients(appId, null)) }

    fun searchOrders(query: String): ApiCall<LiveData<List<Client>>> =
        ApiCall { MutableLiveData(api.adminClients(null, query)) }

    fun getAllOrders(): ApiCall<List<Client>> = ApiCall { savedClients() }

    fun insertClient(client: Client): ApiCall<Unit> = ApiCall {
        // Puts the new client first and drops any older entry with the same appid, so the list
        // stays newest first without duplicates; for example, saved [B, A] plus A gives [A, B].
        val clients = listOf(client) + savedClients().filter { it.appid != client.appid }
        DataStore.put(SAVED_CLIENTS, Gson().toJson(clients))
    }

    fun getAppAnalytics(appId: String): ApiCall<AppAnalyticsResponse> = ApiCall { api.appAnalytics(appId) }

    fun getPushNotificationAnalytics(appId: String, page: String): ApiCall<PushNotificationAnalyticsResponse> =
        ApiCall { api.pushAnalytics(appId, page) }

    /**
     * The "[]" default is the JSON of an empty list, and the TypeToken keeps the List<Client>
     * element type for Gson.
     */
    private fun savedClients(): List<Client> =
        Gson().fromJson(DataStore.get(SAVED_CLIENTS, "[]").toString(), object : TypeToken<List<Client>>() {}.type)

    private companion object {
        const val SAVED_CLIENTS = "SAVED CLIENTS"
    }
}
