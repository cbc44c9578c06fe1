package database

/** The app's local database, under the package name the home product grid imports it from. */
typealias CartDbHelper = cart.CartDbHelper
