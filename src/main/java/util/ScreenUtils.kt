package util

import com.qualaro.utils.ViewUtils

/** Screen measures, under the name the replay code uses. */
object ScreenUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int = ViewUtils.dpToPixels(dp)
}
