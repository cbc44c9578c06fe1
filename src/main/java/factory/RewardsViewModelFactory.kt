/*
 * Gives ViewModelProvider a RewardsViewModel, built on every create call over a new
 * RewardsRepository that wraps the BackendApi service from ApiServices.create.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.RewardsRepository
import app.viewmodel.RewardsViewModel
import network.ApiServices
import network.BackendApi

/** Makes the RewardsViewModel with its repository over the back end's Retrofit service. */
class RewardsViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for RewardsViewModel or any supertype such as ViewModel; any other class throws
        // IllegalArgumentException.
        require(modelClass.isAssignableFrom(RewardsViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return RewardsViewModel(RewardsRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
