package com.qualaro.robin.kotlin.ui.reviewlist.fragment

import com.qualaro.model.Product

/** The product whose reviews ReviewActivityKt lists; the product page sets it. */
object ReviewFragmentKt {
    @JvmField var selectedProduct: Product? = null
}
