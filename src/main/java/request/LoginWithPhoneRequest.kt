package request

/** Asks the back end to send a one-time login code for the phone number. */
data class LoginWithPhoneRequest(val appId: String, val phone: String)
