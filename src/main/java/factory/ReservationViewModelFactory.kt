/*
 * Gives ViewModelProvider a ReservationViewModel, built on every create call over a new
 * ReservationRepository that wraps the BackendApi service from ApiServices.create.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.ReservationRepository
import app.viewmodel.ReservationViewModel
import network.ApiServices
import network.BackendApi

/** Makes the ReservationViewModel with its repository over the back end's Retrofit service. */
class ReservationViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for ReservationViewModel or any supertype such as ViewModel; any other class
        // throws IllegalArgumentException with the message below.
        require(modelClass.isAssignableFrom(ReservationViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return ReservationViewModel(ReservationRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
