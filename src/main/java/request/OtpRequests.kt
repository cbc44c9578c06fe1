package request

/** The OTP screen's names for the login-code requests. */
typealias EmailPhoneOtpRequest = request.LoginWithEmailRequest

typealias EmailOtpRequest = request.LoginWithEmailRequest
