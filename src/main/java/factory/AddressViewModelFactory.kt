/*
 * Builds the AddressViewModel with a repository.AddressRepository made with no arguments, so no
 * API service is passed in.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AddressViewModel
import repository.AddressRepository

/** Makes the AddressViewModel. */
class AddressViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Unrelated classes throw IllegalArgumentException, so the cast below cannot fail.
        require(modelClass.isAssignableFrom(AddressViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return AddressViewModel(AddressRepository()) as T
    }
}
