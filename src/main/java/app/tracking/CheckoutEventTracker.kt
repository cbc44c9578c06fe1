/*
 * Both public methods funnel into track, which builds one JSON record per call and logs it under
 * the cart category as an INFO business metric. Each record holds source, status and an item
 * count. checkout_id and total are added only on a successful call, and error on a failure or on a
 * success that carries GraphQL errors.
 */
package app.tracking

import app.enums.CheckoutSource
import app.enums.CheckoutStatus
import app.helpers.AppLogger
import com.qualaro.model.Order
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import logging.EventCategory
import logging.LogLevel
import metrics.TrackerType
import org.json.JSONObject

/**
 * Records the store's checkout events: the cart made or changed for an order, where the checkout
 * started and how far it got, and the error when the call failed.
 */
class CheckoutEventTracker {
    fun trackCheckoutCreated(result: GraphCallResult<out Storefront.Mutation>, order: Order, source: CheckoutSource, status: CheckoutStatus) {
        track("checkout_created", result, order, source, status)
    }

    fun trackCheckoutUpdated(result: GraphCallResult<out Storefront.Mutation>, order: Order, source: CheckoutSource, status: CheckoutStatus) {
        track("checkout_updated", result, order, source, status)
    }

    private fun track(name: String, result: GraphCallResult<out Storefront.Mutation>, order: Order, source: CheckoutSource, status: CheckoutStatus) {
        val data = JSONObject()
        data.put("source", source.value)
        data.put("status", status.value)
        // Blynk checkouts count the reserved items and all others the ordinary ones; a null list
        // counts as 0.
        val items = if (source == CheckoutSource.BLYNK) order.reservedOrderedItems else order.orderedItems
        data.put("items", items?.size ?: 0)
        when (result) {
            is GraphCallResult.Success -> {
                val mutation = result.response.data
                // Takes the cart from whichever of the four cart mutations answered; if none did,
                // checkout_id and total are both empty strings.
                val cart = mutation?.cartCreate?.cart ?: mutation?.cartLinesAdd?.cart
                    ?: mutation?.cartLinesRemove?.cart ?: mutation?.cartDiscountCodesUpdate?.cart
                data.put("checkout_id", cart?.id?.toString() ?: "")
                data.put("total", cart?.cost?.totalAmount?.amount ?: "")
                // Only the first GraphQL error's message is kept, even when the response also
                // holds a cart.
                if (result.response.hasErrors) data.put("error", result.response.errors[0].message())
            }
            is GraphCallResult.Failure -> data.put("error", result.error.message)
        }
        AppLogger.logEvent(EventCategory.CART.label(), name, data, LogLevel.INFO, TrackerType.BUSINESS_METRICS)
    }
}
