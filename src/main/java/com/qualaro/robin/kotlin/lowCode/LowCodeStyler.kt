package com.qualaro.robin.kotlin.lowCode

import org.json.JSONArray

/**
 * The store's low-code customisations: which web views the cart page shows in each slot.
 */
class LowCodeStyler {
    companion object {
        @JvmField var aboveCartItem = JSONArray()
        @JvmField var belowCartItem = JSONArray()
        @JvmField var belowAddMore = JSONArray()
        @JvmField var abovePriceDetails = JSONArray()
        @JvmField var belowPriceDetails = JSONArray()
        @JvmField var belowClearCart = JSONArray()
        @JvmField var hidden = JSONArray()

        // Cart attributes that the store's low-code pages ask the checkout to send.
        @JvmField val orderAttributes = HashMap<String, Any?>()

        @JvmStatic
        fun getOrderAttributes(): Map<String, Any?> = orderAttributes

        /** Drops every customisation, as for a store that has none. */
        @JvmStatic
        fun resetStyles() {
            aboveCartItem = JSONArray()
            belowCartItem = JSONArray()
            belowAddMore = JSONArray()
            abovePriceDetails = JSONArray()
            belowPriceDetails = JSONArray()
            belowClearCart = JSONArray()
            hidden = JSONArray()
            orderAttributes.clear()
        }
    }
}
