/*
 * Drives the login screens by forwarding email, phone and OTP-verification requests to
 * LoginRepository and returning each outcome through callbacks. Every network call is gated on
 * connectivity; when offline, onErrorReturn gets a fixed NO INTERNET CONNECTION Throwable at once.
 * sendEmailOtp adds no behavior of its own and reuses loginWithEmail, so both send the same
 * request.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.MyApplicationKt
import repository.LoginRepository
import request.LoginWithEmailRequest
import request.LoginWithPhoneRequest
import request.OtpVerifyRequest
import response.LoginResponse
import response.OtpVerifyResponse

class LoginViewModel(private val repository: LoginRepository) : ViewModel() {

    fun loginWithEmail(
        loginWithEmailRequest: LoginWithEmailRequest,
        loginWithEmailResponse: (LoginResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()){
            // subscribe takes the error handler first and the success handler second, the same
            // order used throughout these view models.
            repository.loginWithEmail(loginWithEmailRequest)
                .subscribe(
                    { onErrorReturn(it) },
                    { loginWithEmailResponse(it) },
                )
        }else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    /** The OTP screen's name for sending the code to the e-mail alone. */
    fun sendEmailOtp(
        loginWithEmailRequest: LoginWithEmailRequest,
        loginWithEmailResponse: (LoginResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) = loginWithEmail(loginWithEmailRequest, loginWithEmailResponse, onErrorReturn)

    fun loginWithPhone(
        loginWithPhoneRequest: LoginWithPhoneRequest,
       loginWithPhone: (LoginResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()){
            // Inside the success lambda, loginWithPhone names the callback parameter, which
            // shadows this method. The call therefore forwards the response and does not recurse.
            repository.loginWithPhone(loginWithPhoneRequest)
                .subscribe(
                    { onErrorReturn(it) },
                    { loginWithPhone(it) },
                )
        }else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun verifyOtp(
        otpVerifyRequest: OtpVerifyRequest,
        verifyOTPResponse: (OtpVerifyResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.verifyOtp(otpVerifyRequest)
                .subscribe(
                    { onErrorReturn(it) },
                    { verifyOTPResponse(it) },
                )
        }else{
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
