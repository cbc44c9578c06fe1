package app.taltavia

import android.widget.ImageView
import cart.CartDbHelper
import cart.CartRepository
import com.qualaro.model.Product
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.ViewUtils
import resources.DrawableRes
import resources.StringRes
import translations.WishlistStrings

/** Once the product is off the customer's wishlist on the back end: takes it off the local one and redraws the heart. */
class WishlistRemoveCallback(
    private val adapter: TaltaViaAdapter,
    private val product: Product,
    private val holder: TaltaViaAdapter.ProductViewHolder,
    private val wishButton: ImageView,
    private val helper: CartDbHelper?
) : () -> Unit {
    override fun invoke() {
        val context = adapter.context
        CartRepository.removeFromWishlist(product, helper, context)
        product.isFavorite = false
        wishButton.setImageResource(DrawableRes.ic_baseline_favorite_border_36)
        ViewUtils.showMessage(context, LanguageUtils.fetchTranslation(WishlistStrings.removedText(),
            context?.resources?.getString(StringRes.item_removed_wishlist)))
    }
}
