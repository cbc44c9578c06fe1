package com.qualaro.robin.kotlin.data.model.response

/** A ShopFlo checkout the back end made: the page to open, or why not. */
class CheckoutResponse {
    var status: String? = null
    var checkoutUrl: String? = null
    var message: String? = null
}
