package app.repository

import app.request.RetrieveStoreCreditsRequest
import com.qualaro.robin.kotlin.data.model.response.StoreCreditsResponse
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody

/** The customer's store credit on the back end. */
class StoreCreditRepository(private val api: BackendApi) {

    fun getStoreCredits(appId: String, customerID: String): ApiCall<StoreCreditsResponse?> =
        ApiCall { api.storeCredits(appId, customerID) }

    /** The answer's JSON holds the discount code; more than the balance fails with HTTP 409. */
    fun retriveStoreCredit(appId: String, customerID: String, request: RetrieveStoreCreditsRequest): ApiCall<ResponseBody?> =
        ApiCall { api.retrieveStoreCredits(appId, customerID, request) }
}
