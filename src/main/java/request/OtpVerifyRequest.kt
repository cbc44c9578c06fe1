package request

/** The one-time code the customer typed, for the e-mail (and phone) it was sent for. */
data class OtpVerifyRequest(val appId: String, val email: String, val otp: String, val phone: String? = null)
