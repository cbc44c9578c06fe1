package repository

import com.qualaro.robin.kotlin.data.model.response.AppIdResponse
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody
import request.LoginRequest

/** The back-end calls of the splash screen. */
class SplashRepository(private val api: BackendApi) {

    /** Platform login; the answer's JSON holds the customer. A wrong password fails with HTTP 401. */
    fun login(request: LoginRequest): ApiCall<ResponseBody> = ApiCall { api.login(request) }

    /** The app id of the store behind a domain; an unknown domain fails with HTTP 404. */
    fun getAppId(domain: String): ApiCall<AppIdResponse> = ApiCall { api.appByDomain(domain) }
}
