/*
 * Builds the HomePageViewModel over a HomeRepository backed by a BackendApi service. It takes no
 * Context.
 */
package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.HomePageViewModel
import network.ApiServices
import network.BackendApi
import repository.HomeRepository

/** Makes the HomePageViewModel with its repository over the back end's Retrofit service. */
class HomePageViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Other classes throw IllegalArgumentException here, so the cast below is sound.
        require(modelClass.isAssignableFrom(HomePageViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return HomePageViewModel(HomeRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
