package com.qualaro.utils

import android.content.Context
import com.squareup.picasso.Picasso

/** The app's Picasso instance, built once for the application. */
object ImageLoader {
    private var picasso: Picasso? = null

    @JvmStatic
    fun with(context: Context): Picasso {
        return picasso ?: Picasso.Builder(context.applicationContext).build().also { picasso = it }
    }
}
