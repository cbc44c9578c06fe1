/*
 * Wraps the generated data binding of the product card layout so callers reach its views under
 * another set of names. Only inflate creates one, inflating the generated binding and holding it.
 * Each property reads the matching view from that binding on every access, and setProduct and
 * invalidateAll pass straight through to it.
 */
package app.qualaro.productgrid

import android.view.LayoutInflater
import android.view.ViewGroup
import com.qualaro.model.Product

/** The views of a product card (layout product_item) under the names the collection list binds. */
class ProductItemBinding private constructor(private val card: databinding.ProductItemBinding) {
    val root get() = card.root
    val clProductGrid get() = card.clProductContainer
    val imagePager get() = card.rvProductImages
    val ivOverlayImage get() = card.ivOverlayImage
    val outOfStockLayout get() = card.outOfStockLayout
    val outOfStockImage get() = card.outOfStockImage
    val tvOutOfStock get() = card.tvOutOfStock
    val lLRatingView get() = card.ratingLayout
    val tvRating get() = card.tvStarRating
    val tvReviewCount get() = card.tvReviewCount
    val wishlistLayoutCenter get() = card.wishlistLayoutCenter
    val wishButtonCenter get() = card.wishButtonCenter
    val SecondaryWishlistLayout get() = card.SecondaryWishlistLayout
    val secondaryWishListButtonCenter get() = card.secondaryWishListButtonCenter
    val plusMinusContainer get() = card.plusMinusContainer
    val rlPlusMinusLayout get() = card.rlPlusMinusLayout
    /**
     * Some names differ from the layout's ids: cvAddButton is plusMinusCard, tvAddLabel is
     * addButtonLayout and llAddButton is addButton, so check both sides before renaming either.
     */
    val cvAddButton get() = card.plusMinusCard
    val tvAddLabel get() = card.addButtonLayout
    val llAddButton get() = card.addButton
    val progressBar get() = card.progressBar
    val llPlusMinusQuantity get() = card.quantityCounterLayout
    val ivMinus get() = card.ivMinus
    val ivPlus get() = card.ivPlus
    val customAddToCartButton get() = card.customAddToCartButton
    val productGridVariantChooser get() = card.gridVariantChooser
    val llProductDetails get() = card.productInfoLayout
    val tvVendor get() = card.tvVendor
    val tvProductName get() = card.tvProductName
    val tvSubtitle get() = card.tvSubtitle
    val tvOptionTitle get() = card.tvOptionTitle
    val tvMetaField get() = card.tvMetafield
    val llPriceLayout get() = card.llPrice
    val tvSellingPrice get() = card.tvSellingPrice
    val tvRetailPrice get() = card.tvRetailPrice
    val tvDiscountPercentage get() = card.tvDiscountPercentage
    val tvAlternateDiscount get() = card.tvAlternateDiscount
    val tvSecondaryRetailPrice get() = card.tvSecondaryRetailPrice
    val clMembership get() = card.clMembership
    val ivMembership get() = card.ivMembership
    val tvMembershipPrice get() = card.tvMembershipPrice
    val contactForPriceWidget get() = card.contactForPriceWidget
    val llAddToCart get() = card.addToCartLayout
    val llQuantitySelector get() = card.quantityLayout
    val ivDecrease get() = card.ivDecreaseQuantity
    val tvQuantity get() = card.tvQuantity
    val ivIncrease get() = card.ivIncreaseQuantity
    val btnAddToCart get() = card.btnAddToCart
    val tvSecondaryDiscount get() = card.tvSecondaryDiscount

    fun setProduct(product: Product?) {
        // Hands the product to the layout's binding variable, whose expressions take it up on the
        // binding's next pass; null is passed on as it is.
        card.product = product
    }

    /**
     * Marks every binding expression dirty so all are evaluated again, as needed when the bound
     * product changed in place without a new setProduct call.
     */
    fun invalidateAll() = card.invalidateAll()

    companion object {
        // With a RecyclerView as parent, attachToParent must be false, since the list attaches its
        // item views itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ProductItemBinding(databinding.ProductItemBinding.inflate(inflater, parent, attachToParent))
    }
}
