package blynk

/** A viewer went on to pay for a live show's checkout. */
class BlynkAnalyticsMakePayment(
    var appId: String? = null,
    var videoId: String? = null,
    var email: String? = null,
    var checkoutId: String? = null,
    var amount: Double? = null
)
