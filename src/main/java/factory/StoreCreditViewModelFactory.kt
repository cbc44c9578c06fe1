/*
 * Gives ViewModelProvider a StoreCreditViewModel, built on every create call over a new
 * StoreCreditRepository that wraps the BackendApi service from ApiServices.create.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.StoreCreditRepository
import app.viewmodel.StoreCreditViewModel
import network.ApiServices
import network.BackendApi

/** Makes the StoreCreditViewModel with its repository over the back end's Retrofit service. */
class StoreCreditViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for StoreCreditViewModel or any supertype such as ViewModel; any other class
        // throws IllegalArgumentException with the message below.
        require(modelClass.isAssignableFrom(StoreCreditViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return StoreCreditViewModel(StoreCreditRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
