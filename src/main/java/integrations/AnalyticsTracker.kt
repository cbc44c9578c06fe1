package integrations

import android.content.Context
import com.qualaro.model.Product

/** The store's minimum/maximum quantity rules (MinMaxify) applied to a product's quantity. */
class AnalyticsTracker {

    /** One step "plus" or "minus": an item not yet chosen starts at its minimum. */
    fun trackQuantityChange(product: Product, action: String, context: Context) {
        val current = product.quantity ?: 0
        if (action == "plus") {
            if (current < product.minimumQuantity) product.quantity = product.minimumQuantity
            else product.incrementQuantity()
        } else {
            product.decrementQuantity()
        }
    }

    // The same rules under the names the home product grid and the collection list call.
    fun applyMinMaxAction(product: Product, action: String, context: Context) = trackQuantityChange(product, action, context)

    fun updateQuantity(product: Product, action: String, context: Context) = trackQuantityChange(product, action, context)

    /** The quantity an item not yet in the cart starts at: its minimum. */
    fun calculateQuantity(product: Product): Int? = product.minimumQuantity

    fun getInitialQuantity(product: Product): Int? = calculateQuantity(product)
}
