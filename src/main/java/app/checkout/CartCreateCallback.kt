/*
 * Handles the result of a cart-create mutation and reports it to an ApiCallback of Order. Every
 * result first records an INITIATED checkout event, with the source chosen by the blynk flag. On a
 * clean success, the new cart's ID, checkout URL and subtotal are copied into DataStore and the
 * shared current order from AppConfig. When isCartFeatureEnabled is set, the cart goes to
 * CheckoutManager.storeCartResult instead, and the caller then receives the current order. GraphQL
 * errors, user errors and exceptions become error strings, and transport failures go to
 * CheckoutManager.handleGraphError.
 */
package app.checkout

import app.events.TrackingSource
import app.events.TrackingStatus
import app.helpers.AppLogger
import app.logging.EventCategory
import app.product.ApiCallback
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.model.AppConfig
import com.qualaro.model.Order
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.errorReporter

/**
 * Wrapper callback for cart creation operations
 */
internal class CartCreateCallback(
    private val blynk: Boolean,
    private val myOrder: Order,
    private val callback: ApiCallback<Order>,
    private val TAG: String,
    private val isCartFeatureEnabled: Boolean,
) : (GraphCallResult<Storefront.Mutation>) -> Unit {
    /**
     * Delegates to onResult, so an instance can be passed wherever a result lambda is expected or
     * be called by name.
     */
    override fun invoke(result: GraphCallResult<Storefront.Mutation>) = onResult(result)

    fun onResult(result: GraphCallResult<Storefront.Mutation>) {
        // Tracking runs before the result is examined, so both Success and Failure are recorded;
        // the two calls differ only in TrackingSource.
        if (blynk) {
            CheckoutManager.trackCheckoutEvent(
                result,
                myOrder,
                false,
                TrackingSource.BLYNK,
                TrackingStatus.INITIATED,
            )
        } else {
            CheckoutManager.trackCheckoutEvent(
                result,
                myOrder,
                false,
                TrackingSource.DEFAULT,
                TrackingStatus.INITIATED,
            )
        }
        when (result) {
            is GraphCallResult.Success -> {
                try {
                    if (!result.response.hasErrors) {
                        // isNullOrEmpty is also true when data or cartCreate is null, so a missing
                        // payload skips this check and continues with a null cart. Only the first
                        // user error's message is forwarded: with two user errors, the caller sees
                        // just the first.
                        if (!result.response.data?.getCartCreate()?.getUserErrors().isNullOrEmpty()) {
                            val error =
                                result.response.data
                                    ?.getCartCreate()
                                    ?.getUserErrors()
                                    ?.get(0)
                                    ?.message
                            callback.onError(error)
                            return
                        }

                        val cart: Storefront.Cart? =
                            result.response.data
                                ?.getCartCreate()
                                ?.getCart()

                        if (!isCartFeatureEnabled) {
                            // With a null cart, toString() makes the saved ID and URL the text
                            // "null", while the order's URL fields fall back to an empty string
                            // and totalPrice becomes null.
                            DataStore.save("CHECKOUT_ID", cart?.id.toString())
                            DataStore.save("CHECKOUT_URL", cart?.checkoutUrl.toString())
                            AppConfig.getCurrentOrder().checkoutID = cart?.id.toString()
                            AppConfig.getCurrentOrder().shopifyCheckoutURL = (cart?.getCheckoutUrl() ?: "")
                            AppConfig.getCurrentOrder().shopifyWebCheckoutURL = cart?.getCheckoutUrl() ?: ""
                            AppConfig.getCurrentOrder().totalPrice =
                                cart
                                    ?.getCost()
                                    ?.getSubtotalAmount()
                                    ?.amount
                                    ?.toFloat()
                        } else {
                            CheckoutManager.storeCartResult(AppConfig.getCurrentOrder(), cart)
                        }

                        // The caller receives the shared current order object rather than the
                        // cart, so it sees the fields written just above.
                        callback.onSuccess(AppConfig.getCurrentOrder())
                    } else {
                        try {
                            errorReporter.logThrowable(Throwable(result.response.errors.toString()), true)
                            val errors = result.response.errors
                            if (errors.isEmpty()) {
                                return
                            }
                            // Only the first error decides the message, and it must match exactly:
                            // both the timeout and the rate-limit texts map to "Connection lost",
                            // and anything else maps to "generic".
                            if (result.response.errors
                                    .get(0)
                                    .message() == "Timeout"
                            ) {
                                callback.onError("Connection lost")
                            } else if (result.response.errors.get(0).message() ==
                                "Too many requests. Please try again in a few seconds"
                            ) {
                                callback.onError("Connection lost")
                            } else {
                                callback.onError("generic")
                            }
                        } catch (e: Exception) {
                            try {
                                errorReporter.logThrowable(Throwable(e.toString()), true)
                                AppLogger.logException(TAG, "createWebCheckout", e)
                            } catch (e: Exception) {
                                errorReporter.logException(e, true)
                                AppLogger.logError(EventCategory.CART.label(), "createWebCheckout", e)
                                e.printStackTrace()
                                callback.onError("generic")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception in the success path, such as one from DataStore or the Float
                    // conversion, is logged and then reaches the caller as "generic".
                    errorReporter.logException(e, true)
                    AppLogger.logError(EventCategory.CART.label(), "createWebCheckout", e)
                    e.printStackTrace()
                    callback.onError("generic")
                }
            }

            is GraphCallResult.Failure -> {
                try {
                    // Transport-level failures go to handleGraphError together with the callback,
                    // the CART category label and the operation name; if that throws, the caller
                    // still gets "generic".
                    CheckoutManager.handleGraphError(
                        result.error,
                        callback,
                        EventCategory.CART.label(),
                        "createWebCheckout",
                    )
                } catch (e: Exception) {
                    callback.onError("generic")
                    AppLogger.logException(TAG, "createWebCheckout", e)
                }
            }
        }
    }
}
