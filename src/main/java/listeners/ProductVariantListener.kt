package listeners

import com.qualaro.model.Product

/** What the collection list's variant chooser reports: a chosen variant, or that the cart changed. */
interface ProductVariantListener {
    fun onVariantClick(product: Product)
    fun onCartChanged()
}
