package com.qualaro.widget.gridview

/** Sizes the wishlist icon on grid items. */
object WishlistIconHelper {
    /** Width in pixels of one grid item. */
    var itemWidth = 0f
}
