package com.qualaro.robin.kotlin.customWidget.contactforprice

import android.content.Context
import android.util.AttributeSet
import com.qualaro.utils.LanguageUtils
import com.qualaro.widget.other.FontTextView

/** Stands in a product card for the price of a product the store prices on request. */
class ContactForPriceWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FontTextView(context, attrs) {

    var productId: String = ""
        private set

    fun setProduct(context: Context, name: String?, productId: String) {
        this.productId = productId
        text = LanguageUtils.getTranslation("contact_for_price", "Contact for price")
        contentDescription = name
    }

    fun bind(context: Context, name: String?, productId: String) = setProduct(context, name, productId)
}
