package com.qualaro.widget.other

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view in the app's font: the regular font from the app's assets, or the bold one for a
 * bold typeface. The store's config can name other font files.
 */
open class FontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        try {
            val fontName = if (typeface?.isBold == true) boldFontName else regularFontName
            typeface = Typeface.createFromAsset(context.assets, fontName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        @JvmField
        var regularFontName = "DejaVuSans.ttf"

        @JvmField
        var boldFontName = "DejaVuSans.ttf"
    }
}
