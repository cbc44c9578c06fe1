/*
 * Changes the signed-in customer's wishlist on the back end. Each call builds a WishlistRepository
 * over ApiServices.create and sends one product. A failure goes to captureThrowable, and onSuccess
 * runs only when the call succeeds.
 */
package integrations

import app.repository.WishlistRepository
import app.request.AddProductRequestBody
import app.request.WishlistProduct
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import network.ApiServices
import network.BackendApi

/** The signed-in customer's wishlist kept on the back end; onSuccess runs on the main thread once it has changed. */
object GrowaveWishlistService {
    private fun repository() = WishlistRepository(ApiServices.create(BackendApi::class.java))

    @JvmStatic
    fun addToWishlist(productId: String, variantId: String?, onSuccess: () -> Unit) {
        val request = AddProductRequestBody()
        request.appid = AppConstants.APP_ID
        request.email = UserSession.getCurrentUser()?.email
        // Each request carries one product, with the app id and the customer's email, which is
        // null when nobody is signed in.
        request.products.add(WishlistProduct().also { it.productId = productId; it.variantId = variantId })
        repository().addProductToWishlist(request).subscribe({ MyApplicationKt.captureThrowable(it, false) }, { onSuccess() })
    }

    @JvmStatic
    fun removeFromWishlist(productId: String, variantId: String?, onSuccess: () -> Unit) {
        // Removal names the product id only; with nobody signed in, the email sent is empty.
        repository().removeProductFromWishlist(AppConstants.APP_ID, UserSession.getCurrentUser()?.email.orEmpty(), productId)
            .subscribe({ MyApplicationKt.captureThrowable(it, false) }, { onSuccess() })
    }
}
