/*
 * Declares the back end's calls for ApiServices.create, which implements them over one shared
 * OkHttp client; that client's AppInterceptor(false) adds the app id and version headers but no
 * Accept-Language. Relative paths resolve against the base URL, which ApiServices always ends with
 * a slash; methods with @Url take their address from the caller instead, and an absolute one
 * replaces the base. Every call suspends: Gson decodes typed results, ResponseBody results come
 * back unread for the caller to parse and close, and a non-2xx status is thrown as HttpException
 * instead of returned.
 */
package network

import app.countries.CountriesResponse
import app.request.AddProductRequestBody
import app.request.LeafletRegisterRequestBody
import app.request.LeafletUpdateResponseBody
import app.request.RetrieveStoreCreditsRequest
import app.request.LoginWithSocialRequest
import com.qualaro.model.Order
import com.qualaro.robin.kotlin.data.model.response.CustomerPointsResponse
import com.qualaro.robin.kotlin.data.model.response.LeafletResponse
import com.qualaro.robin.kotlin.data.model.response.NotificationResponse
import com.qualaro.robin.kotlin.data.model.response.QrCodeResponse
import com.qualaro.robin.kotlin.data.model.response.RedeemPointsResponse
import com.qualaro.robin.kotlin.data.model.response.StoreCreditsResponse
import com.qualaro.robin.kotlin.data.model.response.UserDeleteResponse
import com.qualaro.robin.kotlin.data.model.response.UserRewardsResponse
import countrycode.CountryCodeResponse
import app.request.FileUploadRequest
import app.request.ZipcodeValidatorRequest
import app.reservation.ReservationBookings
import app.reservation.ReservationResponse
import app.reservation.StatusMessage
import app.reservationrequest.BlynkReservationProductCheckoutRequest
import app.reservationrequest.ReservationClaimRequest
import delivery.PrivateDeliveryResponse
import delivery.RouteProductResponse
import discount.StackDiscountRequest
import requests.CustomDeliveryCheckoutData
import requests.CustomDeliveryRequest
import requests.RouteProductRequest
import stackdiscount.StackDiscountResponse
import com.qualaro.robin.kotlin.data.model.response.AppIdResponse
import com.qualaro.robin.kotlin.data.model.response.CheckoutResponse
import com.qualaro.robin.kotlin.data.model.response.HtmlResponse
import com.qualaro.robin.kotlin.data.model.response.ProductResponse
import com.qualaro.robin.kotlin.data.model.response.ProductReviewResponse
import com.qualaro.robin.kotlin.data.model.response.ReviewListResponse
import okhttp3.ResponseBody
import repository.StorefrontTokenResponse
import requests.RegisterRequestBody
import request.LoginRequest
import request.OtpVerifyRequest
import response.LoginResponse
import response.OtpVerifyResponse
import request.ProductReviewBody
import request.RazorpayOrderRequest
import request.ShopFloCheckoutRequest
import requestbody.AskQuestionRequestBody
import requestbody.VoteAnswerRequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/** The store platform's back end at AppConstants.BASE_API_URL; every call is keyed by the app id. */
interface BackendApi {
    /**
     * The store data arrives as raw JSON in a ResponseBody; launchType and campaignId are
     * non-null, so both are always in the query, and an empty string is sent as an empty value.
     */
    @GET("v1/apps/{appId}/store-data")
    suspend fun storeData(
        @Path("appId") appId: String,
        @Query("launchType") launchType: String,
        @Query("campaignId") campaignId: String
    ): ResponseBody

    /**
     * Global translations with no app id in the path, unlike storeTranslations, which asks for the
     * same language under one app.
     */
    @GET("v1/translations")
    suspend fun commonTranslations(@Query("language") language: String): ResponseBody

    @GET("v1/apps/{appId}/translations")
    suspend fun storeTranslations(@Path("appId") appId: String, @Query("language") language: String): ResponseBody

    /**
     * When page is null, Retrofit leaves the parameter out of the URL, so the back end picks the
     * page itself.
     */
    @GET("v1/apps/{appId}/home-posts")
    suspend fun homePosts(@Path("appId") appId: String, @Query("page") page: Int?): ResponseBody

    @GET("v1/apps/{appId}/storefront-token")
    suspend fun storefrontToken(@Path("appId") appId: String): StorefrontTokenResponse

    /**
     * Resolves an app from a domain, so this call needs no app id of its own.
     */
    @GET("v1/apps/by-domain")
    suspend fun appByDomain(@Query("domain") domain: String): AppIdResponse

    /**
     * The path names no app; apart from the headers, the LoginRequest body is everything the back
     * end receives.
     */
    @POST("v1/login")
    suspend fun login(@Body request: LoginRequest): ResponseBody

    /**
     * Gson writes a Map body as a flat JSON object of strings, so mapOf("k" to "v") is sent as
     * {"k":"v"}; the same holds for the other map bodies below.
     */
    @POST("v1/apps/{appId}/customers/sync")
    suspend fun syncCustomer(@Path("appId") appId: String, @Body customer: Map<String, String>): ResponseBody

    @POST("v1/apps/{appId}/wishlist")
    suspend fun addToWishlist(@Path("appId") appId: String, @Body request: AddProductRequestBody): ResponseBody

    // Account, orders, price testing, registration and OTP login (the account screens' view models).

    @DELETE("v1/apps/{appId}/customers/{customerId}")
    suspend fun deleteCustomer(@Path("appId") appId: String, @Path("customerId") customerId: String): UserDeleteResponse

    /**
     * The app-scoped country list is decoded into CountriesResponse, while countries below returns
     * the global list as raw JSON.
     */
    @GET("v1/apps/{appId}/countries")
    suspend fun shippingCountries(@Path("appId") appId: String, @Query("language") language: String): CountriesResponse

    @GET("v1/countries")
    suspend fun countries(@Query("language") language: String): ResponseBody

    /**
     * Session refresh and logout post the same owner map shape to sibling paths, and both return
     * raw JSON.
     */
    @POST("v1/apps/{appId}/sessions/refresh")
    suspend fun refreshSession(@Path("appId") appId: String, @Body owner: Map<String, String>): ResponseBody

    @POST("v1/apps/{appId}/sessions/logout")
    suspend fun logoutSession(@Path("appId") appId: String, @Body owner: Map<String, String>): ResponseBody

    @POST("v1/apps/{appId}/social-login")
    suspend fun socialLogin(@Path("appId") appId: String, @Body request: LoginWithSocialRequest): ResponseBody

    /**
     * Retrofit URL-encodes the email query value, so the caller passes it unescaped; the result is
     * decoded straight into a list of orders.
     */
    @GET("v1/apps/{appId}/orders")
    suspend fun orders(@Path("appId") appId: String, @Query("email") email: String): List<Order>

    @GET("v1/apps/{appId}/qr-code")
    suspend fun qrCode(@Path("appId") appId: String, @Query("email") email: String): QrCodeResponse

    /**
     * Sits under v4 rather than v1 and sends the app id as a query parameter instead of a path
     * segment.
     */
    @POST("v4/priceTesting")
    suspend fun registerPriceTesting(@Query("appId") appId: String, @Body request: LeafletRegisterRequestBody): LeafletResponse

    /**
     * Has no path of its own: url is the whole target, and sessionToken becomes the Authorization
     * header verbatim, so any scheme prefix is whatever the caller put in the string.
     */
    @PUT
    suspend fun updatePriceTesting(
        @Header("Authorization") sessionToken: String,
        @Url url: String,
        @Body request: LeafletUpdateResponseBody
    ): LeafletResponse

    /**
     * requestOtp posts the recipient map and gets a LoginResponse; verifyOtp then posts an
     * OtpVerifyRequest to the path beneath it.
     */
    @POST("v1/apps/{appId}/otp")
    suspend fun requestOtp(@Path("appId") appId: String, @Body recipient: Map<String, String>): LoginResponse

    @POST("v1/apps/{appId}/otp/verify")
    suspend fun verifyOtp(@Path("appId") appId: String, @Body request: OtpVerifyRequest): OtpVerifyResponse

    @POST("v1/apps/{appId}/register")
    suspend fun register(@Path("appId") appId: String, @Body request: RegisterRequestBody): ResponseBody

    @GET("v1/apps/{appId}/registration")
    suspend fun registrationDetails(@Path("appId") appId: String, @Query("email") email: String): ResponseBody

    /**
     * Registration details and status both key the registration by email in the query and return
     * raw JSON.
     */
    @GET("v1/apps/{appId}/registration/status")
    suspend fun registrationStatus(@Path("appId") appId: String, @Query("email") email: String): ResponseBody

    /**
     * Takes no parameters, so the request URL is identical for every app and language.
     */
    @GET("v1/country-codes")
    suspend fun countryCodes(): CountryCodeResponse
    @POST("v1/apps/{appId}/uploads")
    suspend fun uploadFile(@Path("appId") appId: String, @Body request: FileUploadRequest): ResponseBody

    /**
     * The reservation calls take their full address from the caller; here appId and email are
     * still appended to it as query parameters, after any query the url already carries.
     */
    @GET
    suspend fun reservations(@Url url: String, @Query("appId") appId: String, @Query("email") email: String): ReservationBookings

    @GET
    suspend fun reservation(@Url url: String): ReservationResponse

    @POST
    suspend fun claimReservation(@Url url: String, @Body request: ReservationClaimRequest): ReservationResponse

    @POST
    suspend fun checkoutReserved(@Url url: String, @Body request: BlynkReservationProductCheckoutRequest): StatusMessage

    @POST
    suspend fun razorpayOrder(@Url url: String, @Query("appId") appId: String, @Body request: RazorpayOrderRequest): HtmlResponse

    /**
     * The only path here under api/ with no version; the app id is in neither the path nor the
     * query.
     */
    @POST("api/shop-flo-checkoutv2")
    suspend fun shopFloCheckout(@Body request: ShopFloCheckoutRequest): CheckoutResponse
    /**
     * Retrofit percent-encodes path values, so a productId containing a slash stays one segment
     * instead of adding a level to the path; email goes in the query.
     */
    @DELETE("v1/apps/{appId}/wishlist/{productId}")
    suspend fun removeFromWishlist(@Path("appId") appId: String, @Path("productId") productId: String, @Query("email") email: String): ResponseBody

    /**
     * firstOpenTime is a plain string, so its format is whatever the caller sends.
     */
    @GET("v1/apps/{appId}/notifications")
    suspend fun notifications(@Path("appId") appId: String, @Query("firstOpenTime") firstOpenTime: String): NotificationResponse

    @GET("v1/apps/{appId}/customers/{customerId}/store-credits")
    suspend fun storeCredits(@Path("appId") appId: String, @Path("customerId") customerId: String): StoreCreditsResponse

    /**
     * Both ids are path segments; the rest of the request goes in the JSON body.
     */
    @POST("v1/apps/{appId}/customers/{customerId}/store-credits/retrieve")
    suspend fun retrieveStoreCredits(
        @Path("appId") appId: String,
        @Path("customerId") customerId: String,
        @Body request: RetrieveStoreCreditsRequest
    ): ResponseBody

    @GET("v1/apps/{appId}/rewards")
    suspend fun rewards(@Path("appId") appId: String, @Query("email") email: String): UserRewardsResponse

    @GET("v1/apps/{appId}/rewards/points")
    suspend fun rewardPoints(@Path("appId") appId: String, @Query("email") email: String): CustomerPointsResponse

    /**
     * ruleId is an Int written as decimal digits, so rule 12 posts to
     * v1/apps/{appId}/rewards/12/redeem.
     */
    @POST("v1/apps/{appId}/rewards/{ruleId}/redeem")
    suspend fun redeemReward(
        @Path("appId") appId: String,
        @Path("ruleId") ruleId: Int,
        @Body customer: Map<String, String>
    ): RedeemPointsResponse

    @POST("v1/apps/{appId}/rewards/earn")
    suspend fun earnPoints(@Path("appId") appId: String, @Body request: Map<String, String>): RedeemPointsResponse

    @POST("v1/apps/{appId}/rewards/birthdate")
    suspend fun rewardBirthdate(@Path("appId") appId: String, @Body request: Map<String, String>): CustomerPointsResponse

    @POST("v1/apps/{appId}/zipcodes/validate")
    suspend fun validateZipcode(@Path("appId") appId: String, @Body request: ZipcodeValidatorRequest): ResponseBody

    /**
     * Returns the same Order list as orders, but keyed by customer id in the path rather than by
     * email in the query.
     */
    @GET("v1/apps/{appId}/customers/{customerId}/orders")
    suspend fun customerOrders(@Path("appId") appId: String, @Path("customerId") customerId: String): List<Order>

    /**
     * The body is an okhttp3.RequestBody, which Retrofit sends as given without the Gson
     * converter, so the caller sets its content type and bytes; the address comes from url.
     */
    @POST
    suspend fun checkAvailability(@Url url: String, @Body order: okhttp3.RequestBody): ResponseBody

    @POST("v1/apps/{appId}/orders/{orderId}/reorder")
    suspend fun reorder(@Path("appId") appId: String, @Path("orderId") orderId: String): ResponseBody

    @GET("v1/apps/{appId}/products/{productId}")
    suspend fun product(@Path("appId") appId: String, @Path("productId") productId: String): ProductResponse

    @POST("v1/apps/{appId}/products/{productId}/questions")
    suspend fun askQuestion(
        @Path("appId") appId: String,
        @Path("productId") productId: String,
        @Body request: AskQuestionRequestBody
    ): ResponseBody

    /**
     * answerId is numeric here, while review ids elsewhere are strings; the vote result comes back
     * as ProductResponse.
     */
    @POST("v1/apps/{appId}/answers/{answerId}/votes")
    suspend fun voteAnswer(@Path("appId") appId: String, @Path("answerId") answerId: Int, @Body request: VoteAnswerRequestBody): ProductResponse

    @POST("v1/apps/{appId}/points/earn")
    suspend fun earnRulePoints(@Path("appId") appId: String, @Body request: Map<String, String>): RedeemPointsResponse

    @GET("v1/apps/{appId}/products/{productId}/reviews/{reviewId}")
    suspend fun review(
        @Path("appId") appId: String,
        @Path("productId") productId: String,
        @Path("reviewId") reviewId: String
    ): ProductReviewResponse

    /**
     * Both page and cursor are non-null, so every request sends both; an empty cursor is sent as
     * an empty value rather than omitted.
     */
    @GET("v1/apps/{appId}/products/{productId}/reviews")
    suspend fun reviews(
        @Path("appId") appId: String,
        @Path("productId") productId: String,
        @Query("page") page: Int,
        @Query("cursor") cursor: String
    ): ReviewListResponse

    @POST("v1/apps/{appId}/reviews/{reviewId}/votes")
    suspend fun voteReview(@Path("appId") appId: String, @Path("reviewId") reviewId: String, @Body request: VoteAnswerRequestBody): ReviewListResponse

    @POST("v1/apps/{appId}/reviews")
    suspend fun submitReview(@Path("appId") appId: String, @Body request: ProductReviewBody): ReviewListResponse

    @POST("v1/apps/{appId}/delivery/custom")
    suspend fun customDelivery(@Path("appId") appId: String, @Body request: CustomDeliveryRequest): ResponseBody

    /**
     * The service option is a path segment, percent-encoded like every other path value.
     */
    @GET("v1/apps/{appId}/delivery/private/{serviceOption}")
    suspend fun privateDelivery(@Path("appId") appId: String, @Path("serviceOption") serviceOption: String): PrivateDeliveryResponse

    @POST("v1/apps/{appId}/route-product")
    suspend fun routeProduct(@Path("appId") appId: String, @Body request: RouteProductRequest): RouteProductResponse

    @POST("v1/apps/{appId}/delivery/custom/checkout")
    suspend fun checkoutCustomDelivery(@Path("appId") appId: String, @Body data: CustomDeliveryCheckoutData): ResponseBody

    @POST("v1/apps/{appId}/discounts/stack")
    suspend fun stackDiscount(@Path("appId") appId: String, @Body request: StackDiscountRequest): StackDiscountResponse

    // The live-video view models.
    @POST
    suspend fun blynkEvent(@Url url: String, @Body event: Any): ResponseBody

    @GET("v1/apps/{appId}/replays/{videoId}")
    suspend fun replayVideo(@Path("appId") appId: String, @Path("videoId") videoId: String): replay.ReplayLiveVideoResponse

    /**
     * category and startTime are both strings and always sent, so the caller decides how the start
     * time is formatted.
     */
    @GET("v1/apps/{appId}/replays/{videoId}/collection")
    suspend fun replayCollection(
        @Path("appId") appId: String, @Path("videoId") videoId: String,
        @Query("category") category: String, @Query("startTime") startTime: String
    ): replay.ReplayCollectionResponse

    // The preview app's admin calls (repository.AppRepository, repositories.AdminRepository).

    @GET("v1/admin/clients")
    suspend fun adminClients(
        @Query("appId") appId: String?,
        @Query("query") query: String?
    ): List<com.qualaro.robin.kotlin.data.model.response.Client>

    /**
     * An admin check for one app, email and version; all three are non-null and always appear in
     * the query.
     */
    @GET("v1/admin/checks")
    suspend fun adminChecks(
        @Query("appId") appId: String,
        @Query("email") email: String,
        @Query("version") version: String
    ): com.qualaro.robin.kotlin.data.model.response.ForceUpdateResponse

    /**
     * Returns the client's config as raw JSON, left for the caller to parse.
     */
    @GET("v1/admin/apps/{appId}/config")
    suspend fun clientConfig(@Path("appId") appId: String): ResponseBody

    /**
     * Gson writes the PushNotification body as JSON; the answer is decoded into
     * PushNotificationResponse, like inAppPush.
     */
    @POST("v1/admin/apps/{appId}/push")
    suspend fun sendPush(
        @Path("appId") appId: String,
        @Body push: requests.PushNotification
    ): com.qualaro.robin.kotlin.data.model.response.PushNotificationResponse

    @GET("v1/admin/apps/{appId}/in-app-push")
    suspend fun inAppPush(@Path("appId") appId: String): com.qualaro.robin.kotlin.data.model.response.PushNotificationResponse

    @GET("v1/admin/apps/{appId}/analytics")
    suspend fun appAnalytics(@Path("appId") appId: String): com.qualaro.robin.kotlin.data.model.response.AppAnalyticsResponse

    /**
     * page is a String here, unlike the Int pages above, so it is sent exactly as the caller
     * formats it.
     */
    @GET("v1/admin/apps/{appId}/push-analytics")
    suspend fun pushAnalytics(
        @Path("appId") appId: String,
        @Query("page") page: String
    ): com.qualaro.robin.kotlin.data.model.response.PushNotificationAnalyticsResponse
}
