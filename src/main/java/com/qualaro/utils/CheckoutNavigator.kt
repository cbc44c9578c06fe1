package com.qualaro.utils

import android.content.Context
import android.content.Intent
import com.qualaro.model.Order
import com.qualaro.robin.activity.CartActivity

/** Opens an order's web checkout in the cart screen. */
object CheckoutNavigator {
    /** A live-show reservation's order opens its reservation cart's checkout, any other order its own. */
    @JvmStatic
    fun openOrder(order: Order, context: Context, isFromPdp: Boolean, isFromReservation: Boolean) {
        context.startActivity(
            Intent(context, CartActivity::class.java)
                .putExtra("checkoutUrl", if (isFromReservation) order.blynkShopifyCheckoutURL else order.shopifyWebCheckoutURL)
                .putExtra("source", if (isFromReservation) "reservation" else if (isFromPdp) "pdp" else "cart")
        )
    }
}
