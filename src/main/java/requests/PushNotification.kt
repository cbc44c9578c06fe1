package requests

/** A push the admin sends to the client app's devices, on the platforms chosen. */
data class PushNotification(
    val title: String,
    val message: String,
    val isAndroid: Boolean,
    val isIos: Boolean
)
