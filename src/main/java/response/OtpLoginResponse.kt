package response

/** The OTP screen's name for a verified login code. */
typealias OtpLoginResponse = OtpVerifyResponse
