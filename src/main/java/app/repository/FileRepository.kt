package app.repository

import app.request.FileUploadRequest
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody
import java.io.File
import java.util.Base64

/** Files the app uploads to the back end (e.g. a customer's image for a product). */
class FileRepository(private val api: BackendApi) {

    /** Uploads the file at the path, its type taken from the file's extension. */
    fun uploadFile(appID: String, filePath: String): ApiCall<ResponseBody?> = ApiCall {
        val file = File(filePath)
        val request = FileUploadRequest().apply {
            appid = appID
            imageType = file.extension
            image = Base64.getEncoder().encodeToString(file.readBytes())
        }
        api.uploadFile(appID, request)
    }

    fun uploadFileWithRequest(request: FileUploadRequest): ApiCall<ResponseBody?> =
        ApiCall { api.uploadFile(request.appid.orEmpty(), request) }
}
