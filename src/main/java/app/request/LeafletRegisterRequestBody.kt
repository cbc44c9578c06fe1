package app.request

/** Registers the device for price testing, with the app build and the device it runs on. */
data class LeafletRegisterRequestBody(
    val appVersion: String,
    val buildNumber: String,
    val versionName: String,
    val deviceModel: String,
    val osVersion: String,
    val language: String,
    val versionCode: String
)
