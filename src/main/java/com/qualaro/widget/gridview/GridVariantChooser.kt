/*
 * Builds a vertical block of an optional vendor line, the product name and one button per variant,
 * rebuilt from scratch on each bind. A variant's button is disabled when it is out of stock. A tap
 * copies the variant's id, title and prices onto the product and hands the product to the listener
 * set through either setGridVariantChooser overload, and only the listener set last is kept.
 */
package com.qualaro.widget.gridview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.qualaro.model.Product
import com.qualaro.widget.other.FontTextView

/**
 * A product card's name block with one button per variant, shown in place of the card's info on
 * full-width grids. Tapping a variant makes it the product's chosen one and reports the product.
 */
class GridVariantChooser @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var onVariant: ((Product) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    fun bindVariants(product: Product, centerContents: Boolean, nameLines: Int, showVendor: Boolean) {
        // Drops the rows of any earlier bind so they don't pile up.
        removeAllViews()
        if (showVendor && !product.vendor.isNullOrEmpty()) addView(text(product.vendor, centerContents, 1))
        // A nameLines of 0 or less still gives one line; for example, 0 becomes 1.
        addView(text(product.name, centerContents, maxOf(nameLines, 1)))
        for (v in product.variants.orEmpty()) {
            addView(Button(context).apply {
                text = v.variantTitle
                isEnabled = v.isStockAvailable
                setOnClickListener {
                    // The product is changed in place, so every holder of this Product sees the
                    // chosen variant.
                    product.optionString = v.variantId
                    product.optionTitle = v.variantTitle
                    product.sellingPrice = v.sellingPrice
                    product.retailPrice = v.retailPrice
                    // With no listener set, the product still changes but nothing is told.
                    onVariant?.invoke(product)
                }
            })
        }
    }

    fun bindProduct(product: Product, centerContents: Boolean, nameLines: Int, showVendor: Boolean) =
        bindVariants(product, centerContents, nameLines, showVendor)

    fun setGridVariantChooser(listener: variants.ProductVariantListener) {
        onVariant = listener::onVariantSelected
    }

    fun setGridVariantChooser(listener: listeners.ProductVariantListener) {
        onVariant = listener::onVariantClick
    }

    private fun text(value: String?, center: Boolean, lines: Int) = FontTextView(context).apply {
        text = value
        // setLines fixes the height at exactly this many lines, so blocks with short names keep
        // the same height.
        setLines(lines)
        textAlignment = if (center) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
    }
}
