package resources

/** The app's animations, under the package name the product lists import them from. */
typealias AnimRes = wa.AnimRes
