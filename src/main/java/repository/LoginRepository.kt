/*
 * Wraps the back end's OTP endpoints in ApiCall. Both login methods post to the same requestOtp
 * endpoint and differ only in the fields they send.
 */
package repository

import helpers.ApiCall
import network.BackendApi
import request.LoginWithEmailRequest
import request.LoginWithPhoneRequest
import request.OtpVerifyRequest
import response.LoginResponse
import response.OtpVerifyResponse

/** OTP login on the back end. A refused request fails with retrofit2.HttpException (JSON error body). */
class LoginRepository(private val api: BackendApi) {

    /**
     * A missing phone is sent as an empty string rather than left out.
     */
    fun loginWithEmail(request: LoginWithEmailRequest): ApiCall<LoginResponse> =
        ApiCall { api.requestOtp(request.appId, mapOf("email" to request.email, "phone" to request.phone.orEmpty())) }

    fun loginWithPhone(request: LoginWithPhoneRequest): ApiCall<LoginResponse> =
        ApiCall { api.requestOtp(request.appId, mapOf("phone" to request.phone)) }

    fun verifyOtp(request: OtpVerifyRequest): ApiCall<OtpVerifyResponse> =
        ApiCall { api.verifyOtp(request.appId, request) }
}
