package registration

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.helpers.AppLogger
import com.google.gson.Gson
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.DataStore
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import logging.LogLevel
import metrics.TrackerType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import requests.DeviceRegistrationRequest

/**
 * Registers this device's push token with the store's back end (POST
 * BASE_API_URL/v1/apps/{appId}/devices) and logs each step of it.
 */
object DeviceRegistrar {
    private val client = OkHttpClient()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun isNotificationEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun logEvent(data: JSONObject, context: Context, eventName: String) {
        AppLogger.logEvent("registration", eventName, data, LogLevel.INFO, TrackerType.BUSINESS_METRICS)
    }

    /** Where registrations run; none while the app has no back end to register with. */
    fun registrationScope(): CoroutineScope? = if (AppConstants.BASE_API_URL.isEmpty()) null else scope

    /**
     * Sends the registration; DEVICE_REGISTER_SUCCESS or DEVICE_REGISTER_FAILED is logged with the outcome. A
     * registered device's id is kept as "FCM DEVICE ID", the device a push's click is reported for.
     */
    suspend fun registerDevice(request: DeviceRegistrationRequest, logJson: JSONObject, context: Context) =
        withContext(Dispatchers.IO) {
            val call = Request.Builder()
                .url(AppConstants.BASE_API_URL + "/v1/apps/" + request.appId + "/devices")
                .post(Gson().toJson(request).toRequestBody("application/json".toMediaType()))
                .build()
            try {
                client.newCall(call).execute().use { response ->
                    logJson.put("status", response.code)
                    if (response.isSuccessful) DataStore.put("FCM DEVICE ID", request.deviceId)
                    logEvent(logJson, context, if (response.isSuccessful) "DEVICE_REGISTER_SUCCESS" else "DEVICE_REGISTER_FAILED")
                }
            } catch (e: IOException) {
                logJson.put("error", e.message)
                logEvent(logJson, context, "DEVICE_REGISTER_FAILED")
            }
        }
}
