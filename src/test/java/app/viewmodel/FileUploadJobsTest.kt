/*
 * Checks that FileUploadViewModel uploads a file given by its path and that the back end receives
 * all of the file's bytes.
 */
package app.viewmodel

import com.qualaro.model.AppConstants
import factory.FileUploadViewModelFactory
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

/** FileUploadViewModel's upload by path against the back-end stand-in (the product page's upload with a body: ProductPageJobsTest). */
class FileUploadJobsTest : BackendJobs() {
    @Test
    fun uploadByPathSendsTheFilesBytes() {
        // Seven zero bytes, with the temp file deleted when the JVM exits.
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(7)); deleteOnExit() }
        val json = answer { done ->
            FileUploadViewModelFactory(context).create(FileUploadViewModel::class.java).uploadFile(AppConstants.APP_ID, file.path, object : FileUploadCallback {
                override fun onSuccess(response: ResponseBody?) = done(JSONObject(response!!.string()))
                override fun onFailure(error: Throwable) = done(error)
            })
        } as JSONObject
        // The reported size has to match the seven bytes written.
        assertEquals(7, json.getInt("size"))
    }
}
