package app.viewmodel

import delivery.RouteProductResponse

/** The answer of DeliveryViewModel.requestRouteProduct: the premium, or the failure. */
interface RouteResponse {
    fun onSuccess(response: RouteProductResponse)
    fun onFailure(error: Throwable)
}
