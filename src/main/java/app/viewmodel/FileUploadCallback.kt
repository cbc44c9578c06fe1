package app.viewmodel

import okhttp3.ResponseBody

/** The answer of FileUploadViewModel's uploads: the back end's JSON {key, imageUrl}, or the failure. */
interface FileUploadCallback {
    fun onSuccess(response: ResponseBody?)
    fun onFailure(error: Throwable)
}
