package network

import com.qualaro.model.AppConstants
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services the repositories call. The base URL is read when a service is
 * built, so a repository made after BASE_API_URL changes talks to the new back end.
 */
object ApiServices {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(AppInterceptor(false))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    fun <T> create(service: Class<T>, baseUrl: String = AppConstants.BASE_API_URL): T =
        Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
}
