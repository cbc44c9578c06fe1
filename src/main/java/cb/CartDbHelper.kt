package cb

/** The app's local database, under the package name the helpers import it from. */
typealias CartDbHelper = cart.CartDbHelper
