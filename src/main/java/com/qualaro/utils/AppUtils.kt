package com.qualaro.utils

import android.app.Application
import com.qualaro.model.UserSession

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

    /** Keeps the number as the signed-in customer's phone (app.checkout.CustomerAccount). */
    @JvmStatic
    fun savePhoneNumber(phoneNumber: String) {
        UserSession.getCurrentUser()?.phoneNumber = phoneNumber
    }
}
