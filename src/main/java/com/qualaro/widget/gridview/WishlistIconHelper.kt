package com.qualaro.widget.gridview

import android.content.Context
import android.widget.ImageView
import androidx.core.content.ContextCompat

/** Sizes the wishlist icon on grid items. */
object WishlistIconHelper {
    /** Width in pixels of one grid item. */
    var itemWidth = 0f

    /** Shows the given heart (filled or outlined) on the wishlist button. */
    @JvmStatic
    fun setWishlistIcon(context: Context, button: ImageView, drawableRes: Int) {
        button.setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
    }
}
