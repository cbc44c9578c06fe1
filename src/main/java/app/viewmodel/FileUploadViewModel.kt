/*
 * Forwards file uploads to FileRepository after a connectivity check, either by app id and path or
 * as a prepared FileUploadRequest, and reports through the onSuccess and onFailure methods of a
 * FileUploadCallback.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.FileRepository
import app.request.FileUploadRequest
import com.qualaro.robin.kotlin.MyApplicationKt

class FileUploadViewModel(private val repository: FileRepository) :
    ViewModel() {

    fun uploadFile(
        appID: String,
        filePath: String,
        fileUploadRes: FileUploadCallback
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.uploadFile(appID, filePath)
                .fold({ fileUploadRes.onFailure(it) },
                    { fileUploadRes.onSuccess(it) })
        } else {
            // When offline, the repository is never called and onFailure gets a Throwable whose
            // message is "NO INTERNET CONNECTION".
            fileUploadRes.onFailure(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun uploadFileWithBody(
        fileUploadRequest: FileUploadRequest,
        fileUploadRes: FileUploadCallback
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.uploadFileWithRequest(fileUploadRequest)
                .fold({ fileUploadRes.onFailure(it) },
                    { fileUploadRes.onSuccess(it) })
        } else {
            fileUploadRes.onFailure(Throwable("NO INTERNET CONNECTION"))
        }
    }

}
