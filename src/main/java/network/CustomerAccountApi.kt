package network

import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/** The Shopify customer-account API at AppConstants.CUSTOMER_ACCOUNT_API_URL: its token endpoint and GraphQL. */
interface CustomerAccountApi {
    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun token(
        @Field("grant_type") grantType: String,
        @Field("client_id") clientId: String,
        @Field("refresh_token") refreshToken: String
    ): CustomerTokenResponse

    @POST("graphql")
    suspend fun graphql(@Header("Authorization") accessToken: String, @Body request: Map<String, String>): ResponseBody

    @POST("graphql")
    suspend fun graphqlRequest(@Header("Authorization") accessToken: String, @Body request: okhttp3.RequestBody): ResponseBody

    /** Ends the customer's sign-in that the id token names: its access tokens stop working. */
    @FormUrlEncoded
    @POST("logout")
    suspend fun logout(@Field("id_token_hint") idToken: String): ResponseBody
}

/** The token endpoint's answer; expiresIn is in seconds. */
data class CustomerTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("expires_in") val expiresIn: Long,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("id_token") val idToken: String?
)
