package app.repository

import app.request.AddProductRequestBody
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody

/** The customer's wishlist on the back end. */
class WishlistRepository(private val api: BackendApi) {

    /** Adds the request's products to the wishlist of the customer it names. */
    fun addProductToWishlist(request: AddProductRequestBody): ApiCall<ResponseBody?> =
        ApiCall { api.addToWishlist(request.appid.orEmpty(), request) }

    /** Takes a product off the wishlist of the customer with this e-mail. */
    fun removeProductFromWishlist(appId: String, email: String, productId: String): ApiCall<ResponseBody?> =
        ApiCall { api.removeFromWishlist(appId, productId, email) }
}
