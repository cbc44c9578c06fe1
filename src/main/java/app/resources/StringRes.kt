package app.resources

/** The app's string ids, under the package name the account code imports them from. */
typealias StringRes = res.StringRes
