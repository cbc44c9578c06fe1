package wa

/** The app's drawables, under the package name the sign-in screens import them from. */
typealias DrawableRes = resources.DrawableRes
