/*
 * Gives ViewModelProvider a ReviewViewModel, built on every create call over a new
 * ReviewRepository that wraps the BackendApi service from ApiServices.create.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ReviewViewModel
import network.ApiServices
import network.BackendApi
import repository.ReviewRepository

/** Makes the ReviewViewModel with its repository over the back end's Retrofit service. */
class ReviewViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for ReviewViewModel or any supertype such as ViewModel; any other class throws
        // IllegalArgumentException.
        require(modelClass.isAssignableFrom(ReviewViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return ReviewViewModel(ReviewRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
