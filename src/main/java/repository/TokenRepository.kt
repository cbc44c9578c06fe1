package repository

import com.qualaro.model.AppConstants
import helpers.ApiCall
import network.BackendApi

/** The store's storefront access token, as the back end hands it out: encrypted. */
class TokenRepository(private val api: BackendApi) {

    fun fetchAccessToken(): ApiCall<String?> = ApiCall { api.storefrontToken(AppConstants.APP_ID).data?.token }
}

/** {status, data: {token}} */
data class StorefrontTokenResponse(val status: String?, val data: Data?) {
    data class Data(val token: String?)
}
