/*
 * Gives ViewModelProvider a WishlistViewModel, built on every create call over a new
 * WishlistRepository that wraps the BackendApi service from ApiServices.create.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.WishlistRepository
import app.viewmodel.WishlistViewModel
import network.ApiServices
import network.BackendApi

/** Makes the WishlistViewModel with its repository over the back end's Retrofit service. */
class WishlistViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for WishlistViewModel or any supertype such as ViewModel; any other class throws
        // IllegalArgumentException with the message below.
        require(modelClass.isAssignableFrom(WishlistViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return WishlistViewModel(WishlistRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
