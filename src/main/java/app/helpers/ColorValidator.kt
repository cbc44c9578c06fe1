package app.helpers

import android.graphics.Color

/** Whether a colour string from the store's config can be parsed. */
object ColorValidator {
    @JvmStatic
    fun isValidColor(color: String?): Boolean {
        if (color.isNullOrEmpty()) return false
        return try {
            Color.parseColor(color)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
