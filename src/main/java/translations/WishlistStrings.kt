package translations

/** Translation keys of the wishlist's messages. */
object WishlistStrings {
    val itemAddedWishlist = "item_added_wishlist"
    val itemRemovedWishlist = "item_removed_wishlist"
}
