/*
 * Passes each cart success and error straight through, unchanged, to the wrapped ApiCallback, as a
 * separate object implementing the same interface.
 */
package app.checkout

import app.product.ApiCallback
import com.shopify.buy3.Storefront

/**
 * Forwards cart results to the wrapped callback
 */
internal class CartCallbackWrapper(
    private val callback: ApiCallback<Storefront.Cart>,
) : ApiCallback<Storefront.Cart> {
    override fun onSuccess(data: Storefront.Cart?) {
        callback.onSuccess(data)
    }

    override fun onError(errorMessage: String?) {
        callback.onError(errorMessage)
    }
}
