/*
 * Builds the LeafletViewModel for a ViewModelProvider, over a LeafletRepository backed by a
 * BackendApi service.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.LeafletRepository
import app.viewmodel.LeafletViewModel
import network.ApiServices
import network.BackendApi

/** Makes the LeafletViewModel with its repository over the back end's Retrofit service. */
class LeafletViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any unrelated class throws IllegalArgumentException, so the unchecked cast below is safe
        // to suppress.
        require(modelClass.isAssignableFrom(LeafletViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return LeafletViewModel(LeafletRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
