package app.viewmodel

import com.qualaro.robin.kotlin.data.model.response.HtmlResponse
import request.RazorpayOrderRequest

/** The answer of CheckoutViewModel.startRazorpayCheckout: the pay page with the request it was made for, or the failure. */
interface RazorpayOccInterface {
    fun onSuccess(response: HtmlResponse, request: RazorpayOrderRequest)
    fun onError(error: Throwable)
}
