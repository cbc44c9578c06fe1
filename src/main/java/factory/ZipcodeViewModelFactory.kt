/*
 * Gives ViewModelProvider a ZipcodeViewModel, built on every create call over a new
 * ZipcodeRepository that wraps the BackendApi service from ApiServices.create.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.ZipcodeRepository
import app.viewmodel.ZipcodeViewModel
import network.ApiServices
import network.BackendApi

/** Makes the ZipcodeViewModel with its repository over the back end's Retrofit service. */
class ZipcodeViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for ZipcodeViewModel or any supertype such as ViewModel; any other class throws
        // IllegalArgumentException.
        require(modelClass.isAssignableFrom(ZipcodeViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return ZipcodeViewModel(ZipcodeRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
