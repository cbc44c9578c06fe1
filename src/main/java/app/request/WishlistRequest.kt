package app.request

/** The wishlist's add request, under the name the helpers use for it. */
typealias WishlistRequest = AddProductRequestBody
