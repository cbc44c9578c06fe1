package app.repository

import app.request.LoginWithSocialRequest
import app.request.QualaroLoginRequestBody
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.model.response.UserDeleteResponse
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody

/** The customer's account on the back end; session calls act for the signed-in customer. */
class AccountRepository(private val api: BackendApi) {

    /** Deletes the store's customer; an unknown customer fails with HTTP 404. */
    fun deleteUser(appId: String, customerId: String): ApiCall<UserDeleteResponse> =
        ApiCall { api.deleteCustomer(appId, customerId) }

    /** The countries as raw JSON, named in the device's language. */
    fun getCountryList(): ApiCall<ResponseBody> =
        ApiCall { api.countries(java.util.Locale.getDefault().language) }

    fun logoutUser(): ApiCall<ResponseBody> =
        ApiCall { api.logoutSession(AppConstants.APP_ID, sessionOwner()) }

    fun loginWithSocial(request: LoginWithSocialRequest): ApiCall<ResponseBody?> =
        ApiCall { api.socialLogin(AppConstants.APP_ID, request) }

    fun refreshSession(): ApiCall<ResponseBody> =
        ApiCall { api.refreshSession(AppConstants.APP_ID, sessionOwner()) }

    /** Platform login, the same call as the splash screen's. A wrong password fails with HTTP 401. */
    fun qualaroLogin(request: QualaroLoginRequestBody): ApiCall<ResponseBody?> = ApiCall { api.login(request) }

    private fun sessionOwner() = mapOf("email" to UserSession.getCurrentUser()?.email.orEmpty())
}
