package app.viewmodel

import com.qualaro.robin.kotlin.data.model.response.CheckoutResponse
import request.ShopFloCheckoutRequest

/** The answer of CheckoutViewModel.startShopFloCheckout: the checkout with the request it was made for, or the failure. */
interface ShopFloOccInterface {
    fun onSuccess(response: CheckoutResponse, request: ShopFloCheckoutRequest)
    fun onError(error: Throwable)
}
