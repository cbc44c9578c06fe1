package res

/** View and menu ids, under the package name the account screen imports them from. */
typealias IdRes = resources.IdRes
