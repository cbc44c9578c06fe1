/*
 * Builds and sends a device registration when it is invoked as a (String) -> Unit callback with a
 * push token. The token is joined with the constructor's device, language and location values, the
 * app constants, and the current user's email, name and notification setting. The request is
 * logged as DEVICE_REGISTER_INITIATED first, and DeviceRegistrar then sends it in a coroutine.
 */
package registration

import android.content.Context
import android.location.Location
import app.helpers.DeviceInfo
import com.google.gson.Gson
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.utils.LanguageUtils
import kotlinx.coroutines.launch
import org.json.JSONObject
import requests.DeviceRegistrationRequest

internal class DeviceRegistrationCallback(
    private val deviceId: String,
    private val deviceName: String,
    private val language: String,
    private val location: Location?,
    private val country: String?,
    private val state: String?,
    private val city: String?,
    private val context: Context
) : (String) -> Unit {

    override fun invoke(fToken: String) {

        val appId = AppConstants.APP_ID
        // A null location leaves both coordinates null; when present they are sent as strings.
        val lat = location?.latitude?.toString()
        val lng = location?.longitude?.toString()
        // An empty city falls back to the user's default address; a missing one stays null
        val cityFinal = city?.ifEmpty { UserSession.getCurrentUser()?.defaultAddress?.city }
        // With no current user, email and name stay null.
        val email = UserSession.getCurrentUser()?.email
        val name = UserSession.getCurrentUser()?.name
        val isPush = DeviceRegistrar.isNotificationEnabled(context)

        val request = DeviceRegistrationRequest(
            deviceId = deviceId,
            deviceName = deviceName,
            fcmToken = fToken,
            appId = appId,
            package_name = AppConstants.PACKAGE_NAME,
            platform = "ANDROID",
            language = language,
            latitude = lat,
            longitude = lng,
            country = country,
            state = state,
            city = cityFinal,
            primaryEmail = email,
            customerName = name,
            eligibleForPushNotification = isPush
        )

        // The request goes through Gson to a JSON string and back into a JSONObject, and that one
        // object is both logged now and passed to registerDevice.
        val logJson = JSONObject(Gson().toJson(request))

        DeviceRegistrar.logEvent(logJson, context, "DEVICE_REGISTER_INITIATED")

        // When registrationScope() returns null, no coroutine starts, so the initiated event is
        // logged but registerDevice never runs.
        DeviceRegistrar.registrationScope()?.launch {
            DeviceRegistrar.registerDevice(request, logJson, context)
        }
    }

    companion object {
        /** The registration of this device: its id and model (DeviceInfo), in the app's language, with no location. */
        fun forDevice(context: Context) = DeviceRegistrationCallback(DeviceInfo.getDeviceId(context),
            DeviceInfo().getModel(), LanguageUtils.getLanguageCode(), null, null, null, null, context)
    }
}
