/*
 * Fetches and retrieves a customer's store credits through StoreCreditRepository, after a
 * connectivity check. Both callbacks accept null, so callers must handle a null response or a null
 * Throwable, even though the offline branch passes a non-null one.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.StoreCreditRepository
import app.request.RetrieveStoreCreditsRequest
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.StoreCreditsResponse
import okhttp3.ResponseBody

class StoreCreditViewModel(private val repository: StoreCreditRepository) :
    ViewModel() {

    fun fetchStoreCredits(
        appId: String,
        customerID: String,
        onSuccessResponce: (StoreCreditsResponse?) -> Unit,
        onErrorReturn: (Throwable?) -> Unit
    ) {

        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getStoreCredits(appId, customerID)
                .fold({ onErrorReturn(it) },
                    { onSuccessResponce(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun retrieveStoreCredits(
        appId: String,
        customerID: String,
        rewardsRetriveStoreCredits: RetrieveStoreCreditsRequest,
        onSuccessResponce: (ResponseBody?) -> Unit,
        onErrorReturn: (Throwable?) -> Unit
    ){
        if (MyApplicationKt.isNetworkAvailable()) {
            // The request body is sent along with appId and customerID; on success only a raw
            // nullable ResponseBody comes back, not a parsed StoreCreditsResponse.
            repository.retriveStoreCredit(appId, customerID, rewardsRetriveStoreCredits)
                .fold({ onErrorReturn(it) },
                    { onSuccessResponce(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

}
