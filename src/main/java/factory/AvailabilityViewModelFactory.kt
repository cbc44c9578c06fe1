/*
 * Builds the AvailabilityViewModel for a ViewModelProvider, over an AvailabilityRepository backed
 * by a BackendApi service.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import repository.AvailabilityRepository
import app.viewmodel.AvailabilityViewModel
import network.ApiServices
import network.BackendApi

/** Makes the AvailabilityViewModel with its repository over the back end's Retrofit service. */
class AvailabilityViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Fails fast with IllegalArgumentException for any class that AvailabilityViewModel cannot
        // stand in for.
        require(modelClass.isAssignableFrom(AvailabilityViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return AvailabilityViewModel(AvailabilityRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
