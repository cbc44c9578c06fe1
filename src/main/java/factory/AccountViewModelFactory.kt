/*
 * Builds the AccountViewModel for a ViewModelProvider, wiring it to an AccountRepository over a
 * BackendApi service made by ApiServices.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.AccountRepository
import app.viewmodel.AccountViewModel
import network.ApiServices
import network.BackendApi

/** Makes the AccountViewModel with its repository over the back end's Retrofit service. */
class AccountViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any unrelated class throws IllegalArgumentException here. This is why the cast below
        // always yields a valid T.
        require(modelClass.isAssignableFrom(AccountViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return AccountViewModel(AccountRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
