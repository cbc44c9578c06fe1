package blynk

/** A reserved product left a viewer's live-show cart. */
class BlynkAnalyticsRemoveCartRequest(
    var appId: String? = null,
    var videoId: String? = null,
    var email: String? = null,
    var reservationId: String? = null
)
