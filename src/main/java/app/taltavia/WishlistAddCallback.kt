package app.taltavia

import cart.CartDbHelper
import cart.CartRepository
import com.qualaro.model.Product
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.ViewUtils
import resources.StringRes
import translations.WishlistStrings

/** Once the customer's wishlist on the back end has the product: keeps it in the local wishlist too and says so. */
class WishlistAddCallback(
    private val product: Product,
    private val helper: CartDbHelper?,
    private val adapter: TaltaViaAdapter
) : () -> Unit {
    override fun invoke() {
        val context = adapter.context
        CartRepository.addToWishlist(product, helper, context)
        ViewUtils.showMessage(context, LanguageUtils.fetchTranslation(WishlistStrings.addedText(),
            context?.resources?.getString(StringRes.item_added_wishlist)))
    }
}
