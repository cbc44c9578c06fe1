/*
 * Chains two cart calls. When the preceding call succeeds, its cart is ignored and
 * CheckoutManager.addCartLines runs with the stored flag, products and tag, reporting through the
 * wrapped original callback. An earlier error goes straight to the caller.
 */
package app.checkout

import app.product.ApiCallback
import com.shopify.buy3.Storefront
import com.qualaro.model.Product

/**
 * Adds the cart lines once the preceding cart call succeeds
 */
internal class ListCartCallback(
    private val useFlag: Boolean,
    private val products: List<Product>,
    private val tag: String,
    private val callback: ApiCallback<Storefront.Cart>,
) : ApiCallback<Storefront.Cart> {
    override fun onSuccess(data: Storefront.Cart?) {
        CheckoutManager.addCartLines(
            useFlag,
            products,
            tag,
            CartCallbackWrapper(callback),
        )
    }

    override fun onError(errorMessage: String?) {
        callback.onError(errorMessage)
    }
}
