package blynk

/** A viewer's event in a live show, e.g. "join" or "like". */
class BlynkAnalyticsRequest(
    var appId: String? = null,
    var videoId: String? = null,
    var email: String? = null,
    var event: String? = null
)
