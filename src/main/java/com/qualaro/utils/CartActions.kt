/*
 * Sends cart, wishlist and push-click events to AppLogger as JSON objects keyed by "eventName".
 * Many public names route to a few methods. Product events go through trackProduct with the
 * product id and quantity, and cart-size changes go through notifyCartChanged. pushClicks counts
 * clicks until initialize resets it, and saveUserSession stores the user id in DataStore.
 */
package com.qualaro.utils

import android.app.Activity
import android.content.Context
import app.helpers.AppLogger
import cart.CartRepository
import com.qualaro.model.Product
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.MyApplicationKt
import org.json.JSONObject

/** Cart-related tracking for the session. */
object CartActions {
    /**
     * Only initialize and trackPushClick touch this count; it lives as long as the object.
     */
    private var pushClicks = 0

    fun initialize() {
        pushClicks = 0
    }

    fun trackPushClick(notificationId: String) {
        pushClicks++
        AppLogger.trackEvent(MyApplicationKt.getApplication(),
            JSONObject().put("eventName", "PUSH_NOTIFICATION_CLICKED").put("notification_id", notificationId))
    }

    // The product lists' cart and wishlist events.
    @JvmStatic
    fun trackCartUpdate(product: Product) = trackProduct("CART_UPDATED", product)

    @JvmStatic
    fun trackRemoveFromCart(product: Product) = trackProduct("REMOVED_FROM_CART", product)

    @JvmStatic
    fun trackAddToWishlist(product: Product, context: Context?) = trackProduct("ADDED_TO_WISHLIST", product)

    @JvmStatic
    fun trackRemoveFromWishlist(product: Product, context: Context?) = trackProduct("REMOVED_FROM_WISHLIST", product)

    /** Reports the cart's new size after a product list changed it. */
    @JvmStatic
    fun notifyCartChanged(context: Context?) {
        // With no sdkHandler on the application, no event is sent.
        val helper = MyApplicationKt.getApplication().sdkHandler ?: return
        // The count sums quantities, not lines: a line of 2 and a line of 1 give 3, and a null
        // quantity counts as 0.
        AppLogger.trackEvent(MyApplicationKt.getApplication(), JSONObject().put("eventName", "CART_CHANGED")
            .put("cart_count", CartRepository.getProducts(helper).sumOf { it.quantity ?: 0 }))
    }

    // The same events under the names the home product grid and the collection list call.
    fun onCartItemRemoved(product: Product) = trackRemoveFromCart(product)

    fun onCartItemChanged(product: Product) = trackCartUpdate(product)

    fun refreshCartBadge(context: Context?) = notifyCartChanged(context)

    fun syncCart(context: Context?) = notifyCartChanged(context)

    fun onWishlistAdded(product: Product, context: Context?) = trackAddToWishlist(product, context)

    fun onWishlistRemoved(product: Product, context: Context?) = trackRemoveFromWishlist(product, context)

    private fun trackProduct(eventName: String, product: Product) {
        // A product without a quantity reports 0.
        AppLogger.trackEvent(MyApplicationKt.getApplication(), JSONObject().put("eventName", eventName)
            .put("product_id", product.productID).put("quantity", product.quantity ?: 0))
    }

    /** The cart belongs to the signed-in customer from now. */
    fun saveUserSession(user: UserSession?, activity: Activity?) {
        // A null user passes a null id under "USER ID"; the activity is not used.
        DataStore.put("USER ID", user?.id)
    }

    // The product page's names for the same events.
    @JvmStatic
    fun logAddToWishlist(product: Product, context: Context?) = trackAddToWishlist(product, context)

    @JvmStatic
    fun logRemoveFromWishlist(product: Product, context: Context?) = trackRemoveFromWishlist(product, context)

    @JvmStatic
    fun onCartChanged(product: Product) = trackCartUpdate(product)
}
