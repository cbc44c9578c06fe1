/*
 * Handles the result of the cart discount-codes update mutation. A clean response writes the cart
 * id and checkout URL into the current order from AppConfig and into DataStore under CHECKOUT_ID
 * and CHECKOUT_URL, then returns that order through onSuccess. GraphQL errors are logged and
 * mapped to short texts. Transport failures go to CheckoutManager.handleGraphError with the cart
 * event category and the label "createWebCheckout".
 */
package app.checkout

import app.analytics.EventCategory
import app.product.ApiCallback
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.model.AppConfig
import com.qualaro.model.Order
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.errorLogger

class DiscountCodeCallback (
    private val callback: ApiCallback<Order>
) : (GraphCallResult<Storefront.Mutation>) -> Unit {

    override fun invoke(result: GraphCallResult<Storefront.Mutation>) = onResult(result)

    fun onResult(result: GraphCallResult<Storefront.Mutation>) {
        when (result) {
            is GraphCallResult.Success -> {

                if (!result.response.hasErrors) {

                    val cart= result.response.data?.cartDiscountCodesUpdate?.cart
                    // A code the store rejects, or one the cart can't use, is reported as not
                    // applied, and the order is left as it was.
                    val userErrors = result.response.data?.cartDiscountCodesUpdate?.userErrors
                    // The test is applicable != true, so both false and null count as rejected.
                    // With codes A (applicable) and B (null), B is the one picked.
                    val rejectedCode = cart?.discountCodes?.firstOrNull { it.applicable != true }
                    // User errors are checked first, so when both occur, the store's own message
                    // wins over the not-applicable text.
                    if (!userErrors.isNullOrEmpty()) {
                        callback.onError(userErrors[0].message)
                        return
                    }
                    if (rejectedCode != null) {
                        callback.onError("Discount code ${rejectedCode.code} is not applicable")
                        return
                    }

                    // The order is updated before DataStore, and onSuccess returns that same
                    // shared order object. A null checkoutUrl leaves shopifyCheckoutURL null,
                    // while shopifyWebCheckoutURL falls back to an empty string.
                    AppConfig.getCurrentOrder().checkoutID = cart?.id.toString()
                    AppConfig.getCurrentOrder().shopifyCheckoutURL = cart?.checkoutUrl
                    AppConfig.getCurrentOrder().shopifyWebCheckoutURL = cart?.checkoutUrl?:""
                    // Calling toString on a null id or URL stores the literal text "null" under
                    // these keys.
                    DataStore.save("CHECKOUT_ID",cart?.id.toString())
                    DataStore.save("CHECKOUT_URL",cart?.checkoutUrl.toString())
                    callback.onSuccess(AppConfig.getCurrentOrder())
                } else {
                    errorLogger.logError(Throwable(result.response.errors.toString()), true)

                    if (result.response.errors.isNotEmpty()) {
                        // Only the first error's exact message is matched. Unlike the cart
                        // callbacks, there is no check here for a completed checkout.
                        when (result.response.errors[0].message()) {
                            "Timeout" -> {
                                callback.onError("Connection lost")
                            }
                            "Too many requests. Please try again in a few seconds" -> {
                                callback.onError("Connection lost")
                            }
                            else -> {
                                callback.onError("generic")
                            }
                        }
                    }

                    return
                }
            }

            is GraphCallResult.Failure -> {
                CheckoutManager.handleGraphError(
                    result.error,
                    callback,
                    EventCategory.CART.categoryName(),
                    "createWebCheckout"
                )
            }
        }
    }
}
