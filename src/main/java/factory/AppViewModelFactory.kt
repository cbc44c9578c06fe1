/*
 * Builds either AppViewModel or AppAnalyticsViewModel for a ViewModelProvider, giving each a new
 * AppRepository over a BackendApi service.
 */
package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AppAnalyticsViewModel
import app.viewmodel.AppViewModel
import network.ApiServices
import network.BackendApi
import repository.AppRepository

/** Makes the preview app's AppViewModel or AppAnalyticsViewModel over the back end's Retrofit service. */
class AppViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Built before the class is checked, so one is made even when the class then throws.
        val repository = AppRepository(ApiServices.create(BackendApi::class.java))
        @Suppress("UNCHECKED_CAST")
        return when {
            // AppViewModel is tested first, so a class both extend, such as ViewModel, gets an
            // AppViewModel.
            modelClass.isAssignableFrom(AppViewModel::class.java) -> AppViewModel(repository)
            modelClass.isAssignableFrom(AppAnalyticsViewModel::class.java) -> AppAnalyticsViewModel(repository)
            else -> throw IllegalArgumentException("$modelClass is not made here")
        } as T
    }
}
