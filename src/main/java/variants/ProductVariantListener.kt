package variants

import com.qualaro.model.Product

/** What a product card's variant chooser reports: a chosen variant, or that the cart changed. */
interface ProductVariantListener {
    fun onVariantSelected(product: Product)
    fun onChooseOptions()
}
