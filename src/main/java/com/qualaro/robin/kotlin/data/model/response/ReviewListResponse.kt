package com.qualaro.robin.kotlin.data.model.response

/** One page of a product's reviews, with the average rating of all of them and the cursor of the next page. */
class ReviewListResponse {
    var status: String? = null
    var data: ReviewPage? = null

    class ReviewPage {
        var reviews: List<Review>? = null
        var total: Int? = null
        var averageRating: Double? = null
        var nextCursor: String? = null
    }
}

class Review {
    var id: String? = null
    var author: String? = null
    var rating: Int? = null
    var title: String? = null
    var message: String? = null
    var upvotes: Int? = null
    var downvotes: Int? = null
}
