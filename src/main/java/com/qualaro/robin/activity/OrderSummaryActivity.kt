package com.qualaro.robin.activity

import androidx.appcompat.app.AppCompatActivity

/** The order summary before payment. */
class OrderSummaryActivity : AppCompatActivity() {
    companion object {
        /** A discount code to fill in on the summary, such as one the customer applied in the cart. */
        @JvmStatic
        var autofillDiscountCode: String = ""
    }
}
