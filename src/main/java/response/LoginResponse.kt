package response

/** The back end's answer to a login-code request: status 201 when a code was sent, valid for validity seconds. */
data class LoginResponse(val status: Int, val validity: Int?)
