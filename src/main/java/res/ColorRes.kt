package res

/** The app's colours, under the package name the account screen imports them from. */
typealias ColorRes = resources.ColorRes
