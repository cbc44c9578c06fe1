package com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReservation.fragment

import app.checkout.CheckoutManager
import app.product.ApiCallback
import com.qualaro.model.AppConfig
import com.shopify.buy3.Storefront

/**
 * The reservation's cart as the storefront holds it: the fetched cart becomes the reservation
 * order's checkout (its id and URL), then the cart's id is handed on.
 */
interface BlynkCheckoutProvideCallback : ApiCallback<Storefront.Cart> {
    fun onSuccess(lineId: String)

    fun executeMessage(message: String)

    override fun onSuccess(response: Storefront.Cart?) {
        if (response == null) return onError("Cart not found or error occurred")
        CheckoutManager.storeCartResult(AppConfig.getBlynkCurrentOrder(), response)
        onSuccess(response.id.toString())
    }
}
