/*
 * Sends leaflet registration and update requests to LeafletRepository once a network is available,
 * delivering a LeafletResponse to OnUpdateSuccess or a Throwable to onErrorReturn. When offline,
 * no request is made and the Throwable's message is "NO INTERNET CONNECTION".
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.LeafletRepository
import app.request.LeafletRegisterRequestBody
import app.request.LeafletUpdateResponseBody
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.LeafletResponse

class LeafletViewModel(private val repository: LeafletRepository) :
    ViewModel() {

    fun submitLeafletRegistration(
        leafletRegisterRequestBody: LeafletRegisterRequestBody,
        OnUpdateSuccess: ((LeafletResponse) -> Unit),
        onErrorReturn: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.registerLeaflet(leafletRegisterRequestBody)
                .fold({ onErrorReturn(it) },
                    { OnUpdateSuccess(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun updateLeaflet(
        header: String,
        url: String,
        leafletUpdateResponseBody: LeafletUpdateResponseBody,
        OnUpdateSuccess: ((LeafletResponse) -> Unit),
        onErrorReturn: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // header and url are passed to the repository unchecked along with the body, so empty
            // values reach it unchanged; both methods share the same success callback type.
            repository.updatePriceTesting(header, url, leafletUpdateResponseBody)
                .fold({ onErrorReturn(it) },
                    { OnUpdateSuccess(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

}
