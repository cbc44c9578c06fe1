package request

/** The OTP screen's names for the login-code requests. */
typealias EmailPhoneOtpRequest = LoginWithEmailRequest

typealias EmailOtpRequest = LoginWithEmailRequest
