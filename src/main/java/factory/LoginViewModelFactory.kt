/*
 * Builds the LoginViewModel for a ViewModelProvider, over a LoginRepository backed by a BackendApi
 * service.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.LoginViewModel
import network.ApiServices
import network.BackendApi
import repository.LoginRepository

/** Makes the LoginViewModel with its repository over the back end's Retrofit service. */
class LoginViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passing any other class throws IllegalArgumentException, which is why the cast below may
        // be suppressed.
        require(modelClass.isAssignableFrom(LoginViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return LoginViewModel(LoginRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
