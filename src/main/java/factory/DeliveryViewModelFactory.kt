/*
 * Builds the DeliveryViewModel for a ViewModelProvider, over a DeliveryRepository backed by a
 * BackendApi service.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.DeliveryViewModel
import network.ApiServices
import network.BackendApi
import repositories.DeliveryRepository

/** Makes the DeliveryViewModel with its repository over the back end's Retrofit service. */
class DeliveryViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only DeliveryViewModel or one of its supertypes passes; others throw
        // IllegalArgumentException before any repository is built.
        require(modelClass.isAssignableFrom(DeliveryViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return DeliveryViewModel(DeliveryRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
