/*
 * Builds the FileUploadViewModel for a ViewModelProvider, over a FileRepository backed by a
 * BackendApi service.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.FileRepository
import app.viewmodel.FileUploadViewModel
import network.ApiServices
import network.BackendApi

/** Makes the FileUploadViewModel with its repository over the back end's Retrofit service. */
class FileUploadViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Rejects other classes with IllegalArgumentException, so the cast that follows always
        // holds.
        require(modelClass.isAssignableFrom(FileUploadViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return FileUploadViewModel(FileRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
