package app.request

/** Body of the wishlist's add request: the customer (by email) and the products to add. */
class AddProductRequestBody {
    var appid: String? = null
    var email: String? = null
    var products: ArrayList<WishlistProduct> = ArrayList()
}

/** One product line of a wishlist request. */
class WishlistProduct {
    var productId: String? = null
    var variantId: String? = null
}
