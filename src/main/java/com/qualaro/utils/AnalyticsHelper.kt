/*
 * Logs Firebase's add-to-wishlist event with the product's id and name as item parameters; with a
 * null context it logs nothing.
 */
package com.qualaro.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualaro.model.Product

/** Store events sent to Firebase Analytics. */
object AnalyticsHelper {
    fun logAddToWishlist(context: Context?, product: Product) {
        if (context == null) return
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, product.productID)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, product.name)
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params)
    }
}
