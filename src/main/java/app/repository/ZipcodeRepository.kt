package app.repository

import app.request.ZipcodeValidatorRequest
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody

/** Postcode checks on the back end: whether the store delivers there. */
class ZipcodeRepository(private val api: BackendApi) {

    fun validateZipcode(request: ZipcodeValidatorRequest): ApiCall<ResponseBody?> =
        ApiCall { api.validateZipcode(request.appid.orEmpty(), request) }
}
