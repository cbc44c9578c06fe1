package resources

/** The app's string ids, under the package name the rating dialog imports them from. */
typealias StringRes = res.StringRes
