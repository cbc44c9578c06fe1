package res

/** Drawables named by id, under the package name the account screen imports them from. */
typealias AppDrawableIds = resources.AppDrawableIds
