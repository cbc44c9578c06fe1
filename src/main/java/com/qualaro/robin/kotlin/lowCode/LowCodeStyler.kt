package com.qualaro.robin.kotlin.lowCode

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONObject

/**
 * The store's low-code customisations: which web views the cart page shows in each slot.
 */
class LowCodeStyler {
    /**
     * Styles a text from the store's low-code JSON: "color" (a colour string), "fontSize" (sp) and
     * "bold"; a key that is missing leaves that part as laid out.
     */
    fun applyTextStyle(view: TextView, style: String, extra: String, activity: Activity?) {
        val json = JSONObject(style)
        if (json.has("color")) view.setTextColor(Color.parseColor(json.getString("color")))
        if (json.has("fontSize")) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, json.getDouble("fontSize").toFloat())
        if (json.has("bold")) view.setTypeface(view.typeface, if (json.getBoolean("bold")) Typeface.BOLD else Typeface.NORMAL)
    }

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

        // The account screen's sandbox switch resets the styles and has the store's current ones loaded again.
        @JvmStatic
        fun reset() = resetStyles()

        /** Nothing to load here: the store's styles come with its config, which the next screens load again. */
        @JvmStatic
        fun reloadStyles() {
        }
    }
}
