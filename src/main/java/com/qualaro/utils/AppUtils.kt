package com.qualaro.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import cart.CartDbHelper
import cart.CartRepository
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualaro.robin.kotlin.MyApplicationKt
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

    /** Logs that the activity shows the named screen (Firebase Analytics screen_view). */
    @JvmStatic
    fun logScreenView(screenName: String, activity: Activity?) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity?.javaClass?.simpleName)
        MyApplicationKt.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    /** Empties the signed-out customer's cart, coupon, customer and shipping details. */
    @JvmStatic
    fun clearUserCache(context: Context?) {
        val helper = CartDbHelper(context ?: return)
        CartRepository.clearItems(helper)
        CartRepository.clearCoupon(helper)
        CartRepository.clearCustomer(helper)
        CartRepository.clearShipping(helper)
        helper.close()
    }

    // The sign-in screens' analytics: the screen shown, and who the customer is.
    @JvmStatic
    fun trackScreen(screenName: String, activity: Activity?) = logScreenView(screenName, activity)

    @JvmStatic
    fun setUserId(userId: String?) {
        MyApplicationKt.mFirebaseAnalytics.setUserId(userId)
    }

    @JvmStatic
    fun persistUser(user: UserSession, context: Context) {
        setUserId(user.id)
        MyApplicationKt.mFirebaseAnalytics.setUserProperty("email", user.email)
    }
}
