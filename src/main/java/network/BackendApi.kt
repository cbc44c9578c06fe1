package network

import app.request.AddProductRequestBody
import com.qualaro.robin.kotlin.data.model.response.AppIdResponse
import okhttp3.ResponseBody
import repository.StorefrontTokenResponse
import request.LoginRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The store platform's back end at AppConstants.BASE_API_URL; every call is keyed by the app id. */
interface BackendApi {
    @GET("v1/apps/{appId}/store-data")
    suspend fun storeData(
        @Path("appId") appId: String,
        @Query("launchType") launchType: String,
        @Query("campaignId") campaignId: String
    ): ResponseBody

    @GET("v1/translations")
    suspend fun commonTranslations(@Query("language") language: String): ResponseBody

    @GET("v1/apps/{appId}/translations")
    suspend fun storeTranslations(@Path("appId") appId: String, @Query("language") language: String): ResponseBody

    @GET("v1/apps/{appId}/home-posts")
    suspend fun homePosts(@Path("appId") appId: String, @Query("page") page: Int?): ResponseBody

    @GET("v1/apps/{appId}/storefront-token")
    suspend fun storefrontToken(@Path("appId") appId: String): StorefrontTokenResponse

    @GET("v1/apps/by-domain")
    suspend fun appByDomain(@Query("domain") domain: String): AppIdResponse

    @POST("v1/login")
    suspend fun login(@Body request: LoginRequest): ResponseBody

    @POST("v1/apps/{appId}/customers/sync")
    suspend fun syncCustomer(@Path("appId") appId: String, @Body customer: Map<String, String>): ResponseBody

    @POST("v1/apps/{appId}/wishlist")
    suspend fun addToWishlist(@Path("appId") appId: String, @Body request: AddProductRequestBody): ResponseBody

    @DELETE("v1/apps/{appId}/wishlist/{productId}")
    suspend fun removeFromWishlist(@Path("appId") appId: String, @Path("productId") productId: String, @Query("email") email: String): ResponseBody
}
