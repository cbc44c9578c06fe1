package com.qualaro.robin.kotlin.customWidget.stickyaddbutton

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.qualaro.model.Product
import com.qualaro.robin.R
import com.qualaro.utils.PriceFormatter
import org.json.JSONObject

/**
 * The bar with the product's price that stays at the bottom of the product page; its button adds to the cart as
 * the page's own buy button does.
 */
class StickyAddButtonWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val label = TextView(context)
    private val addButton = Button(context)

    init {
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addButton.setText(R.string.add_to_cart)
        addButton.setOnClickListener { rootView.findViewById<View>(R.id.buy_button)?.performClick() }
        addView(addButton)
    }

    fun setDynamicHeight(config: JSONObject?) {
        if (config == null) return
        val height = config.optInt("height", 0)
        if (height > 0) minimumHeight = height
    }

    fun bindProduct(product: Product?, render: Boolean) {
        if (product == null) return
        val price = product.sellingPrice?.let { PriceFormatter.formatPrice(it) } ?: ""
        label.text = product.name + "  " + price
        // Not rendered: a product with options and no variant chosen yet, which can't be added.
        addButton.isEnabled = render
    }
}
