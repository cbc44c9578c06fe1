package com.qualaro.robin.kotlin.data.model.response

/** The pay page of a Razorpay order, as HTML to show. */
class HtmlResponse {
    var htmlContent: String? = null
}
