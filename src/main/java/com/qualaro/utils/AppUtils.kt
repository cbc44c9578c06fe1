package com.qualaro.utils

import android.app.Application

/**
 * The app's analytics facade.
 */
object AppUtils {
    var application: Application? = null
        private set

    @JvmStatic
    fun initialize(application: Application, listener: Any?) {
        this.application = application
    }
}
