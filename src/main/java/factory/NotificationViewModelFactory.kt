/*
 * Builds the NotificationViewModel for a ViewModelProvider, over a NotificationRepository backed
 * by a BackendApi service.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.NotificationViewModel
import network.ApiServices
import network.BackendApi
import repository.NotificationRepository

/** Makes the NotificationViewModel with its repository over the back end's Retrofit service. */
class NotificationViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only NotificationViewModel or a supertype passes; others throw IllegalArgumentException
        // before the repository and service are made.
        require(modelClass.isAssignableFrom(NotificationViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return NotificationViewModel(NotificationRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
