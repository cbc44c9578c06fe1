package widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable

/** A product card's background: a rectangle outlined in the given colour, width pixels wide. */
class BorderDrawable(context: Context, color: Int, width: Int) : GradientDrawable() {
    init {
        setStroke(width, color)
    }
}
