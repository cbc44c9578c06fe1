/*
 * Gives ViewModelProvider a SplashViewModel, built on every create call over a new
 * SplashRepository that wraps the BackendApi service from ApiServices.create.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.SplashViewModel
import network.ApiServices
import network.BackendApi
import repository.SplashRepository

/** Makes the SplashViewModel with its repository over the back end's Retrofit service. */
class SplashViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for SplashViewModel or any supertype such as ViewModel; any other class throws
        // IllegalArgumentException.
        require(modelClass.isAssignableFrom(SplashViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return SplashViewModel(SplashRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
