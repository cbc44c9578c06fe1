/*
 * Gives ViewModelProvider a RegisterViewModel, built on every create call over a new
 * RegisterRepository that wraps the BackendApi service from ApiServices.create.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.RegisterViewModel
import network.ApiServices
import network.BackendApi
import repositories.RegisterRepository

/** Makes the RegisterViewModel with its repository over the back end's Retrofit service. */
class RegisterViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for RegisterViewModel or any supertype such as ViewModel; any other class throws
        // IllegalArgumentException with the message below.
        require(modelClass.isAssignableFrom(RegisterViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return RegisterViewModel(RegisterRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
