/*
 * Builds the AddAddressViewModel for a ViewModelProvider, over an app.repository AddressRepository
 * backed by a BackendApi service.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.AddressRepository
import app.viewmodel.AddAddressViewModel
import network.ApiServices
import network.BackendApi

/** Makes the AddAddressViewModel with its repository over the back end's Retrofit service. */
class AddAddressViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype, such as ViewModel itself, because an
        // AddAddressViewModel is still a T there.
        require(modelClass.isAssignableFrom(AddAddressViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return AddAddressViewModel(AddressRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
