package storage

/** The cart tables, under the package name the account screen imports them from. */
typealias CartRepository = cart.CartRepository
