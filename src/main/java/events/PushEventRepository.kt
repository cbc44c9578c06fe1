package events

import com.qualaro.model.AppConstants
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** Sends push notification events to the back end. */
class PushEventRepository {
    /** Blocks until the back end answers; true when it took the event. */
    fun sendEvent(event: PushEventRequest): Boolean {
        val body = JSONObject()
            .put("eventName", event.eventName)
            .put("eventValue", event.eventValue)
            .put("appId", event.appId)
            .put("deviceId", event.deviceId)
            .toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(AppConstants.BASE_API_URL + "/v1/push/events").post(body).build()
        return try {
            OkHttpClient().newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
