package com.qualaro.robin.kotlin.data.model.response

/** The web views the cart page shows, per slot. */
data class CartWebViewResponse(
    val aboveCartItem: List<ProductDetailWebViewResponse.Banner>? = null,
    val belowCartItem: List<ProductDetailWebViewResponse.Banner>? = null,
    val belowAddMore: List<ProductDetailWebViewResponse.Banner>? = null,
    val abovePriceDetails: List<ProductDetailWebViewResponse.Banner>? = null,
    val belowPriceDetails: List<ProductDetailWebViewResponse.Banner>? = null,
    val belowClearCart: List<ProductDetailWebViewResponse.Banner>? = null,
    val hidden: List<ProductDetailWebViewResponse.Banner>? = null
)
