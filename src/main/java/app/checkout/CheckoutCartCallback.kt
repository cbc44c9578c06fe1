/*
 * Handles the result of a cart query by deciding whether the fetched cart already matches the
 * local product list and can be handed back as it is, or whether its lines must be cleared first.
 * A matching cart goes straight to callback.onSuccess. Otherwise the cart's line ids go to
 * CheckoutManager.removeCartLinesFrom, with a ListCartCallback that carries the same flag, items,
 * checkout id and callback forward. GraphQL errors are logged and turned into short error texts,
 * and transport failures pass the error's string to onError.
 */
package app.checkout

import app.product.ApiCallback
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.model.Product
import com.qualaro.robin.kotlin.errorLogger
import com.qualaro.utils.ViewUtils

class CheckoutCartCallback(
    private val callback: ApiCallback<Storefront.Cart>,
    private val items: List<Product>,
    private val checkoutId: String,
    private val flag: Boolean
) : (GraphCallResult<Storefront.QueryRoot>) -> Unit {

    override fun invoke(result: GraphCallResult<Storefront.QueryRoot>) = onResult(result)

    fun onResult(result: GraphCallResult<Storefront.QueryRoot>) {
        when (result) {
            is GraphCallResult.Success -> try {
                val response = result.response

                if (!response.hasErrors) {

                    val cart = response.data?.cart
                    // A missing cart ends the call here, so everything below can rely on a
                    // non-null cart.
                    if (cart == null) {
                        callback.onError("Cart not found or error occurred")
                        return
                    }


                    // If the cart has no lines or edges, this is null, and the size check in
                    // allEqual then fails because a list size never equals null.
                    val lineItems = cart.lines?.edges?.map { it.node }

                    // The cart is reused only if every item has a line with the same variant id and quantity
                    val allEqual = cart.checkoutUrl != null && items.size == lineItems?.size && items.all { item ->
                        "gid://shopify/ProductVariant/${ViewUtils.toVariantId(item.optionString)}".let { x ->
                            (!lineItems.isNullOrEmpty()) && lineItems.any {
                                (it.merchandise as? Storefront.ProductVariant)?.id?.toString() == x && it.quantity == item.quantity
                            }
                        }
                    }
                    // For example, two local items against a cart holding three lines fails the
                    // size check, so the cart's lines are removed even if both items match.
                    if (allEqual) callback.onSuccess(
                        cart
                    )
                    else {
                        // Only lines whose merchandise is a ProductVariant with an id are
                        // collected, and each one contributes its cart line id, not its variant
                        // id.
                        val lineItemsIDs =
                            lineItems?.filter { (it.merchandise as? Storefront.ProductVariant)?.id != null }
                                ?.mapNotNull { it.id }
                        if (lineItemsIDs != null) CheckoutManager.removeCartLinesFrom(
                            lineItemsIDs,
                            checkoutId,
                            ListCartCallback(flag, items, checkoutId, callback),
                            flag
                        )


                    }
                } else {
                    try {
                        // The whole error list is logged before only its first entry is used to
                        // pick the message.
                        errorLogger.logError(Throwable(response.errors.toString()), true)


                        if (response.errors.isNotEmpty()) {
                            // A timeout and a rate-limit message both become "Connection lost".
                            // Any other message containing "Checkout is already completed" is
                            // passed on as that text, and everything else becomes "generic".
                            when (val errorMessage =
                                response.errors[0].message()
                            ) {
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
                    } catch (e: Exception) {
                        // An exception thrown while mapping the errors is only logged and does not
                        // reach the callback.
                        errorLogger.logError(Throwable(e.toString()), true)
                    }
                    return
                }
            } catch (e: Exception) {
                // A message-less exception reaches onError as the text "null", because toString is
                // called on the nullable message.
                callback.onError(e.message.toString())
                errorLogger.logException(e, true)
            }

            is GraphCallResult.Failure -> try {
                callback.onError(result.error.toString())
            } catch (e: Exception) {
                errorLogger.logException(e, true)
            }
        }
    }
}
