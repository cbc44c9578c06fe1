package cb

/** The cart tables, under the package name the helpers import them from. */
typealias CartRepository = cart.CartRepository
