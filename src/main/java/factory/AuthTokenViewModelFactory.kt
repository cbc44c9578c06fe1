/*
 * Builds the AuthTokenViewModel for a ViewModelProvider, over a TokenRepository backed by a
 * BackendApi service.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AuthTokenViewModel
import network.ApiServices
import network.BackendApi
import repository.TokenRepository

/** Makes the AuthTokenViewModel with its repository over the back end's Retrofit service. */
class AuthTokenViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Other classes throw IllegalArgumentException, so the following unchecked cast always
        // gives a real T.
        require(modelClass.isAssignableFrom(AuthTokenViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return AuthTokenViewModel(TokenRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
