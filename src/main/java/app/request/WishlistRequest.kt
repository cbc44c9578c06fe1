package app.request

/** The wishlist's add request, under the package name the helpers import it from. */
typealias WishlistRequest = app.request.AddProductRequestBody
