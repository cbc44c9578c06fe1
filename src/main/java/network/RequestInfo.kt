package network

/** Who is calling the back end: platform, versions, user, device and session. */
data class RequestInfo(
    val platform: String,
    val osVersion: String,
    val appVersion: String,
    val qualaroVersion: String,
    val userId: String,
    val deviceToken: String,
    val previewMode: String,
    val sessionId: String,
    val appId: String,
    val accessToken: String
)
