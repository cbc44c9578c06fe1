package app.viewmodel

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.data.model.response.AppIdResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.IOException

// The callbacks SplashViewModel hands to its repository's calls, to the IP lookup and to Glide.

internal fun loginErrorCallback(errorBlock: (Throwable) -> Unit): (Throwable) -> Unit = errorBlock

internal fun loginSuccessCallback(successBlock: (ResponseBody) -> Unit): (ResponseBody) -> Unit = successBlock

internal fun appIdErrorCallback(errorBlock: (Throwable) -> Unit): (Throwable) -> Unit = errorBlock

internal fun appIdSuccessCallback(successBlock: (AppIdResponse) -> Unit): (AppIdResponse) -> Unit = successBlock

/**
 * The IP lookup's answer: its "country" becomes AppConfig.marketCountry and goes to successBlock.
 * Both blocks run on the main thread; an answer outside 2xx or without a country is an error.
 */
internal fun ipInfoCallback(errorBlock: (Throwable) -> Unit, successBlock: (String) -> Unit): Callback =
    object : Callback {
        private val main = Handler(Looper.getMainLooper())

        override fun onFailure(call: Call, e: IOException) {
            main.post { errorBlock(e) }
        }

        override fun onResponse(call: Call, response: Response) {
            val result = response.use {
                runCatching {
                    val text = it.body?.string().orEmpty()
                    if (!it.isSuccessful) throw IOException("IP lookup answered ${it.code}: $text")
                    JSONObject(text).optString("country").ifEmpty { throw IOException("IP lookup gave no country") }
                }
            }
            main.post {
                result.fold({ country ->
                    AppConfig.marketCountry = country
                    successBlock(country)
                }, errorBlock)
            }
        }
    }

/** Shows the splash background; an animated one (GIF) plays and tells the view model it is ready. */
internal fun backgroundTarget(bgImageView: ImageView, viewModel: SplashViewModel): DrawableImageViewTarget =
    object : DrawableImageViewTarget(bgImageView) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            super.onResourceReady(resource, transition)
            if (resource is Animatable) viewModel.loading.value = true
        }
    }

/** Shows the splash logo; an animated one (GIF) plays and, once laid out, tells the view model it is ready. */
internal fun logoTarget(
    logoImageView: ImageView,
    viewModel: SplashViewModel,
    layout: RelativeLayout
): DrawableImageViewTarget =
    object : DrawableImageViewTarget(logoImageView) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            super.onResourceReady(resource, transition)
            if (resource is Animatable) layout.post { viewModel.loading.value = true }
        }
    }
