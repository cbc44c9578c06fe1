/*
 * Gives each button, once at construction, the asset font named by FontTextView.regularFontName,
 * whether it is bold or not. If loading fails, the stack trace is printed and the default typeface
 * stays.
 */
package com.qualaro.widget.other

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A button in the app's font, as [FontTextView]. */
open class FontButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        try {
            typeface = Typeface.createFromAsset(context.assets, FontTextView.regularFontName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
