/*
 * Builds the CheckoutViewModel for a ViewModelProvider, over a CheckoutRepository backed by a
 * BackendApi service.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.CheckoutViewModel
import network.ApiServices
import network.BackendApi
import repository.CheckoutRepository

/** Makes the CheckoutViewModel with its repository over the back end's Retrofit service. */
class CheckoutViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts CheckoutViewModel or any supertype of it; anything else throws
        // IllegalArgumentException before the cast.
        require(modelClass.isAssignableFrom(CheckoutViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return CheckoutViewModel(CheckoutRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
