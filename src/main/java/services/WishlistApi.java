/*
 * Passes wishlist adds and removes on to the Growave wishlist service. When that service runs its
 * completion block, the product id is handed back to the caller's onSuccess.
 */
package services;

import app.product.ApiCallback;
import integrations.GrowaveWishlistService;
import kotlin.Unit;

/** The Growave wishlist of the signed-in customer. */
public class WishlistApi {
    public static void addToWishlist(String productId, String variantId, ApiCallback<String> callback) {
        // The service's block is a Kotlin function returning Unit, so the Java lambda must return
        // Unit.INSTANCE.
        GrowaveWishlistService.INSTANCE.addToWishlist(productId, variantId, () -> {
            callback.onSuccess(productId);
            return Unit.INSTANCE;
        });
    }

    public static void removeFromWishlist(String productId, String variantId, ApiCallback<String> callback) {
        GrowaveWishlistService.INSTANCE.removeFromWishlist(productId, variantId, () -> {
            callback.onSuccess(productId);
            return Unit.INSTANCE;
        });
    }
}
