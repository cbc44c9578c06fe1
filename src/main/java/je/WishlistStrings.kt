package je

/** Translation keys of the wishlist's messages, under the package name the collection list imports them from. */
typealias WishlistStrings = translations.WishlistStrings
