package app.taltavia

import android.app.Activity
import com.qualaro.model.Product
import com.qualaro.utils.EventTracker

/** A tap on a product card's picture: opens the product page from the grid's screen. */
class ProductImageClickListener(private val adapter: TaltaViaAdapter) : (Product) -> Unit {
    override fun invoke(product: Product) {
        (adapter.context as? Activity)?.let { EventTracker.trackProductOpen(it, product, "Home", "") }
    }
}
