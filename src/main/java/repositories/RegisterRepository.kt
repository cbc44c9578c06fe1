package repositories

import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import countrycode.CountryCodeResponse
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody
import requests.RegisterRequestBody

/** Registration on the back end; the details and status calls concern the signed-in customer. */
class RegisterRepository(private val api: BackendApi) {

    fun getRegisterDetails(): ApiCall<ResponseBody> =
        ApiCall { api.registrationDetails(AppConstants.APP_ID, customerEmail()) }

    fun getRegisterStatus(): ApiCall<ResponseBody> =
        ApiCall { api.registrationStatus(AppConstants.APP_ID, customerEmail()) }

    /** The answer's JSON holds the new customer; a taken e-mail fails with HTTP 409. */
    fun register(request: RegisterRequestBody): ApiCall<ResponseBody> =
        ApiCall { api.register(request.appId, request) }

    fun getCountryCodes(): ApiCall<CountryCodeResponse> = ApiCall { api.countryCodes() }

    private fun customerEmail() = UserSession.getCurrentUser()?.email.orEmpty()
}
