package network

import com.qualaro.model.AppConstants
import com.qualaro.utils.LanguageUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's headers to each request: its id and version, and for storefront calls the
 * customer's language.
 */
class AppInterceptor(private val storefront: Boolean) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("X-App-Id", AppConstants.APP_ID)
            .header("X-App-Version", AppConstants.QUALARO_VERSION)
        val language = LanguageUtils.getLocale()
        if (storefront && language != null) request.header("Accept-Language", language)
        return chain.proceed(request.build())
    }
}
