package database

/** The cart tables, under the package name the home product grid imports them from. */
typealias CartRepository = cart.CartRepository
