package request

/** Asks the back end to send a one-time login code for the e-mail (and phone, when given). */
data class LoginWithEmailRequest(val appId: String, val email: String, val phone: String? = null)
