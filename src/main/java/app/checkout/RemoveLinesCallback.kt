package app.checkout

import app.product.ApiCallback
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.model.AppConfig
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.errorLogger

/**
 * Callback for the cartLinesRemove mutation result.
 *
 * On success without user errors, stores the new cart ID and checkout URL in DataStore
 * and the current order and returns the updated Cart via callback.onSuccess().
 */
class RemoveLinesCallback (
    private val callback: ApiCallback<Storefront.Cart>,
    private val isFromReservation: Boolean = false
) : (GraphCallResult<Storefront.Mutation>) -> Unit {

    override fun invoke(result: GraphCallResult<Storefront.Mutation>) = onResult(result)

    fun onResult(result: GraphCallResult<Storefront.Mutation>) {
        when (result) {
            is GraphCallResult.Success -> {

                if (!result.response.hasErrors) {

                    val userErrors = result.response.data?.cartLinesRemove?.userErrors
                    // When userErrors is non-empty, nothing is saved and the first message goes
                    // to onError.
                    if (userErrors.isNullOrEmpty()) {

                        val cart = result.response.data?.cartLinesRemove?.cart
                        // A null cart saves an empty CHECKOUT_ID, but CHECKOUT_URL gets the text
                        // "null" because toString on null returns "null". A reservation cart is
                        // kept under its own keys, so it leaves the main cart's checkout as it is.
                        if (!isFromReservation) {
                            DataStore.save("CHECKOUT_ID", cart?.id ?: "")

                            DataStore.save("CHECKOUT_URL", cart?.checkoutUrl.toString())

                            // toString here also yields "null" for a missing cart, unlike the empty
                            // string saved in DataStore.
                            AppConfig.getCurrentOrder().checkoutID = cart?.id.toString()
                            // Both order URLs hold the cart's checkoutUrl, or an empty string when it
                            // is missing.
                            AppConfig.getCurrentOrder().shopifyCheckoutURL = cart?.checkoutUrl ?: ""
                            AppConfig.getCurrentOrder().shopifyWebCheckoutURL = cart?.checkoutUrl ?: ""
                        }

                        callback.onSuccess(cart)
                    } else {
                        callback.onError(userErrors[0].message)
                    }
                } else {
                    try {
                        errorLogger.logError(Throwable(result.response.errors.toString()), true)

                        if (result.response.errors.isNotEmpty()) {
                            // Timeout and rate-limit messages both become "Connection lost". A
                            // completed checkout is matched by substring, anything else becomes
                            // "generic". An empty errors list reports nothing.
                            when (val errorMessage = result.response.errors[0].message()) {
                                "Timeout" -> {
                                    callback.onError("Connection lost")
                                }
                                "Too many requests. Please try again in a few seconds" -> {
                                    callback.onError("Connection lost")
                                }
                                else -> {
                                    if (errorMessage.contains("Checkout is already completed")) {
                                        callback.onError("Checkout is already completed")
                                    } else {
                                        callback.onError("generic")
                                    }
                                }
                            }
                        }
                    } catch (e : Exception) {
                        errorLogger.logError(Throwable(e.toString()), true)
                    }
                }
            }

            is GraphCallResult.Failure -> try {
                callback.onError(result.error.toString())
            } catch (e: Exception) {
                errorLogger.logException(e, true)
            }
        }
    }
}
