package blynk

/** A viewer tapped checkout for the products reserved in a live show. */
class BlynkAnalyticsCheckoutClicked(
    var appId: String? = null,
    var videoId: String? = null,
    var email: String? = null,
    var productIds: List<String>? = null
)
