package app.request

/** The wishlist's product lines, under the package name the helpers import them from. */
typealias WishlistItem = app.request.WishlistProduct
