package com.qualaro.utils

/** Cart line helpers of the checkout. */
object CartUtils {
    /** The numeric variant id that a cart item's option string carries (raw, global or encoded id). */
    @JvmStatic
    fun extractVariantId(optionString: String?): String = ViewUtils.toVariantId(optionString ?: "")
}
