package requests

/** The push registration of this device that the back end keeps: token, app, language, place and customer. */
data class DeviceRegistrationRequest(
    val deviceId: String,
    val deviceName: String,
    val fcmToken: String,
    val appId: String,
    val package_name: String,
    val platform: String,
    val language: String,
    val latitude: String?,
    val longitude: String?,
    val country: String?,
    val state: String?,
    val city: String?,
    val primaryEmail: String?,
    val customerName: String?,
    val eligibleForPushNotification: Boolean
)
