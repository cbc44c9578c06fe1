package translations

/** Translation keys of the wishlist's messages. */
object WishlistStrings {
    val itemAddedWishlist = "item_added_wishlist"
    val itemRemovedWishlist = "item_removed_wishlist"
    fun addedText() = itemAddedWishlist
    fun removedText() = itemRemovedWishlist
    val itemAdded get() = itemAddedWishlist
    val itemRemoved get() = itemRemovedWishlist

    // The product page reads the keys through these names.
    @JvmField val Companion = this
    fun getAdded() = itemAddedWishlist
    fun getRemoved() = itemRemovedWishlist
}
