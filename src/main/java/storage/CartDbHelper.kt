package storage

/** The app's local database, under the package name the account screen imports it from. */
typealias CartDbHelper = cart.CartDbHelper
