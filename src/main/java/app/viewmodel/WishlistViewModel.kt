/*
 * Adds a product to the wishlist through WishlistRepository when a network is available, folding
 * the outcome into a success callback that takes a nullable ResponseBody, or into an error
 * callback.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.WishlistRepository
import app.request.AddProductRequestBody
import com.qualaro.robin.kotlin.MyApplicationKt
import okhttp3.ResponseBody

class WishlistViewModel(private val repository: WishlistRepository) : ViewModel() {

    fun addProductToWishlist(
        addProductRequestBody: AddProductRequestBody,
        onAddProductInWishlistSuccess: (ResponseBody?) -> Unit,
        onErrorReturn: (Throwable?) -> Unit
    ) {

        if (MyApplicationKt.isNetworkAvailable()) {
            repository.addProductToWishlist(addProductRequestBody)
                .fold({ onErrorReturn(it) },
                    { onAddProductInWishlistSuccess(it) })
        } else {
            // When offline, no request is made and the error callback gets the "NO INTERNET
            // CONNECTION" Throwable.
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

}
