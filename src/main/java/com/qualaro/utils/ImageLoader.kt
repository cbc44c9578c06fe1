/*
 * Builds one Picasso lazily from the application context and reuses it. Synchronized get keeps two
 * threads from each building one, and with is the same call.
 */
package com.qualaro.utils

import android.content.Context
import com.squareup.picasso.Picasso

/** The app's one image loader. */
object ImageLoader {
    private var picasso: Picasso? = null

    @JvmStatic
    @Synchronized
    fun get(context: Context): Picasso =
        picasso ?: Picasso.Builder(context.applicationContext).build().also { picasso = it }

    @JvmStatic
    fun with(context: Context): Picasso = get(context)
}
