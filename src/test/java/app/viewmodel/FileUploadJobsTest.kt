package app.viewmodel

import app.request.FileUploadRequest
import com.qualaro.model.AppConstants
import factory.FileUploadViewModelFactory
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.util.Base64

/** FileUploadViewModel's upload, as the product page calls it, against the back-end stand-in. */
class FileUploadJobsTest : BackendJobs() {

    /** Runs one upload through the view model and waits for its answer. */
    private fun upload(start: (FileUploadViewModel, FileUploadCallback) -> Unit): Any = answer { done ->
        start(FileUploadViewModelFactory(context).create(FileUploadViewModel::class.java), object : FileUploadCallback {
            override fun onSuccess(response: ResponseBody?) = done(JSONObject(response!!.string()))
            override fun onFailure(error: Throwable) = done(error)
        })
    }

    @Test
    fun uploadWithBodyStoresTheImage() {
        val request = FileUploadRequest().apply {
            appid = AppConstants.APP_ID
            imageType = "png"
            image = Base64.getEncoder().encodeToString(ByteArray(10) { it.toByte() })
        }
        val json = upload { vm, callback -> vm.uploadFileWithBody(request, callback) } as JSONObject
        assertEquals(10, json.getInt("size"))
        assertEquals(true, json.getString("imageUrl").endsWith("/v1/uploads/" + json.getString("key")))
    }

    @Test
    fun uploadByPathSendsTheFilesBytes() {
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(7)); deleteOnExit() }
        val json = upload { vm, callback -> vm.uploadFile(AppConstants.APP_ID, file.path, callback) } as JSONObject
        assertEquals(7, json.getInt("size"))
    }
}
