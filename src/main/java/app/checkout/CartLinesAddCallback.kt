/*
 * Handles the result of a cart-lines-add mutation and reports the resulting cart to an
 * ApiCallback. On a clean success, the first user error is forwarded if there is one. Otherwise
 * the cart's ID and checkout URL are stored in DataStore and the current order from AppConfig,
 * unless isFromReservation is set, and the cart itself is passed on. GraphQL errors are mapped to
 * short caller-facing strings, and transport failures pass on the error's text.
 */
package app.checkout

import app.product.ApiCallback
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.errorReporter

/**
 * Wrapper callback for cart line addition operations
 */
class CartLinesAddCallback(
    private val callback: ApiCallback<Storefront.Cart>,
    private val isFromReservation: Boolean = false,
) : (GraphCallResult<Storefront.Mutation>) -> Unit {
    /**
     * Delegates to onResult so the instance can serve as a result lambda or be called by name.
     */
    override fun invoke(result: GraphCallResult<Storefront.Mutation>) = onResult(result)

    fun onResult(result: GraphCallResult<Storefront.Mutation>) {
        when (result) {
            is GraphCallResult.Success -> {
                try {
                    if (!result.response.hasErrors) {
                        // isNullOrEmpty is also true when data or cartLinesAdd is null, so a
                        // missing payload skips this check and the caller gets a null cart. Only
                        // the first user error's message is forwarded.
                        if (!result.response.data?.getCartLinesAdd()?.getUserErrors().isNullOrEmpty()) {
                            val error =
                                result.response.data
                                    ?.getCartLinesAdd()
                                    ?.getUserErrors()
                                    ?.get(0)
                                    ?.message
                            callback.onError(error)
                            return
                        }

                        val cart: Storefront.Cart? =
                            result.response.data
                                ?.getCartLinesAdd()
                                ?.cart
                        // On a null cart, the saved ID is the text "null", while the URL fields
                        // fall back to an empty string. A reservation cart is kept under its own
                        // keys, so it leaves the main cart's checkout as it is.
                        if (!isFromReservation) {
                            DataStore.save("CHECKOUT_ID", cart?.id.toString())
                            DataStore.save("CHECKOUT_URL", cart?.checkoutUrl.toString())
                            AppConfig.getCurrentOrder().checkoutID = cart?.id.toString()
                            AppConfig.getCurrentOrder().shopifyCheckoutURL = (cart?.getCheckoutUrl() ?: "")
                            AppConfig.getCurrentOrder().shopifyWebCheckoutURL = cart?.getCheckoutUrl() ?: ""
                        }
                        // The cart goes to the caller whether or not it was stored, and it may be
                        // null.
                        callback.onSuccess(cart)
                    } else {
                        try {
                            errorReporter.logThrowable(Throwable(result.response.errors.toString()), true)
                            val errors = result.response.errors
                            if (errors.isEmpty()) {
                                return
                            }
                            // Checks run in order on the first error only. Exact matches for the
                            // timeout and rate-limit texts give "Connection lost". Next, any
                            // message containing "Checkout is already completed", even with extra
                            // trailing text, is reduced to that phrase. Everything else becomes
                            // "generic".
                            if (result.response.errors
                                    .get(0)
                                    .message() == "Timeout"
                            ) {
                                callback.onError("Connection lost")
                            } else if (result.response.errors.get(0).message() ==
                                "Too many requests. Please try again in a few seconds"
                            ) {
                                callback.onError("Connection lost")
                            } else if (result.response.errors
                                    .get(0)
                                    .message()
                                    .contains("Checkout is already completed")
                            ) {
                                callback.onError("Checkout is already completed")
                            } else {
                                callback.onError("generic")
                            }
                        } catch (e: Exception) {
                            try {
                                errorReporter.logThrowable(Throwable(e.toString()), true)
                            } catch (e: Exception) {
                                errorReporter.logThrowable(Throwable(e.toString()), true)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions in the success branch are logged and reach the caller as their text.
                    errorReporter.logThrowable(Throwable(e.toString()), true)
                    callback.onError(e.toString())
                }
            }

            is GraphCallResult.Failure -> {
                try {
                    // The caller gets the failure's toString() text, so its wording depends on the
                    // error class; if onError itself throws, the exception is only logged.
                    callback.onError(result.error.toString())
                } catch (e: Exception) {
                    errorReporter.logException(e, true)
                }
            }
        }
    }
}
