package com.qualaro.robin.kotlin.customWidget.productdescriptionlist

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import description.ProductDescriptionResponse

/** The product description given as a list of blocks, shown as HTML. */
class ProductDescriptionListWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setData(response: ProductDescriptionResponse?, customCss: String?) {
        text = response?.toString() ?: ""
    }
}
