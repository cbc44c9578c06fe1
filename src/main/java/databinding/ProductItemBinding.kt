/*
 * Inflates the product_item layout, whose root must be a ConstraintLayout, and looks up each of
 * the card's views once, in the constructor, so adapters reach them as properties instead of
 * searching the tree on every bind. The binding also carries the Product the card shows, set and
 * read by its users. invalidateAll does nothing, so changing product changes no view by itself:
 * whoever sets it must fill the views too.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.qualaro.image.QualaroImageView
import com.qualaro.model.Product
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.customWidget.contactforprice.ContactForPriceWidget
import com.qualaro.widget.gridview.GridVariantChooser
import com.qualaro.widget.other.FontTextView

/** The views of a product card (layout product_item) and the product it shows. */
class ProductItemBinding private constructor(val root: ConstraintLayout) {
    /**
     * The root itself under a second name, so code that treats the container as an ordinary child
     * finds the same ConstraintLayout.
     */
    val clProductContainer: ConstraintLayout = root
    /**
     * Each lookup result is cast to the property's declared type, so a view of another class in
     * the layout throws ClassCastException here. A missing id fails the non-null property, so the
     * binding cannot be built from a layout lacking any of these views.
     */
    val rvProductImages: RecyclerView = root.findViewById(R.id.rvProductImages)
    val ivOverlayImage: ImageView = root.findViewById(R.id.ivOverlayImage)
    val outOfStockLayout: View = root.findViewById(R.id.outOfStockLayout)
    val outOfStockImage: QualaroImageView = root.findViewById(R.id.outOfStockImage)
    val tvOutOfStock: TextView = root.findViewById(R.id.tvOutOfStock)
    val ratingLayout: LinearLayout = root.findViewById(R.id.ratingLayout)
    val tvStarRating: TextView = root.findViewById(R.id.tvStarRating)
    val tvReviewCount: TextView = root.findViewById(R.id.tvReviewCount)
    /**
     * Two wishlist buttons, each with its own layout, are looked up; which one shows is decided by
     * the code that binds the card.
     */
    val wishlistLayoutCenter: View = root.findViewById(R.id.wishlistLayoutCenter)
    val wishButtonCenter: ImageView = root.findViewById(R.id.wishButtonCenter)
    val SecondaryWishlistLayout: View = root.findViewById(R.id.SecondaryWishlistLayout)
    val secondaryWishListButtonCenter: ImageView = root.findViewById(R.id.secondaryWishListButtonCenter)
    /**
     * Views of the card's add-to-cart and quantity controls, including a progress bar; showing and
     * hiding them is left to the adapters.
     */
    val plusMinusContainer: View = root.findViewById(R.id.plusMinusContainer)
    val rlPlusMinusLayout: RelativeLayout = root.findViewById(R.id.rlPlusMinusLayout)
    val plusMinusCard: CardView = root.findViewById(R.id.plusMinusCard)
    val addButtonLayout: View = root.findViewById(R.id.addButtonLayout)
    val addButton: View = root.findViewById(R.id.addButton)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val quantityCounterLayout: View = root.findViewById(R.id.quantityCounterLayout)
    val ivMinus: ImageView = root.findViewById(R.id.ivMinus)
    val ivPlus: ImageView = root.findViewById(R.id.ivPlus)
    val customAddToCartButton: View = root.findViewById(R.id.customAddToCartButton)
    val gridVariantChooser: GridVariantChooser = root.findViewById(R.id.gridVariantChooser)
    val productInfoLayout: LinearLayout = root.findViewById(R.id.productInfoLayout)
    val tvVendor: FontTextView = root.findViewById(R.id.tvVendor)
    val tvProductName: FontTextView = root.findViewById(R.id.tvProductName)
    val tvSubtitle: FontTextView = root.findViewById(R.id.tvSubtitle)
    val tvOptionTitle: FontTextView = root.findViewById(R.id.tvOptionTitle)
    val tvMetafield: FontTextView = root.findViewById(R.id.tvMetafield)
    /**
     * Price views, from selling and retail price to the membership price and a contact-for-price
     * widget, all filled by the binding code.
     */
    val llPrice: LinearLayout = root.findViewById(R.id.llPrice)
    val tvSellingPrice: FontTextView = root.findViewById(R.id.tvSellingPrice)
    val tvRetailPrice: FontTextView = root.findViewById(R.id.tvRetailPrice)
    val tvDiscountPercentage: FontTextView = root.findViewById(R.id.tvDiscountPercentage)
    val tvAlternateDiscount: FontTextView = root.findViewById(R.id.tvAlternateDiscount)
    val tvSecondaryRetailPrice: FontTextView = root.findViewById(R.id.tvSecondaryRetailPrice)
    val clMembership: ConstraintLayout = root.findViewById(R.id.clMembership)
    val ivMembership: QualaroImageView = root.findViewById(R.id.ivMembership)
    val tvMembershipPrice: FontTextView = root.findViewById(R.id.tvMembershipPrice)
    val contactForPriceWidget: ContactForPriceWidget = root.findViewById(R.id.contactForPriceWidget)
    val addToCartLayout: View = root.findViewById(R.id.addToCartLayout)
    /**
     * A second set of quantity and add-to-cart views, separate from the plus/minus controls above.
     */
    val quantityLayout: LinearLayout = root.findViewById(R.id.quantityLayout)
    val ivDecreaseQuantity: ImageView = root.findViewById(R.id.ivDecreaseQuantity)
    val tvQuantity: TextView = root.findViewById(R.id.tvQuantity)
    val ivIncreaseQuantity: ImageView = root.findViewById(R.id.ivIncreaseQuantity)
    val btnAddToCart: Button = root.findViewById(R.id.btnAddToCart)
    val tvSecondaryDiscount: FontTextView = root.findViewById(R.id.tvSecondaryDiscount)

    /** The product the card shows. */
    var product: Product? = null

    /**
     * Re-applies the layout's bindings. The card's layout binds no view to the product: the
     * adapters fill every view themselves, so there is nothing to re-apply.
     */
    fun invalidateAll() {}

    companion object {
        /**
         * Inflates with attachToRoot false, so the returned view is the layout's own root and the
         * ConstraintLayout cast holds. Inflating with true would return parent instead, and the
         * cast would fail. parent still supplies the layout params. The view is then added to
         * parent by hand only when attachToParent is true and parent is non-null. With a null
         * parent it stays detached whatever the flag.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ProductItemBinding =
            ProductItemBinding((inflater.inflate(R.layout.product_item, parent, false) as ConstraintLayout).also { if (attachToParent) parent?.addView(it) })
    }
}
