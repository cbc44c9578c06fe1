package response

/** A verified login code: the customer's e-mail and a multipass token to sign in with (password left empty). */
data class OtpVerifyResponse(val email: String?, val password: String?, val token: String?)
