package com.qualaro.utils

import android.content.Context
import com.qualaro.model.AppConfig

/** The customer's message with the cart: the note the web checkout sends with the order. */
object CartMessageUtils {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun clearCartMessage(context: Context) {
        AppConfig.getCurrentOrder()?.note = ""
    }
}
