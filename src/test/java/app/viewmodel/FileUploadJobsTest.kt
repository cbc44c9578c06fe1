package app.viewmodel

import android.content.Context
import android.os.Looper
import app.request.FileUploadRequest
import backend.Backend
import com.qualaro.model.AppConstants
import factory.FileUploadViewModelFactory
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.LaunchDriver
import java.io.File
import java.time.Duration
import java.util.Base64

/** FileUploadViewModel's upload, as the product page calls it, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class FileUploadJobsTest {
    private lateinit var backend: Backend
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = Backend(8089).start()
        AppConstants.loadConstants(context)
        LaunchDriver().connect()
    }

    @After
    fun tearDown() = backend.stop()

    /** Runs one upload through the view model and waits for its answer. */
    private fun upload(start: (FileUploadViewModel, FileUploadCallback) -> Unit): Any {
        var answer: Any? = null
        start(FileUploadViewModelFactory(context).create(FileUploadViewModel::class.java), object : FileUploadCallback {
            override fun onSuccess(response: ResponseBody?) { answer = JSONObject(response!!.string()) }
            override fun onFailure(error: Throwable) { answer = error }
        })
        val deadline = System.currentTimeMillis() + 10_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return answer ?: throw AssertionError("no answer")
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
