package network

import app.request.AddProductRequestBody
import app.request.FileUploadRequest
import app.request.ZipcodeValidatorRequest
import app.reservation.ReservationBookings
import app.reservation.ReservationResponse
import app.reservation.StatusMessage
import app.reservationrequest.BlynkReservationProductCheckoutRequest
import app.reservationrequest.ReservationClaimRequest
import com.qualaro.model.Order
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
import com.qualaro.robin.kotlin.data.model.response.RedeemResponse
import okhttp3.ResponseBody
import repository.StorefrontTokenResponse
import request.LoginRequest
import request.ProductReviewBody
import request.RazorpayOrderRequest
import request.ShopFloCheckoutRequest
import requestbody.AskQuestionRequestBody
import requestbody.VoteAnswerRequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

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

    @POST("v1/apps/{appId}/uploads")
    suspend fun uploadFile(@Path("appId") appId: String, @Body request: FileUploadRequest): ResponseBody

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

    @POST("api/shop-flo-checkoutv2")
    suspend fun shopFloCheckout(@Body request: ShopFloCheckoutRequest): CheckoutResponse

    @POST("v1/apps/{appId}/zipcodes/validate")
    suspend fun validateZipcode(@Path("appId") appId: String, @Body request: ZipcodeValidatorRequest): ResponseBody

    @GET("v1/apps/{appId}/customers/{customerId}/orders")
    suspend fun customerOrders(@Path("appId") appId: String, @Path("customerId") customerId: String): List<Order>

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

    @POST("v1/apps/{appId}/answers/{answerId}/votes")
    suspend fun voteAnswer(@Path("appId") appId: String, @Path("answerId") answerId: Int, @Body request: VoteAnswerRequestBody): ProductResponse

    @POST("v1/apps/{appId}/points/earn")
    suspend fun earnPoints(@Path("appId") appId: String, @Body request: Map<String, String>): RedeemResponse

    @GET("v1/apps/{appId}/products/{productId}/reviews/{reviewId}")
    suspend fun review(
        @Path("appId") appId: String,
        @Path("productId") productId: String,
        @Path("reviewId") reviewId: String
    ): ProductReviewResponse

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

    @GET("v1/apps/{appId}/delivery/private/{serviceOption}")
    suspend fun privateDelivery(@Path("appId") appId: String, @Path("serviceOption") serviceOption: String): PrivateDeliveryResponse

    @POST("v1/apps/{appId}/route-product")
    suspend fun routeProduct(@Path("appId") appId: String, @Body request: RouteProductRequest): RouteProductResponse

    @POST("v1/apps/{appId}/delivery/custom/checkout")
    suspend fun checkoutCustomDelivery(@Path("appId") appId: String, @Body data: CustomDeliveryCheckoutData): ResponseBody

    @POST("v1/apps/{appId}/discounts/stack")
    suspend fun stackDiscount(@Path("appId") appId: String, @Body request: StackDiscountRequest): StackDiscountResponse
}
