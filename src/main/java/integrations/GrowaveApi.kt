package integrations

/** The signed-in customer's wishlist on the back end, under the name the home product grid calls it by. */
typealias GrowaveApi = GrowaveWishlistService
