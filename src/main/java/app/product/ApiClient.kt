package app.product

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Calls to the store's back end. The request runs off the main thread; the callback runs on it,
 * with the response text, or the error (the status and body for an HTTP error).
 */
object ApiClient {
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** GETs the url. */
    @JvmStatic
    fun get(url: String, callback: ApiCallback<String>) = enqueue(Request.Builder().url(url), callback)

    /** POSTs the JSON body with the given headers. */
    @JvmStatic
    fun post(url: String, headers: JSONObject, body: JSONObject, callback: ApiCallback<String>) {
        val builder = Request.Builder().url(url)
        for (name in headers.keys()) {
            builder.header(name, headers.getString(name))
        }
        builder.post(body.toString().toRequestBody("application/json".toMediaType()))
        enqueue(builder, callback)
    }

    private fun enqueue(builder: Request.Builder, callback: ApiCallback<String>) {
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback.onFailure(e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.use { it.body?.string() ?: "" }
                mainHandler.post {
                    if (response.isSuccessful) callback.onSuccess(text) else callback.onFailure("${response.code} $text")
                }
            }
        })
    }
}
