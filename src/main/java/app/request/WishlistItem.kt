package app.request

/** The wishlist's product lines, under the name the helpers use for them. */
typealias WishlistItem = WishlistProduct
