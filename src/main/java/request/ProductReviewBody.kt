package request

/** Body of a customer's review of a product. */
class ProductReviewBody(
    var appid: String? = null,
    var author: String? = null,
    var email: String? = null,
    var productId: String? = null,
    var reviewRating: Int? = null,
    var reviewTitle: String? = null,
    var reviewMessage: String? = null,
    var productTitle: String? = null
)
