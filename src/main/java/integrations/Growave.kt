package integrations

/** The signed-in customer's wishlist on the back end, under the name the collection list calls it by. */
typealias Growave = GrowaveWishlistService
