/*
 * Wraps two one-click checkout endpoints of BackendApi in ApiCall.
 */
package repository

import com.qualaro.robin.kotlin.data.model.response.CheckoutResponse
import com.qualaro.robin.kotlin.data.model.response.HtmlResponse
import helpers.ApiCall
import network.BackendApi
import request.RazorpayOrderRequest
import request.ShopFloCheckoutRequest

/** One-click checkouts through the back end: a Razorpay order or a ShopFlo checkout. */
class CheckoutRepository(private val api: BackendApi) {

    /**
     * The Razorpay order goes to a URL the caller passes, with the app id alongside the request,
     * and comes back as an HtmlResponse.
     */
    fun createRazorpayOrder(url: String, appId: String, request: RazorpayOrderRequest): ApiCall<HtmlResponse> =
        ApiCall { api.razorpayOrder(url, appId, request) }

    fun createShopFloCheckout(request: ShopFloCheckoutRequest): ApiCall<CheckoutResponse> =
        ApiCall { api.shopFloCheckout(request) }
}
