package com.qualaro.widget.gridview

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import cart.CartRepository
import com.qualaro.model.Product
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.ViewUtils

/**
 * The variant popup of a product card: the product's variants in stock; the one picked becomes the
 * product's chosen variant and one unit of it goes into the local cart.
 */
object VariantPopup {
    fun show(activity: Activity, product: Product, onAdded: () -> Unit) {
        val variants = product.variants.orEmpty().filter { it.isStockAvailable }
        AlertDialog.Builder(activity)
            .setTitle(product.name)
            .setItems(variants.map { it.variantTitle }.toTypedArray()) { _, which ->
                val v = variants[which]
                product.optionString = v.variantId
                product.optionTitle = v.variantTitle
                product.sellingPrice = v.sellingPrice
                product.retailPrice = v.retailPrice
                product.quantity = CartRepository.getCartQuantity(product, MyApplicationKt.getApplication().sdkHandler) + 1
                if (CartRepository.isInCart(product)) CartRepository.updateCartQuantity(product)
                else CartRepository.addToCart(product, MyApplicationKt.getApplication().sdkHandler, activity, "variant_popup")
                ViewUtils.refreshActivity(activity, activity)
                onAdded()
            }
            .show()
    }
}
