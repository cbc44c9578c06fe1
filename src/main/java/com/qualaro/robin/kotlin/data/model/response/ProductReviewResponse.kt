package com.qualaro.robin.kotlin.data.model.response

/** One review of a product. */
class ProductReviewResponse {
    var status: String? = null
    var data: Review? = null
}
