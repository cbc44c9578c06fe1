package app.repository

import app.request.LeafletRegisterRequestBody
import app.request.LeafletUpdateResponseBody
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.model.response.LeafletResponse
import helpers.ApiCall
import network.BackendApi

/** Price testing on the back end: a device registers once, then renews its session at the URL it is given. */
class LeafletRepository(private val api: BackendApi) {

    fun registerLeaflet(request: LeafletRegisterRequestBody): ApiCall<LeafletResponse> =
        ApiCall { api.registerPriceTesting(AppConstants.APP_ID, request) }

    /** header is the session token of the last answer; a stale one fails with HTTP 401. */
    fun updatePriceTesting(header: String, url: String, request: LeafletUpdateResponseBody): ApiCall<LeafletResponse> =
        ApiCall { api.updatePriceTesting(header, url, request) }
}
