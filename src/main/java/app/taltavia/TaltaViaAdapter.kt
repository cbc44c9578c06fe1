/*
 * Binds a product list into recyclable grid or row cells that show images, name, prices, discount
 * labels, reviews, a wishlist heart and optional cart quantity controls. bindWidget must run
 * first: it stores the context, cart helper and analytics tracker, then applyAddOnConfig turns the
 * widget's JSON add-on settings into the fields every later bind reads. updateProducts swaps the
 * list and lets DiffUtil notify the RecyclerView. onBindViewHolder then calls ProductViewHolder
 * methods in a fixed order, where later steps overwrite visibility or backgrounds set earlier.
 * Cart taps record the product in selectedProductId, so the next rebind shows that cell as
 * pending.
 */
package app.taltavia

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import variants.ProductVariantListener
import database.CartDbHelper
import database.CartRepository
import app.helpers.AppUtils
import app.helpers.ColorValidator
import app.qualaro.productgrid.ProductImageAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.model.UserSession
import com.qualaro.model.WidgetConfig
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.CartActions
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.ViewUtils
import com.qualaro.widget.other.FontTextView
import translations.CartStrings
import translations.Localization
import translations.WishlistStrings
import analytics.EventParams
import tracking.EventCategory
import org.json.JSONObject
import integrations.AnalyticsTracker
import integrations.GrowaveApi
import resources.AnimRes
import resources.ColorRes
import resources.DrawableRes
import resources.StringRes
import databinding.ProductItemBinding
import java.util.Locale

/**
 * Keeps its own list instance: updateProducts copies the caller's elements into it, so later
 * changes to the caller's list are not seen until the next updateProducts call.
 */
class TaltaViaAdapter : RecyclerView.Adapter<TaltaViaAdapter.ProductViewHolder>() {
    private val products: MutableList<Product> = java.util.ArrayList()

    /**
     * Created in bindWidget from the stored context; it stays null until then and is handed to
     * every wishlist lookup made while binding or clicking a cell.
     */
    private var sqliteHelper: CartDbHelper? = null
    /**
     * Holds the productID of the last product whose quantity was changed from a cell.
     * bindPlusMinus compares every bound product with it, so only the cell whose product matches
     * is dimmed and shows a progress bar after a rebind.
     */
    var selectedProductId: String = ""
    private var widget: WidgetConfig? = null
    /**
     * Set only by bindWidget. Holder methods that use context!! or cast it to Activity throw if a
     * cell is bound or clicked before bindWidget has run.
     */
    var context: Context? = null
        private set

    /**
     * Raw colour string from bindWidget; it is parsed only after ColorValidator accepts it, when
     * it becomes the fill of the grid border.
     */
    private var bgColor = ""

    /**
     * Derived from bgColor in bindWidget; it picks white text instead of the normal text colours
     * in setTextColorByBackground and for the struck-through retail price.
     */
    private var darkBackground = false
    private var showDiscount = false
    private var showMrp = true
    /**
     * When on, cells fill the parent width even in half-width mode, and the flag is also passed to
     * each ProductImageAdapter.
     */
    private var paging = false
    /**
     * Line count for the product name; bindProductName treats any value of 1 or less as a single
     * line.
     */
    private var nameLines = 1
    private var verticalPriceDisplay = false
    private var decimalDisabled = false
    private var showPlusMinus = false
    private var showContactForPrice = false
    /**
     * Pixel width used for images and for overlay sizing; computed in bindWidget and stays 0
     * before that.
     */
    private var imageWidth = 0
    /**
     * Must be set before bindWidget and before any view holder is created, because bindWidget
     * derives imageWidth from it, applyAddOnConfig reads it, and onCreateViewHolder sizes each
     * cell from it.
     */
    var halfWidth = false
    private var plusMinusAtTop = true
    private var addToCartEnabled = false
    private var hidePlaceholderColor = true
    /**
     * Forced on for the wishlist screen by applyAddOnConfig; applyGridBorder only draws the border
     * for full-width cells when this is on.
     */
    var borderEnabled = false
    private var showVendor = false
    private var centerContents = false
    private var showSubtitle = false
    private var showOptionTitle = false
    private var showSecondaryDiscount = false
    private var showGridlines = true
    private var removeImagePadding = true
    /**
     * Set from bindWidget's fromWishlistScreen flag. It forces the plus-minus controls and border
     * on, keeps the wishlist heart visible even when the app-wide wishlist flag is off, and turns
     * removal into a callback to itemRemovedListener.
     */
    private var wishlistScreen = false

    private var placeholder: Drawable? = null
    /**
     * Optional stroke colour for the grid border; anything ColorValidator rejects falls back to
     * the light grey resource.
     */
    private var gridlinesColor = ""
    /**
     * Used as given unless the add-on config supplies imageHeight, which is passed through
     * ViewUtils.dpToPx, or the aspect-ratio rule in applyAddOnConfig replaces it.
     */
    private var imageHeight = 200
    private var primaryTextColor: ColorStateList? = null
    private var secondaryTextColor: ColorStateList? = null
    /**
     * Read from aspect_ratio and passed unchanged to each ProductImageAdapter; 0.0 when the key is
     * absent.
     */
    private var aspectRatio = 0.0

    /**
     * lateinit: the row click checks isInitialized, but the add-to-cart path passes it straight to
     * bindQuantityControls, so setOnItemClickListener must be called first whenever add-to-cart is
     * enabled.
     */
    private lateinit var itemListener: ItemClickListener
    /**
     * Invoked with the product and this adapter from the variant chooser, the custom add-to-cart
     * button and, when variants open as a popup, the plus-minus add button.
     */
    private var productClickListener: ((Product, TaltaViaAdapter) -> Unit)? = null

    /**
     * Together with AppConfig.variantsAsPopupEnabled, decides whether each bind reloads the stored
     * option title from the cart database.
     */
    private var selectionEnabled = false
    /**
     * The diff must be calculated before the list is cleared: the callback receives this same
     * products instance, so clearing first would make DiffUtil compare against an empty old list
     * and report every row as inserted.
     */
    fun updateProducts(productList: MutableList<Product>) {
        val diffCallback = ProductDiffCallback(products, productList)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        products.clear()
        products.addAll(productList) // Update the internal list
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Replaces any earlier listener; the listener receives the adapter position captured when the
     * cell was bound.
     */
    fun setOnItemClickListener(itemListener: ItemClickListener) {
        this.itemListener = itemListener
    }

    /**
     * Optional: the wishlist remove path checks isInitialized before calling it, so leaving it
     * unset only skips the notification.
     */
    fun setOnItemRemovedListener(itemRemovedListener: ItemRemovedListener) {
        this.itemRemovedListener = itemRemovedListener
    }

    fun setOnProductClickListener(mListener: (Product, TaltaViaAdapter) -> Unit) {
        productClickListener = mListener
    }

    fun enableVariantSelection(enable: Boolean) {
        selectionEnabled = enable
    }

    /**
     * Width is chosen in three cases. With showDiscountInAllPages on, halfWidth on and paging off,
     * the cell is 175dp. When the cell is full width or paging is on, it matches the parent. The
     * remaining case, half-width without paging and with that flag off, gets 150dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val binding = ProductItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

// Set the width based on the condition for half-width and paging
        val customItemContainerWidth = if (AppConfig.showDiscountInAllPages && halfWidth && !paging) {
            ViewUtils.dpToPx(175.0)
        } else if (!halfWidth || paging) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            // Reached only when halfWidth is on, paging is off and showDiscountInAllPages is off.
            ViewUtils.dpToPx(150.0)
        }

// Match the parent's height for half-width items, otherwise wrap the content
        val customItemContainerHeight = if (halfWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT

// Apply the calculated width and height to the product item layout
        binding.clProductContainer.layoutParams.apply {
            width = customItemContainerWidth
            height = customItemContainerHeight
        }

// Return the ProductViewHolder constructed using the binding
        return ProductViewHolder(binding)
    }

    /**
     * Copies the widget's addOnConfig JSON into the display fields; does nothing when there is no
     * config. Keys that are absent keep the listed defaults, and a few keys are applied only with
     * has(), so the field keeps its earlier value. It runs at the end of bindWidget, after
     * wishlistScreen, halfWidth and imageWidth are known.
     */
    fun applyAddOnConfig() {
        val addOnConfiguration = widget?.addOnConfig
        if (addOnConfiguration != null) {
            try {
                showDiscount = addOnConfiguration.optBoolean("showDiscount", false)

                showMrp = addOnConfiguration.optBoolean("showMrp", true)
                paging = addOnConfiguration.optBoolean("paging", false)
                // nameLineCount is read first and nameLines, when present, overrides it; with
                // neither key the count stays 1.
                nameLines = addOnConfiguration.optInt("nameLineCount", 1)
                nameLines = addOnConfiguration.optInt("nameLines", nameLines)
                gridlinesColor = addOnConfiguration.optString("gridlines_color", AppConstants.EMPTY_STRING)

                // getInt throws for a non-numeric value; the catch below then leaves this and
                // every later setting in this block at its previous value.
                if (addOnConfiguration.has("imageHeight")) {
                    imageHeight = addOnConfiguration.getInt("imageHeight")
                    imageHeight = ViewUtils.dpToPx(imageHeight.toDouble())
                }

                // For full-width cells with a known width, the height follows the app-wide ratio
                // and replaces any configured imageHeight. For example, imageWidth 300 with a
                // ratio of 1.5 gives 450 px.
                if (!halfWidth && imageWidth > 0 && AppConstants.PRODUCT_IMG_ASPECT_RATIO > 0.0f) {
                    imageHeight = (imageWidth * AppConstants.PRODUCT_IMG_ASPECT_RATIO).toInt()
                }

                hidePlaceholderColor = addOnConfiguration.optBoolean("hide_placeholder_color", true)
                verticalPriceDisplay = addOnConfiguration.optBoolean("vertical_price_display", false)
                // The stacked price layout shows the MRP on its own line, so the inline MRP is
                // turned off here; leftAlignedGridView below can turn it back on.
                if (verticalPriceDisplay) {
                    showMrp = false
                }

                // These two write to shared AppConstants fields, not adapter fields, so they
                // change the out-of-stock behaviour for every other screen that reads them too.
                if (addOnConfiguration.has("outOfStockImage")) {
                    AppConstants.OUT_OF_STOCK_IMAGE = addOnConfiguration.getBoolean("outOfStockImage")
                }

                if (addOnConfiguration.has("hideOutOfStock")) {
                    AppConstants.HIDE_OUT_OF_STOCK = addOnConfiguration.getBoolean("hideOutOfStock")
                }

                decimalDisabled = addOnConfiguration.optBoolean("decimal_disabled", false)

                // The wishlist screen ignores the JSON and always shows plus-minus controls and
                // borders.
                if (wishlistScreen) {
                    showPlusMinus = true
                    borderEnabled = true
                } else {
                    showPlusMinus = addOnConfiguration.optBoolean("show_plus_minus", false)
                    borderEnabled = addOnConfiguration.optBoolean("border_enabled", false)
                }

                showVendor = addOnConfiguration.optBoolean("show_vendor", false)
                centerContents = addOnConfiguration.optBoolean("center_contents", false)
                showSubtitle = addOnConfiguration.optBoolean("show_subtitle", false)
                showOptionTitle = addOnConfiguration.optBoolean("show_option_title", false)
                showSecondaryDiscount = addOnConfiguration.optBoolean("show_secondary_discount", false)
                aspectRatio = addOnConfiguration.optDouble("aspect_ratio", 0.0)
                showContactForPrice = addOnConfiguration.optBoolean("show_contact_for_price", false)

                // These come from app-wide AppConfig, not from the widget JSON, and are re-read
                // each time the config is applied.
                plusMinusAtTop = AppConfig.plus_minus_at_top
                addToCartEnabled = AppConfig.addToCartButtonViewEnabled

                // Both flags keep their true defaults unless the key is present.
                if (addOnConfiguration.has("remove_image_padding")) {
                    removeImagePadding = addOnConfiguration.getBoolean("remove_image_padding")
                }

                if (addOnConfiguration.has("show_gridlines")) {
                    showGridlines = addOnConfiguration.getBoolean("show_gridlines")
                }

                // Runs last so the left-aligned grid always wins: centring, both discount labels
                // and the stacked price are off and the MRP is on, whatever the JSON said.
                if (AppConfig.leftAlignedGridView) {
                    centerContents = false
                    showDiscount = false
                    showSecondaryDiscount = false
                    verticalPriceDisplay = false
                    showMrp = true
                }
            } catch (ex: Exception) {
                MyApplicationKt.reportException(ex, false)
                ex.printStackTrace()
            }
        }
    }

    /**
     * Binds one cell. Because views are recycled, each step sets visibility in both directions
     * instead of relying on layout defaults. Later steps can override earlier ones: border after
     * gridlines, add-to-cart after plus-minus, locked price after prices, and the all-pages
     * discount display last.
     */
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = products[position]
        // Loading runs before normalizeOptionTitle, so a stored title such as "Default Title" read
        // from the cart database is blanked in the same pass.
        if (AppConfig.variantsAsPopupEnabled && selectionEnabled) {
            holder.loadSelectedOptionTitle(product)
        }
        holder.normalizeOptionTitle(product)
        holder.bindProductName(product, nameLines)

        // Passes the adapter-wide image size and aspect ratio, so every cell in a list gets the
        // same image box regardless of the product.
        holder.bindImages(product.imageUrl, placeholder, aspectRatio, imageWidth, imageHeight, product)

        holder.bindOverlayImage(product, imageWidth)
        holder.bindVendor(showVendor, product.vendor)
        holder.bindSubtitle(showSubtitle, product.subTitle, secondaryTextColor)
        holder.bindOptionTitle(showOptionTitle, product.optionTitle, primaryTextColor)
        holder.applyTypefaces()
        holder.applyCenterAlignment(centerContents)
        holder.bindWishlistButton(sqliteHelper, product)
        // applyGridlines may paint the container white; applyGridBorder below, for full-width
        // cells with borders on, replaces that background with the border drawable.
        holder.applyGridlines(showGridlines)
        holder.bindMetafield(product.metaField)

        if (!halfWidth) {
            holder.applyGridBorder(context)
        }

        // The variant chooser replaces the product info block only for full-width cells and only
        // when custom product options are off; in every other case it is hidden so a recycled cell
        // does not keep it.
        if (AppConfig.variantsAsButtonsEnabled && !halfWidth && !AppConfig.customProductOptionsEnabled) {
            holder.binding.gridVariantChooser.visibility = View.VISIBLE
            holder.binding.productInfoLayout.visibility = View.GONE
            holder.binding.gridVariantChooser.bindVariants(product, centerContents, nameLines, showVendor)
            holder.binding.gridVariantChooser.setGridVariantChooser(object : ProductVariantListener {
                override fun onVariantSelected(product: Product) {
                    productClickListener?.invoke(product, this@TaltaViaAdapter)
                }

                override fun onChooseOptions() {
                    // Requires the stored context to be an Activity; the cast throws otherwise.
                    ViewUtils.refreshActivity(context, context as Activity)
                }
            })
        } else {
            holder.binding.gridVariantChooser.visibility = View.GONE
        }

        // Shown or hidden purely by AppConfig; a tap hands the product to productClickListener,
        // and nothing happens when no listener is set.
        val holderButton = holder.binding.customAddToCartButton
        holderButton.visibility = if (AppConfig.customAddToCartLayout) View.VISIBLE else View.GONE
        holderButton.setOnClickListener { productClickListener?.invoke(product, this@TaltaViaAdapter) }
        // Reports the position captured at bind time, not the holder's current adapter position.
        holder.itemView.setOnClickListener {
            if (this::itemListener.isInitialized) {
                itemListener.onItemClick(position)
            }
        }

        // Runs before the price and cart controls are bound, so the later bind steps below still
        // set the visibility of the add button and add-to-cart block.
        holder.hideBuyButtonForTag(product, holder)

        // A true result means the contact-for-price widget took the price area, so prices,
        // plus-minus and add-to-cart are all skipped for this product.
        if (!holder.bindContactForPrice(product)) {
            holder.bindPrices(product, showMrp, verticalPriceDisplay, decimalDisabled, showDiscount, showSecondaryDiscount)

            // Plus-minus is hidden only when the app disables it for multi-variant products and
            // this product has isEnablePlusMinusView off; every other product goes through
            // bindPlusMinus.
            if (!(AppConfig.disablePlusMinusForMultipleVariants && !product.isEnablePlusMinusView)) {
                holder.bindPlusMinus(showPlusMinus, context, product, productClickListener, this@TaltaViaAdapter)
            } else {
                holder.binding.rlPlusMinusLayout.visibility = View.GONE
            }

            // The add-to-cart block replaces plus-minus: it forces rlPlusMinusLayout to GONE after
            // bindPlusMinus may have shown it, and requires itemListener to be set.
            if (addToCartEnabled) {
                holder.binding.addToCartLayout.visibility = View.VISIBLE
                holder.binding.btnAddToCart.visibility = View.VISIBLE
                holder.binding.quantityLayout.visibility = View.VISIBLE
                holder.binding.rlPlusMinusLayout.visibility = View.GONE
                holder.bindQuantityControls(product, this@TaltaViaAdapter, position, itemListener)
            } else {
                holder.binding.addToCartLayout.visibility = View.GONE
            }
        }

        // Runs after prices so a locked route hides them even when bindPrices made them visible.
        holder.applyLockedPrice()
        holder.bindReviews(product)

        // Overrides the normal price layout: it hides the secondary labels and lets
        // AppUtils.applyPriceDisplay fill the three main price views. The !! throws if either
        // price is null; bindPrices may already have turned a null retail price into 0f.
        if (AppConfig.showDiscountInAllPages) {
            holder.binding.tvAlternateDiscount.visibility = View.GONE
            holder.binding.tvSecondaryRetailPrice.visibility = View.GONE
            AppUtils.applyPriceDisplay(holder.binding.tvRetailPrice, holder.binding.tvSellingPrice, holder.binding.tvDiscountPercentage, product.retailPrice!!, product.sellingPrice!!)
        }
    }

    /**
     * Receives the adapter position of a tapped cell or a choose-options tap.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Called from the wishlist screen when a product's heart is tapped while it is in the
     * wishlist, so the host can drop the row.
     */
    fun interface ItemRemovedListener {
        fun onItemRemoved(removedProduct: Product?)
    }

    private lateinit var itemRemovedListener: ItemRemovedListener

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * Must run before the first bind. It stores the widget and context, creates the cart helper
     * and tracker, and derives darkBackground, the placeholder and imageWidth, finishing with
     * applyAddOnConfig. fromWishlistScreen is stored before applyAddOnConfig because that method
     * reads it.
     */
    fun bindWidget(widget: WidgetConfig, context: Context, bgColor: String, fromWishlistScreen: Boolean = false) {
        this.widget = widget
        this.context = context
        // A fresh tracker on each call; the plus-minus and quantity handlers need it, and they
        // throw if bindWidget has not run.
        minMaxifyNew = AnalyticsTracker()
        this.sqliteHelper = CartDbHelper(context)
        this.bgColor = bgColor
        this.wishlistScreen = fromWishlistScreen
        darkBackground = AppUtils.isDarkColor(bgColor)
        this.placeholder = ViewUtils.placeholderDrawable(context)
        // Half-width cells take the screen width divided by 3.4 and truncate it; for example, a
        // 1080 px screen gives 317 px. Full-width cells use AppConfig.IMAGE_WIDTH.
        imageWidth = if (halfWidth) (Resources.getSystem().displayMetrics.widthPixels / 3.4).toInt() else AppConfig.IMAGE_WIDTH.toInt()
        applyAddOnConfig()
    }

    /**
     * Initialised only in bindWidget; used for the min/max quantity rules in the quantity
     * handlers.
     */
    private lateinit var minMaxifyNew: AnalyticsTracker

    /**
     * Inner class, so every bind and click handler reads the adapter's current configuration
     * fields, context and selectedProductId directly, not values copied at creation.
     */
    inner class ProductViewHolder(binding: ProductItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val binding: ProductItemBinding

        init {
            this.binding = binding
        }

        /**
         * Shows the percentage off in the given label and tints its background with
         * DISCOUNT_TEXT_COLOR. For retail 200 and selling 150 the discount is 50 and the
         * percentage (50 / 200) × 100 = 25. Callers skip it when retail is 0f. Null prices or an
         * unparsable colour are caught and reported.
         */
        private fun showAlternateDiscount(tvAlternateDiscount: FontTextView, product: Product) {
            try {
                val discount = product.retailPrice!! - product.sellingPrice!!
                val discountPercentage = (discount / product.retailPrice!!) * 100
                val discountText = PriceFormatter.formatDiscount(discountPercentage)
                tvAlternateDiscount.visibility = View.VISIBLE
                tvAlternateDiscount.text = discountText

                // Only these three background types are tinted; any other background keeps its own
                // colour.
                val drawable = tvAlternateDiscount.background
                if (drawable is ShapeDrawable) {
                    drawable.paint.color = Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR)
                } else if (drawable is GradientDrawable) {
                    drawable.setColor(Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR))
                } else if (drawable is ColorDrawable) {
                    drawable.color = Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR)
                }
            } catch (ex: Exception) {
                MyApplicationKt.reportException(ex, false)
                ex.printStackTrace()
            }
        }

        /**
         * Writes product.quantity into the counter. A zero or negative quantity becomes 1 when
         * called for a plus action, so a 0 shows as 1 after adding. A null quantity throws inside
         * the try and leaves the text unchanged.
         */
        private fun updateQuantityText(product: Product, isPlusClicked: Boolean) {
            try {
                if (product.quantity!! > 0) {
                    binding.tvQuantity.text = product.quantity.toString()
                } else {
                    if (isPlusClicked) {
                        product.quantity = 1
                    }
                    binding.tvQuantity.text = product.quantity.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Sets the add-to-cart button's label, tint and enabled state. The click handler in
         * bindQuantityControls chooses its action by comparing this label with the translated
         * strings, so the labels here also decide what a tap does. productQty is the quantity
         * captured when the cell was bound; the counter text is the user's pending quantity.
         */
        private fun updateAddToCartButton(productQty: Int, product: Product) {
            try {
                val fontShapeDrawable = context?.let { ContextCompat.getDrawable(it, DrawableRes.sign_in_button) }
                // Products with options or more than one variant cannot be added from the grid:
                // the button reads "choose options" and the counter is hidden.
                if (product.isHasOptions || (product.variants?.size ?: 0) > 1) {
                    binding.btnAddToCart.text = CartStrings.chooseOptionsText().let {
                        LanguageUtils.fetchTranslation(
                            it, context!!.getString(
                                StringRes.choose_options
                            )
                        )
                    }
                    fontShapeDrawable?.setColorFilter(
                        PorterDuffColorFilter(
                            Color.parseColor(
                                AppConstants.BUY_BUTTON_COLOR
                            ), PorterDuff.Mode.SRC_IN
                        )
                    )
                    binding.btnAddToCart.background = fontShapeDrawable
                    binding.btnAddToCart.alpha = 1f
                    binding.btnAddToCart.isClickable = true
                    binding.btnAddToCart.isEnabled = true
                    binding.quantityLayout.visibility = View.GONE
                } else {
                    binding.quantityLayout.visibility = View.VISIBLE
                    // The !! throws when availableQuantity is null; the outer catch then leaves
                    // the button as it was.
                    if (product.availableQuantity!! > 0) {
                        // Not yet in the cart, or a bound quantity of zero or less, means a plain
                        // add.
                        if (productQty <= 0 || !CartRepository.isInCart(product)) {
                            val addToCartText = CartStrings.addToCartText().let {
                                LanguageUtils.fetchTranslation(
                                    it, context!!.getString(
                                        StringRes.add_to_cart
                                    )
                                )
                            }
                            binding.btnAddToCart.text = addToCartText
                            fontShapeDrawable?.setColorFilter(
                                PorterDuffColorFilter(
                                    Color.parseColor(
                                        AppConstants.BUY_BUTTON_COLOR
                                    ), PorterDuff.Mode.SRC_IN
                                )
                            )
                            binding.btnAddToCart.background = fontShapeDrawable
                            binding.btnAddToCart.alpha = 1f
                            binding.btnAddToCart.isClickable = true
                            binding.btnAddToCart.isEnabled = true
                        } else {
                            // The product is in the cart: the counter text is compared with the
                            // bound quantity. Cart 2 with counter 2 shows a disabled "in cart",
                            // counter 3 shows "update cart", and counter 0 shows "remove".
                            val quantityText = binding.tvQuantity.text.toString()

                            // Local helper that drops leading and trailing characters whose code
                            // is at or below a space. " 3 " becomes "3", while an all-blank string
                            // becomes "", which makes toInt throw and skips the button update
                            // through the outer catch.
                            fun String.trimWhitespace(): String {
                                var startIndex = 0
                                var endIndex = this.length - 1
                                var startFound = false

                                while (startIndex <= endIndex) {
                                    val index = if (startFound) endIndex else startIndex
                                    val match = this[index].code <= ' '.code
                                    if (!startFound) {
                                        if (!match) {
                                            startFound = true
                                        } else {
                                            startIndex++
                                        }
                                    } else {
                                        if (!match) {
                                            break
                                        } else {
                                            endIndex--
                                        }
                                    }
                                }

                                return this.substring(startIndex, endIndex + 1)
                            }

                            // The counter text is the only record of the user's pending quantity
                            // here; product.quantity is not read in this branch.
                            val currentQuantity = quantityText.trimWhitespace().toInt()

                            // Nothing has changed relative to the cart, so the button is greyed
                            // and disabled.
                            if (productQty == currentQuantity) {
                                val inCartText = CartStrings.inCartText().let {
                                    LanguageUtils.fetchTranslation(
                                        it, context!!.getString(
                                            StringRes.in_cart
                                        )
                                    )
                                }
                                binding.btnAddToCart.text = inCartText
                                fontShapeDrawable?.setColorFilter(
                                    PorterDuffColorFilter(
                                        Color.GRAY,
                                        PorterDuff.Mode.SRC_IN
                                    )
                                )
                                binding.btnAddToCart.background = fontShapeDrawable
                                binding.btnAddToCart.alpha = 0.5f
                                binding.btnAddToCart.isClickable = false
                                binding.btnAddToCart.isEnabled = false
                            } else if (currentQuantity == 0) {
                                val removeCartText = CartStrings.removeCartText().let {
                                    LanguageUtils.fetchTranslation(
                                        it, context!!.getString(
                                            StringRes.remove_cart
                                        )
                                    )
                                }
                                binding.btnAddToCart.text = removeCartText
                                fontShapeDrawable?.setColorFilter(
                                    PorterDuffColorFilter(
                                        Color.parseColor(
                                            AppConstants.BUY_BUTTON_COLOR
                                        ), PorterDuff.Mode.SRC_IN
                                    )
                                )
                                binding.btnAddToCart.background = fontShapeDrawable
                                binding.btnAddToCart.alpha = 1f
                                binding.btnAddToCart.isClickable = true
                                binding.btnAddToCart.isEnabled = true
                            } else {
                                val updateCartText = CartStrings.updateCartText().let {
                                    LanguageUtils.fetchTranslation(
                                        it,
                                        context!!.getString(StringRes.upate_cart)
                                    )
                                }
                                binding.btnAddToCart.text = updateCartText
                                fontShapeDrawable?.setColorFilter(
                                    PorterDuffColorFilter(
                                        Color.parseColor(
                                            AppConstants.BUY_BUTTON_COLOR
                                        ), PorterDuff.Mode.SRC_IN
                                    )
                                )
                                binding.btnAddToCart.background = fontShapeDrawable
                                binding.btnAddToCart.alpha = 1f
                                binding.btnAddToCart.isClickable = true
                                binding.btnAddToCart.isEnabled = true
                            }
                        }
                    } else {
                        binding.btnAddToCart.text = CartStrings.outOfStockText().let {
                            LanguageUtils.fetchTranslation(
                                it, context!!.getString(
                                    StringRes.out_of_stock_text
                                )
                            )
                        }
                        fontShapeDrawable?.setColorFilter(PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN))
                        binding.btnAddToCart.background = fontShapeDrawable
                        binding.btnAddToCart.alpha = 0.5f
                        binding.btnAddToCart.isClickable = false
                        binding.btnAddToCart.isEnabled = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Hiding uses INVISIBLE for the price row so the cell keeps its height. The discount
         * labels go INVISIBLE only when the secondary discount is configured, otherwise GONE.
         * Showing touches only the price row and the stacked MRP, leaving the discount labels to
         * bindPrices.
         */
        private fun setPriceLabelsVisible(isVisible: Boolean) {
            if (isVisible) {
                binding.llPrice.visibility = View.VISIBLE
                if (verticalPriceDisplay) {
                    binding.tvSecondaryRetailPrice.visibility = View.VISIBLE
                }
            } else {
                binding.llPrice.visibility = View.INVISIBLE
                if (verticalPriceDisplay) {
                    binding.tvSecondaryRetailPrice.visibility = View.INVISIBLE
                }
                if (showSecondaryDiscount) {
                    binding.tvAlternateDiscount.visibility = View.INVISIBLE
                } else {
                    binding.tvAlternateDiscount.visibility = View.GONE
                }

                if (showSecondaryDiscount) {
                    binding.tvSecondaryDiscount.visibility = View.INVISIBLE
                } else {
                    binding.tvSecondaryDiscount.visibility = View.GONE
                }
            }
        }

        /**
         * A quantity of 0 ends the pending state and swaps the counter for the add button. Exactly
         * 1 shows a delete icon on the minus button, and any other value, including null, shows
         * the normal minus. The tint is applied after the icon is swapped.
         */
        private fun updateQuantityIcons(mContext: Context?, product: Product) {
            if (product.quantity != null && product.quantity == 0) {
                updateQuantityState(false)
                updateQuantityVisibility(product.quantity!!)
            } else if (product.quantity == null || product.quantity != 1) {
                mContext?.let { binding.ivMinus.setImageDrawable(AppCompatResources.getDrawable(it, DrawableRes.ic_remove_circle_outline)) }
                DrawableCompat.setTint(
                    binding.ivMinus.drawable, Color.parseColor(
                        AppConstants.BUY_BUTTON_COLOR
                    )
                )
            } else {
                mContext?.let { binding.ivMinus.setImageDrawable(AppCompatResources.getDrawable(it, DrawableRes.ic_delete)) }
                DrawableCompat.setTint(
                    binding.ivMinus.drawable, Color.parseColor(
                        AppConstants.BUY_BUTTON_COLOR
                    )
                )
            }
        }

        /**
         * Exactly one of the two layouts is visible: the counter for quantities above 0, the add
         * button otherwise.
         */
        private fun updateQuantityVisibility(qty: Int) {
            binding.quantityCounterLayout.visibility = if (qty > 0) View.VISIBLE else View.GONE
            binding.addButtonLayout.visibility = if (qty > 0) View.GONE else View.VISIBLE
        }

        private fun hidePlusMinusViews() {
            binding.addToCartLayout.visibility = View.GONE
            binding.plusMinusContainer.visibility = View.GONE
        }

        /**
         * Swaps the icon only when the exit animation ends, then plays the enter animation, so the
         * change happens while the icon is zoomed out.
         */
        private inner class WishAnimationListener(
            private val v: ImageView,
            private val newImage: Int,
            private val enterAnim: Animation
        ) : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                v.setImageResource(newImage)
                v.startAnimation(enterAnim)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        }

        /**
         * Each half lasts 250 ms, so a heart toggle takes about half a second.
         */
        private fun animateWishIcon(context: Context, v: ImageView, newImage: Int) {
            val exitAnim = AnimationUtils.loadAnimation(context, AnimRes.zoom_out)
            val enterAnim = AnimationUtils.loadAnimation(context, AnimRes.blynk_zoom_in)
            enterAnim.duration = 250
            exitAnim.duration = 250
            exitAnim.setAnimationListener(WishAnimationListener(v, newImage, enterAnim))
            v.startAnimation(exitAnim)
        }

        /**
         * Adds or updates the cart entry first, then marks the product as pending; a rebind of
         * every row is requested only when the action came from the add button.
         */
        private fun onQuantityChanged(product: Product, context: Context?, isPlusMinusTrigger: Boolean) {
            addToCart(context, product)
            selectedProductId = product.productID
            updateQuantityState(true)
            if (isPlusMinusTrigger) {
                notifyDataSetChanged()
            }
        }

        /**
         * True when every option that is not optional has a selected value, so a product with no
         * options always passes. Cart changes are skipped while this is false.
         */
        private fun allOptionsSelected(selectedProduct: Product): Boolean {
            return selectedProduct.options.none { it.selectedOptionValue == null && !it.optional }
        }

        /**
         * Repositions the plus-minus container relative to the image list. The bottom link is
         * cleared first so the previous cell's layout does not leak through recycling.
         */
        private fun updateLayoutConstraints() {
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.clProductContainer)
            constraintSet.clear(binding.plusMinusContainer.id, ConstraintSet.BOTTOM)

            // showPlusMinusAtImageBottom takes precedence over plus_minus_at_top; both are read
            // straight from AppConfig, not from the plusMinusAtTop field.
            when {
                AppConfig.showPlusMinusAtImageBottom -> {
                    constraintSet.clear(binding.productInfoLayout.id, ConstraintSet.TOP)
                    constraintSet.clear(binding.plusMinusContainer.id, ConstraintSet.TOP)
                    constraintSet.connect(binding.plusMinusContainer.id, ConstraintSet.BOTTOM, binding.rvProductImages.id, ConstraintSet.BOTTOM)
                    constraintSet.connect(binding.productInfoLayout.id, ConstraintSet.TOP, binding.plusMinusContainer.id, ConstraintSet.BOTTOM)
                }
                AppConfig.plus_minus_at_top -> {
                    constraintSet.connect(binding.plusMinusContainer.id, ConstraintSet.TOP, binding.rvProductImages.id, ConstraintSet.TOP)
                }
                else -> {
                    constraintSet.connect(binding.plusMinusContainer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                }
            }
            constraintSet.applyTo(binding.clProductContainer)
        }

        /**
         * True shows the pending state: dimmed info, a visible progress bar and a hidden add
         * button; false restores them.
         */
        private fun updateQuantityState(isQuantityTriggered: Boolean) {
            binding.productInfoLayout.alpha = if (isQuantityTriggered) .5f else 1f
            binding.progressBar.visibility = if (isQuantityTriggered) View.VISIBLE else View.GONE
            binding.addButton.visibility = if (!isQuantityTriggered) View.VISIBLE else View.GONE
        }

        /**
         * Requires an Activity context; a null or non-Activity context makes the cast throw.
         */
        private fun refreshScreen(mContext: Context?) {
            ViewUtils.refreshActivity(mContext, mContext as Activity)
        }

        /**
         * Applies a minus step to the cart. A quantity of 0 removes the line item with a
         * manual-removal cause, updates the badge and shows a removal toast. Otherwise it writes
         * the new quantity and shows the quantity toast with {{quantity}} replaced. Nothing
         * happens without a context.
         */
        private fun updateCartQuantity(mContext: Context?, product: Product) {
            mContext?.let {
                if (product.quantity != null && product.quantity == 0) {
                    selectedProductId = product.productID
                    CartRepository.removeItemFromCart(
                        product,
                        EventCategory.HOME.value,
                        JSONObject().put(EventParams.CAUSE_OF_REMOVE.value, "manual")
                    )
                    binding.invalidateAll()
                    CartActions.onCartItemRemoved(product)
                    CartActions.refreshCartBadge(mContext)
                    val message = LanguageUtils.fetchTranslation(
                        CartStrings.productRemovedText(), mContext.getString(
                            StringRes.toast_cart_product_removed
                        )
                    )
                    AppUtils.showToast(mContext, message)
                } else if (product.quantity == null || product.quantity != 0) {
                    selectedProductId = product.productID
                    CartRepository.updateQuantity(product)
                    binding.invalidateAll()
                    val message = LanguageUtils.fetchTranslation(
                        CartStrings.quantityMessageText(), mContext.getString(
                            StringRes.toast_cart_quantity_message
                        )
                    )
                    AppUtils.showToast(mContext, message.replace("{{quantity}}", product.quantity.toString()))
                }
            }
        }

        /**
         * Adds the product or updates its quantity. Any context (present) path always updates the
         * minus icon, refreshes the Activity and notifies CartActions, even when the add or update
         * did not succeed.
         */
        private fun addToCart(mContext: Context?, product: Product) {
            mContext?.let {
                // Already in the cart: a false update result shows the limit toast only when cart
                // limits are enabled and this product is restricted.
                if (CartRepository.isInCart(product)) {
                    val isUpdated = CartRepository.updateQuantity(product)
                    if (!isUpdated) {
                        try {
                            if (AppConfig.restrictCartLimitEnabled && CartRepository.isCartLimitRestricted(product)) {
                                val limitMessage = LanguageUtils.fetchTranslation(
                                    CartStrings.quantityRestrictedText(), mContext.getString(
                                        StringRes.toast_cart_quantity_limit_restricted
                                    )
                                )
                                AppUtils.showToast(mContext, limitMessage)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    } else if (!AppConfig.minMaxifyEnabled) {
                        val message = LanguageUtils.fetchTranslation(
                            CartStrings.quantityMessageText(), mContext.getString(
                                StringRes.toast_cart_quantity_message
                            )
                        )
                        AppUtils.showToast(mContext, message.replace("{{quantity}}", product.quantity.toString()))
                    }
                    binding.invalidateAll()
                } else {
                    // New line item: the success toast, data binding refresh and add-to-cart
                    // metric happen only when the repository reports success.
                    val result = CartRepository.addProductToCart(
                        product,
                        MyApplicationKt.getDatabase().sdkHandler,
                        mContext,
                        "TaltaViaAdapter"
                    )
                    if (result) {
                        val message = LanguageUtils.fetchTranslation(
                            CartStrings.productAddedText(), mContext.getString(
                                StringRes.toast_cart_product_added
                            )
                        )
                        AppUtils.showToast(mContext, message)
                        binding.invalidateAll()
                        EngineeringMetrics.logEvent(EventParams.ADD_TO_CART, EventParams.PAGE, EventCategory.HOME.value)
                    }
                }
                updateQuantityIcons(mContext, product)
                refreshScreen(mContext)
                CartActions.onCartItemChanged(product)
            }
        }

        /**
         * Removal is skipped while required options are unselected; otherwise it deletes the line
         * item, shows a toast, refreshes the Activity and updates the icons.
         */
        private fun removeFromCart(mContext: Context?, product: Product) {
            mContext?.let {
                if (allOptionsSelected(product)) {
                    CartRepository.removeItemFromCart(
                        product,
                        EventCategory.HOME.value,
                        JSONObject().put(EventParams.CAUSE_OF_REMOVE.value, "manual")
                    )
                    binding.invalidateAll()
                    CartActions.onCartItemRemoved(product)
                    CartActions.refreshCartBadge(mContext)
                    val message = LanguageUtils.fetchTranslation(
                        CartStrings.productRemovedText(), mContext.getString(
                            StringRes.toast_cart_product_removed
                        )
                    )
                    AppUtils.showToast(mContext, message)
                    refreshScreen(mContext)
                    updateQuantityIcons(mContext, product)
                }
            }
        }


        /**
         * Sets the counter to at least 1, then runs addToCart with the adapter's context and
         * rebinds every row. It is the path the add-to-cart button takes for "add" and "update"
         * labels.
         */
        private fun removeOneFromCart(product: Product) {
            try {
                if (allOptionsSelected(product)) {
                    updateQuantityText(product, true)
                    addToCart(this@TaltaViaAdapter.context, product)
                    CartActions.onCartItemChanged(product)
                    notifyDataSetChanged()
                }
            } catch (ex: Exception) {
                MyApplicationKt.reportException(ex, false)
                ex.printStackTrace()
            }
        }

        /**
         * Handles plus and minus taps. isPlusMinusTrigger is true only for the add button, false
         * for the small plus and minus icons.
         */
        private fun changeQuantity(
            mContext: Context?, product: Product, isPlus: Boolean,
            taltaViaAdapter: TaltaViaAdapter, isPlusMinusTrigger: Boolean
        ) {
            mContext?.let {
                if (isPlus) {
                    // An add-button tap on a product already in the cart only marks it pending and
                    // rebinds; the quantity is not changed.
                    if (CartRepository.isInCart(product) && isPlusMinusTrigger) {
                        selectedProductId = product.productID
                        updateQuantityState(true)
                        taltaViaAdapter.notifyDataSetChanged()
                    } else if (allOptionsSelected(product)) {
                        if (!AppConfig.minMaxifyEnabled) {
                            if (product.incrementQuantity()) {
                                addToCart(it, product)
                                selectedProductId = product.productID
                                updateQuantityState(true)
                                if (isPlusMinusTrigger) {
                                    taltaViaAdapter.notifyDataSetChanged()
                                }
                            } else {
                                val message = LanguageUtils.fetchTranslation(
                                    CartStrings.quantityLimitText(),
                                    it.getString(StringRes.toast_product_quantity_limit_reached)
                                )
                                AppUtils.showToast(it, message)
                            }
                        } else {
                            minMaxifyNew.applyMinMaxAction(product, "plus", it)
                            ViewUtils.refreshActivity(mContext, mContext as Activity)
                            onQuantityChanged(product, it, isPlusMinusTrigger)
                        }
                    }
                } else {
                    if (allOptionsSelected(product)) {
                        // The tracker handles the minus step when min/max rules are on or when
                        // decrementQuantity returns false; either way the cart is then updated.
                        // The last branch is a plain decrement followed by the cart update.
                        if (AppConfig.minMaxifyEnabled || !product.decrementQuantity()) {
                            minMaxifyNew.applyMinMaxAction(product, "minus", it)
                            updateCartQuantity(it, product)
                            ViewUtils.refreshActivity(mContext, mContext as Activity)
                        } else {
                            updateCartQuantity(it, product)
                        }
                        updateQuantityIcons(it, product)
                    }
                }
            }
        }

        /**
         * Replaces the container background with the grid border drawable, using a 1 px stroke.
         * The resource must be a GradientDrawable or the cast throws. The fill follows bgColor
         * only when widget background colours are enabled and the colour validates.
         */
        fun applyGridBorder(mContext: Context?) {
            if (borderEnabled && mContext != null) {
                val layerDrawable = ContextCompat.getDrawable(mContext, DrawableRes.grid_border_line) as GradientDrawable
                if (ColorValidator.isValidColor(gridlinesColor)) {
                    layerDrawable.setStroke(1, Color.parseColor(gridlinesColor))
                } else {
                    layerDrawable.setStroke(1, ContextCompat.getColor(mContext, ColorRes.light_grey))
                }

                if (AppConfig.changeBackgroundColorOfWidgetsEnabled && ColorValidator.isValidColor(bgColor)) {
                    layerDrawable.setColor(Color.parseColor(bgColor))
                }
                binding.clProductContainer.background = layerDrawable
            }
        }

        /**
         * Replaces the option title with the one stored in the cart database when it is not empty.
         * A null result throws on !! inside the try, so the title stays as it was.
         */
        fun loadSelectedOptionTitle(product: Product) {
            try {
                val optionTitle =
                    CartRepository.getOptionTitle(product.productID, MyApplicationKt.getDatabase().sdkHandler)!!
                if (optionTitle.isNotEmpty()) {
                    product.optionTitle = optionTitle
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Only these four exact spellings are blanked; other casings such as "DEFAULT" are kept.
         * The second check blanks the title that AppConfig names as the default variant.
         */
        fun normalizeOptionTitle(product: Product) {
            if (product.optionTitle == "Default Title" ||
                product.optionTitle == "Default" ||
                product.optionTitle == "default title" ||
                product.optionTitle == "default"
            ) {
                product.optionTitle = AppConstants.EMPTY_STRING
            }

            // Hide title if it matches the configured default variant
            if (AppConfig.hideDefaultVariantEnabled
                && product.optionTitle == AppConfig.default_variant
            ) {
                product.optionTitle = AppConstants.EMPTY_STRING
            }
        }

        /**
         * Sets every text label at once so recycled cells never mix alignments.
         */
        fun applyCenterAlignment(centreContentsFlag: Boolean) {
            binding.tvProductName.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            binding.tvVendor.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            binding.tvSubtitle.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            binding.tvOptionTitle.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            binding.tvDiscountPercentage.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            binding.tvSecondaryRetailPrice.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START

            if (centreContentsFlag) {
                binding.llPrice.gravity = Gravity.CENTER
            } else {
                // Requires llPrice's layout params to be LinearLayout params; the START gravity is
                // copied onto the row's own content gravity.
                val paramsA = binding.llPrice.layoutParams as LinearLayout.LayoutParams
                paramsA.gravity = Gravity.START
                binding.llPrice.gravity = paramsA.gravity
            }
            binding.tvMetafield.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
        }

        /**
         * Resets the base typefaces on every bind before the two AppConfig overrides, so a
         * recycled cell does not keep a previous override.
         */
        fun applyTypefaces() {
            binding.tvProductName.typeface = AppConstants.TYPEFACE_DEFAULT
            binding.tvRetailPrice.typeface = AppConstants.TYPEFACE_DEFAULT
            binding.tvSellingPrice.typeface = AppConstants.TYPEFACE_BOLD
            binding.tvSubtitle.typeface = AppConstants.TYPEFACE_DEFAULT
            if (AppConfig.boldProductNameEnabled) {
                binding.tvProductName.typeface = AppConstants.TYPEFACE_BOLD
            }
            if (AppConfig.boldSellingPriceDisabled) {
                binding.tvSellingPrice.typeface = AppConstants.TYPEFACE_DEFAULT
            }
        }

        /**
         * Returns true and takes over the price area only when the feature is on and the product
         * carries a matching tag. With the feature off, nothing here is touched and false is
         * returned.
         */
        fun bindContactForPrice(product: Product): Boolean {
            if (AppConfig.contactForPriceEnabled && AppUtils.hasMatchingTag(product.tags)) {
                context?.let { binding.contactForPriceWidget.bind(it, product.name, product.productID) }
                setPriceLabelsVisible(false)
                hidePlusMinusViews()
                binding.contactForPriceWidget.visibility = View.VISIBLE
                return true
            }

            if (AppConfig.contactForPriceEnabled) {
                setPriceLabelsVisible(true)
                // INVISIBLE keeps the widget's space when the show_contact_for_price option is on,
                // so untagged cells line up with tagged ones; otherwise it is removed from the
                // layout.
                binding.contactForPriceWidget.visibility = if (showContactForPrice) View.INVISIBLE else View.GONE
            }
            return false
        }

        /**
         * Only the hidden case changes anything: the background turns white, while showing
         * gridlines leaves whatever background is already set.
         */
        fun applyGridlines(showGridlines: Boolean) {
            if (!showGridlines) {
                binding.clProductContainer.setBackgroundColor(Color.WHITE)
            }
        }

        /**
         * Assigns the product to the data binding, then shows the name, or, when names are hidden,
         * the SKU at 12sp; with no SKU the name view is hidden.
         */
        fun bindProductName(product: Product, lineCount: Int) {
            binding.product = product
            val productNameView = binding.tvProductName
            productNameView.visibility = View.VISIBLE

            if (!AppConfig.hideProductName) {
                productNameView.text = product.name
            } else {
                if (product.sku.isNotBlank()) {
                    productNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.spToPx(12f, productNameView.context))
                    productNameView.text = product.sku
                } else {
                    productNameView.visibility = View.GONE
                }
            }

            setTextColorByBackground(binding.tvProductName)
            // Counts of 1 or less, including 0 or negative values from the config, all become a
            // single line.
            if (lineCount > 1) {
                productNameView.setLines(lineCount)
            } else {
                productNameView.setLines(1)
            }
        }

        /**
         * Shown only when the app enables metafields in grids and the product has one; the badge
         * colour is applied only when configured.
         */
        fun bindMetafield(metaField: String) {
            val metafieldTextView = binding.tvMetafield
            if (AppConfig.showMetafieldInGridAndSlider && metaField.isNotEmpty()) {
                metafieldTextView.typeface = AppConstants.TYPEFACE_BOLD
                if (!AppConstants.BADGE_COLOR.isNullOrEmpty()) {
                    metafieldTextView.setTextColor(Color.parseColor(AppConstants.BADGE_COLOR))
                }
                metafieldTextView.text = metaField
                metafieldTextView.visibility = View.VISIBLE
            } else {
                metafieldTextView.visibility = View.GONE
            }
        }

        /**
         * Formats the title as a per-unit label; "kg" becomes "PER KG", uppercased with the
         * default locale.
         */
        fun bindOptionTitle(optionTitleFlag: Boolean, optionTitle: String?, primaryTextColor: ColorStateList?) {
            if (optionTitleFlag) {
                optionTitle?.let {
                    val perUnitLabel = "PER " + it.uppercase(Locale.getDefault())
                    binding.tvOptionTitle.visibility = View.VISIBLE
                    binding.tvOptionTitle.text = perUnitLabel
                    primaryTextColor?.let { color -> binding.tvOptionTitle.setTextColor(color) }
                }
            } else {
                binding.tvOptionTitle.visibility = View.GONE
            }
        }

        /**
         * Sizes the overlay as a percentage of the image box. When square, the height equals the
         * width; otherwise it uses the same percentage of imageHeight.
         */
        fun bindOverlayImage(product: Product, imageWidth: Int) {
            val overlayImageData = product.overlayImage
            if (overlayImageData != null && !overlayImageData.url.isNullOrEmpty()) {
                val scalePercentage = overlayImageData.scalePercentage
                // Integer arithmetic truncates: imageWidth 317 at 40 percent gives 12680 / 100 =
                // 126 px.
                val overlaySize = (imageWidth * scalePercentage) / 100
                binding.ivOverlayImage.layoutParams.width = overlaySize
                if (overlayImageData.square) {
                    binding.ivOverlayImage.layoutParams.height = overlaySize
                } else {
                    binding.ivOverlayImage.layoutParams.height = (imageHeight * scalePercentage) / 100
                }

                // Horizontal links are cleared first so a recycled cell does not keep the previous
                // product's placement; a position outside 1 to 3 leaves the overlay with no
                // horizontal constraint.
                val constraintSet = ConstraintSet()
                constraintSet.clone(binding.clProductContainer)
                constraintSet.clear(binding.ivOverlayImage.id, ConstraintSet.START)
                constraintSet.clear(binding.ivOverlayImage.id, ConstraintSet.END)
                // Position 1 pins to the start, 2 to the end, 3 to both sides
                when (overlayImageData.position) {
                    1 -> constraintSet.connect(binding.ivOverlayImage.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    2 -> constraintSet.connect(binding.ivOverlayImage.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    3 -> {
                        constraintSet.connect(binding.ivOverlayImage.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                        constraintSet.connect(binding.ivOverlayImage.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    }
                }
                constraintSet.applyTo(binding.clProductContainer)

                // Loads at exactly the overlay size, centred inside, fully disk-cached and at high
                // priority.
                val thumbnailSizeOptions = RequestOptions()
                    .override(overlaySize, overlaySize)
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .dontTransform() as RequestOptions
                Glide.with(context!!)
                    .load(overlayImageData.url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(thumbnailSizeOptions)
                    .into(binding.ivOverlayImage)
                binding.ivOverlayImage.visibility = View.VISIBLE
            } else {
                binding.ivOverlayImage.visibility = View.GONE
            }
        }

        /**
         * Fills the selling price, then chooses the discount layout. The MRP, stacked MRP and
         * discount labels appear only when retail exceeds selling. The membership price is updated
         * last in every case.
         */
        fun bindPrices(
            product: Product,
            mrpFlag: Boolean,
            secondaryMrpFlag: Boolean,
            decimalDisabled: Boolean,
            discountFlag: Boolean,
            alternateDiscountFlag: Boolean
        ) {
            // Set the selling price text, accounting for potential decimal formatting
            binding.tvSellingPrice.text = PriceFormatter.formatPrice(product.sellingPrice, decimalDisabled)

            // Apply the selling price label size from AppConstants if set
            val sellingPriceLabelSize = AppConstants.SELLING_PRICE_LABEL
            if (sellingPriceLabelSize != 0) {
                binding.tvSellingPrice.textSize = sellingPriceLabelSize.toFloat()
            }

            setTextColorByBackground(binding.tvSellingPrice)

            // Default null retail price to 0
            if (product.retailPrice == null) {
                // Writing 0f back into the product makes the comparisons below treat a missing MRP
                // as no discount.
                product.retailPrice = 0f
            }

            // Handle cases where selling price is 0 or there's no discount
            if (product.sellingPrice == 0f) {
                // If selling price is 0, hide price views
                binding.tvRetailPrice.visibility = View.GONE
                binding.tvSellingPrice.visibility = View.GONE
                binding.tvDiscountPercentage.visibility = View.GONE
                binding.tvAlternateDiscount.visibility = View.GONE
            } else if (product.retailPrice != product.sellingPrice && !(product.retailPrice!! < product.sellingPrice!!)) {
                // Show retail price, MRP, discount label if applicable
                binding.tvRetailPrice.apply {
                    if (mrpFlag) {
                        visibility = View.VISIBLE
                        text = PriceFormatter.formatPrice(product.retailPrice, decimalDisabled)

                        // Apply color based on background
                        val textColor = if (darkBackground) {
                            // Inside apply, context is the TextView's own context, so this branch
                            // does not depend on the adapter's nullable context.
                            ContextCompat.getColor(context, ColorRes.white)
                        } else {
                            ContextCompat.getColor(context, ColorRes.dark_grey)
                        }

                        setTextColor(textColor)
                        // When the adapter context is set, this call replaces the colour chosen
                        // just above with white or the primary text colour.
                        setTextColorByBackground(this)
                        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        visibility = View.GONE
                    }
                }

                // Show secondary MRP if required
                binding.tvSecondaryRetailPrice.apply {
                    if (secondaryMrpFlag) {
                        text = PriceFormatter.formatPrice(product.retailPrice, decimalDisabled)
                        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }

                // Show discount percentage label if enabled
                binding.tvDiscountPercentage.apply {
                    if (discountFlag) {
                        if (AppConfig.showDiscountValue) {
                            // With discount values enabled, AppUtils writes the savings amount
                            // instead of a percentage.
                            AppUtils.showSavingsText(product.retailPrice!!, product.sellingPrice!!, this)
                        } else {
                            // Calculate discount percentage and apply to the discount label
                            val discount = product.retailPrice!! - product.sellingPrice!!
                            // Example: retail 80 and selling 60 gives 20 / 80 × 100 = 25 before
                            // formatting.
                            val discountPercentage = (discount / product.retailPrice!!) * 100
                            text = PriceFormatter.formatDiscount(discountPercentage)
                        }
                        AppConstants.DISCOUNT_TEXT_COLOR?.let {
                            setTextColor(Color.parseColor(it))
                        }

                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }

                // Handle left-aligned grid view specific logic
                if (AppConfig.leftAlignedGridView) {
                    // The left-aligned grid pins the secondary discount to the parent's end and
                    // slides it by horizontal bias, 1 for right, 0.5 for centre and 0 for any
                    // other setting.
                    val params = binding.tvSecondaryDiscount.layoutParams as ConstraintLayout.LayoutParams
                    params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    params.horizontalBias = when (AppConfig.showDiscountPosition) {
                        AppConstants.ALIGN_RIGHT -> 1f  // Right
                        AppConstants.ALIGN_CENTER -> 0.5f // Center
                        else -> 0f  // Left
                    }

                    binding.tvSecondaryDiscount.layoutParams = params  // Apply the modified layout params

                    // Show alternate discount if retail price is non-zero
                    if (product.retailPrice != 0f) {
                        // Skipped for 0f so the percentage never divides by a zero retail price.
                        showAlternateDiscount(binding.tvSecondaryDiscount, product)
                    }
                }

                // Handle secondary and alternate discount display
                if (alternateDiscountFlag) {
                    // The alternate label replaces the secondary one; it is filled only when there
                    // is a non-zero retail price.
                    binding.tvSecondaryDiscount.visibility = View.GONE
                    if (product.retailPrice != 0f) {
                        showAlternateDiscount(binding.tvAlternateDiscount, product)
                    }
                } else {
                    binding.tvAlternateDiscount.visibility = View.GONE
                }
            } else {
                // Hide all price views if no discount is applied
                binding.tvRetailPrice.visibility = View.GONE
                binding.tvDiscountPercentage.visibility = View.GONE
                binding.tvAlternateDiscount.visibility = View.GONE
                binding.tvSecondaryRetailPrice.visibility = View.GONE
            }

            // Update membership price if applicable
            AppUtils.updateMembershipPrice(
                product.sellingPrice!!,
                binding.tvMembershipPrice,
                binding.ivMembership,
                binding.clMembership,
                decimalDisabled,
                product.metaField,
                if (secondaryMrpFlag) binding.tvSecondaryRetailPrice else binding.tvRetailPrice,  // MRP or secondary MRP
                if (AppConfig.leftAlignedGridView) {
                    // Picks the discount label that matches the active layout: the left-aligned
                    // grid takes precedence over the alternate-discount flag, and the main
                    // percentage label is the fallback.
                    binding.tvSecondaryDiscount
                } else if (alternateDiscountFlag) {
                    binding.tvAlternateDiscount
                } else {
                    binding.tvDiscountPercentage
                }  // Discount label
            )
        }

        /**
         * A new ProductImageAdapter is created on every bind, so each rebind reloads the images
         * for the bound product.
         */
        fun bindImages(
            imageUrl: String?,
            placeholder: Drawable?,
            aspectRatio: Double,
            imageWidth: Int,
            imageHeight: Int,
            product: Product
        ) {
            val productImageAdapter = ProductImageAdapter(
                imageUrl ?: "",
                halfWidth,
                placeholder,
                aspectRatio,
                imageWidth,
                imageHeight,
                paging,
                product,
                ProductImageClickListener(this@TaltaViaAdapter)
            )

            binding.rvProductImages.adapter = productImageAdapter
            // Padding is 5dp around the image list unless remove_image_padding is on, which is the
            // default.
            var imagePadding = ViewUtils.dpToPx(5.0)
            if (removeImagePadding) {
                imagePadding = 0
            }
            binding.rvProductImages.setPadding(imagePadding, imagePadding, imagePadding, imagePadding)
        }

        /**
         * Shows the plus-minus controls and wires their taps. The cart quantity is read on each
         * bind and written into product.quantity, so the counter follows the database, not earlier
         * in-memory changes.
         */
        fun bindPlusMinus(
            plusMinusFlag: Boolean,
            mContext: Context?,
            product: Product,
            listener: ((Product, TaltaViaAdapter) -> Unit)?,
            taltaViaAdapter: TaltaViaAdapter
        ) {
            if (plusMinusFlag) {
                AppConstants.BUY_BUTTON_COLOR?.let {
                    binding.plusMinusCard.setCardBackgroundColor(Color.parseColor(it))
                    DrawableCompat.setTint(binding.ivPlus.drawable, Color.parseColor(it))
                    DrawableCompat.setTint(binding.ivMinus.drawable, Color.parseColor(it))
                }

                // A null quantity leaves both the counter and add button layouts as they were last
                // set.
                val qty = CartRepository.getCartQuantity(
                    product,
                    MyApplicationKt.getDatabase().sdkHandler
                )
                product.quantity = qty

                if (qty != null) {
                    updateQuantityVisibility(qty)
                }
                // The cell matching selectedProductId stays in the pending state across rebinds
                // until another product is selected.
                binding.productInfoLayout.alpha = if (selectedProductId == product.productID) 0.5f else 1f
                binding.progressBar.visibility = if (selectedProductId == product.productID) View.VISIBLE else View.GONE
                binding.addButton.visibility = if (selectedProductId == product.productID) View.GONE else View.VISIBLE

                if (selectedProductId == product.productID) {
                    updateQuantityIcons(mContext, product)
                }

                // The add button opens the variant popup through the listener when popups are on;
                // otherwise it counts as a plus step from the add button.
                binding.addButton.setOnClickListener {
                    if (AppConfig.variantsAsPopupEnabled) {
                        listener?.invoke(product, taltaViaAdapter)
                    } else {
                        changeQuantity(mContext, product, true, taltaViaAdapter, true)
                    }
                }

                binding.ivPlus.setOnClickListener {
                    changeQuantity(mContext, product, true, taltaViaAdapter, false)
                }

                binding.ivMinus.setOnClickListener {
                    changeQuantity(mContext, product, false, taltaViaAdapter, false)
                }

                // Runs on every bind because the position flags come from AppConfig and recycled
                // cells may carry an earlier layout.
                updateLayoutConstraints()
                binding.rlPlusMinusLayout.visibility = if (AppConfig.customAddToCartLayout) View.GONE else View.VISIBLE
            } else {
                binding.rlPlusMinusLayout.visibility = View.GONE
            }
        }

        /**
         * Shown only when the review count and star rating are both present and above zero; the
         * rating badge is tinted light grey. A failure is caught and leaves the cell as it was.
         */
        fun bindReviews(product: Product) {
            try {
                if (product.reviewCount != null && product.reviewCount!! > 0 && product.starRating != null && product.starRating!! > 0.0) {
                    binding.tvReviewCount.text = product.reviewCount.toString()
                    binding.tvStarRating.text = product.starRating.toString()

                    context?.let {
                        val grayColor = ContextCompat.getColor(it, ColorRes.very_light_grey)
                        val colorFilter = AppUtils.createTintColorFilter(grayColor)
                        binding.ratingLayout.background.colorFilter = colorFilter
                    }

                    val constraintSet = ConstraintSet()
                    constraintSet.clone(binding.clProductContainer)
                    constraintSet.clear(binding.ratingLayout.id, ConstraintSet.START)

                    val showRatingsPostion = AppConfig.showRatingsPostion
                    when {
                        // Centre links both sides, right links the end, and anything else,
                        // including null, links the start; every case sits on the bottom of the
                        // image list.
                        showRatingsPostion != null && showRatingsPostion.equals(AppConstants.ALIGN_CENTER, ignoreCase = true) -> {
                            constraintSet.connect(binding.ratingLayout.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                            constraintSet.connect(binding.ratingLayout.id, ConstraintSet.BOTTOM, binding.rvProductImages.id, ConstraintSet.BOTTOM)
                            constraintSet.connect(binding.ratingLayout.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                        }
                        showRatingsPostion != null && showRatingsPostion.equals(AppConstants.ALIGN_RIGHT, ignoreCase = true) -> {
                            constraintSet.connect(binding.ratingLayout.id, ConstraintSet.BOTTOM, binding.rvProductImages.id, ConstraintSet.BOTTOM)
                            constraintSet.connect(binding.ratingLayout.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                        }
                        else -> {
                            constraintSet.connect(binding.ratingLayout.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                            constraintSet.connect(binding.ratingLayout.id, ConstraintSet.BOTTOM, binding.rvProductImages.id, ConstraintSet.BOTTOM)
                        }
                    }
                    constraintSet.applyTo(binding.clProductContainer)

                    // The left-aligned grid hides the rating badge; otherwise the badge replaces
                    // the secondary discount label.
                    if (!AppConfig.leftAlignedGridView) {
                        binding.ratingLayout.visibility = View.VISIBLE
                        binding.tvSecondaryDiscount.visibility = View.GONE
                    } else {
                        binding.ratingLayout.visibility = View.GONE
                    }
                } else {
                    binding.ratingLayout.visibility = View.GONE
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Only hides; when the route is not locked the price labels keep whatever bindPrices set.
         */
        fun applyLockedPrice() {
            if (AppConfig.lockedRouteHidePrice) {
                setPriceLabelsVisible(false)
            }
        }

        /**
         * A null subtitle leaves the view untouched. Otherwise HTML is converted to plain text and
         * trimmed, so "<b>New</b> " shows as "New".
         */
        fun bindSubtitle(subTitleFlag: Boolean, subTitle: String?, secondaryTextColor: ColorStateList?) {
            subTitle?.let {
                if (subTitleFlag) {
                    binding.tvSubtitle.text = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
                    secondaryTextColor?.let { color -> binding.tvSubtitle.setTextColor(color) }
                    binding.tvSubtitle.visibility = View.VISIBLE
                } else {
                    binding.tvSubtitle.visibility = View.GONE
                }
            }
        }

        /**
         * A null vendor leaves the view untouched; when shown, the text is bold in
         * VENDOR_TEXT_COLOR, and an unparsable colour throws.
         */
        fun bindVendor(vendorFlag: Boolean, vendor: String?) {
            vendor?.let {
                if (vendorFlag) {
                    binding.tvVendor.visibility = View.VISIBLE
                    binding.tvVendor.text = it
                    binding.tvVendor.typeface = AppConstants.TYPEFACE_BOLD
                    binding.tvVendor.setTextColor(Color.parseColor(AppConstants.VENDOR_TEXT_COLOR))
                } else {
                    binding.tvVendor.visibility = View.GONE
                }
            }
        }

        /**
         * Hides the add button and add-to-cart block when a tag is configured and the product's
         * tags contain it; with no tag configured nothing changes.
         */
        fun hideBuyButtonForTag(selectedProduct: Product, holder: ProductViewHolder) {
            try {
                if (AppConstants.HIDE_BUY_BUTTON_TAG.isNotEmpty() && selectedProduct.tags.contains(AppConstants.HIDE_BUY_BUTTON_TAG)) {
                    holder.binding.addButton.visibility = View.GONE
                    holder.binding.addToCartLayout.visibility = View.GONE
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Does nothing before bindWidget has stored a context.
         */
        private fun setTextColorByBackground(textview: FontTextView) {
            context?.let {
                if (darkBackground) {
                    textview.setTextColor(ContextCompat.getColor(it, ColorRes.white))
                } else {
                    textview.setTextColor(ContextCompat.getColor(it, ColorRes.primary_text_color))
                }
            }
        }

        /**
         * Shows the heart and wires its toggle. It is hidden only when the app-wide wishlist flag
         * is off and this is not the wishlist screen; in that case it returns before the layout
         * constraints are refreshed.
         */
        fun bindWishlistButton(qualaroSqliteHelper: CartDbHelper?, product: Product) {
            if (!AppConfig.productWishlistFlagEnabled && !wishlistScreen) {
                binding.secondaryWishListButtonCenter.visibility = View.GONE
                binding.wishlistLayoutCenter.visibility = View.GONE
                return
            }

            var wishButton: ImageView = binding.wishButtonCenter
            var wishCloud: View = binding.wishlistLayoutCenter

            // The secondary heart is used with the custom add-to-cart layout or when the wishlist
            // sits at the top; otherwise the centre heart.
            if (AppConfig.customAddToCartLayout || AppConfig.wishlist_at_top) {
                wishButton = binding.secondaryWishListButtonCenter
                wishCloud = binding.SecondaryWishlistLayout
            }

            if (CartRepository.isInWishlist(product.productID, qualaroSqliteHelper)) {
                wishButton.setImageResource(DrawableRes.ic_baseline_favorite_36)
            } else {
                wishButton.setImageResource(DrawableRes.ic_baseline_favorite_border_36)
            }

            wishCloud.visibility = View.VISIBLE

            // Re-reads the wishlist state at tap time instead of trusting the bind-time icon, so
            // repeated taps toggle correctly.
            wishCloud.setOnClickListener {
                val isInWishlist = CartRepository.isInWishlist(product.productID, qualaroSqliteHelper)

                if (!isInWishlist) {
                    animateWishIcon(context!!, wishButton, DrawableRes.ic_baseline_favorite_36)

                    // Logged-in users with Growave enabled go through GrowaveApi with a callback;
                    // everyone else is written to the local wishlist at once with a message.
                    if (AppConfig.growaveEnabled && UserSession.getCurrentUser() != null) {
                        GrowaveApi.addToWishlist(
                            product.productID,
                            null,
                            WishlistAddCallback(product, qualaroSqliteHelper, this@TaltaViaAdapter)
                        )
                    } else {
                        CartRepository.addToWishlist(product, qualaroSqliteHelper, context)
                        ViewUtils.showMessage(
                            context,
                            LanguageUtils.fetchTranslation(WishlistStrings.addedText(), context?.resources?.getString(StringRes.item_added_wishlist))
                        )
                    }
                    CartActions.onWishlistAdded(product, context)
                    product.isFavorite = true
                } else {
                    if (AppConfig.growaveEnabled && UserSession.getCurrentUser() != null) {
                        GrowaveApi.removeFromWishlist(
                            product.productID,
                            null,
                            WishlistRemoveCallback(this@TaltaViaAdapter, product, this, wishButton, qualaroSqliteHelper)
                        )
                    } else {
                        // On the wishlist screen the row is handed to itemRemovedListener instead
                        // of animating, so the host can drop it; elsewhere the flag is cleared and
                        // the heart animates back to an outline.
                        if (wishlistScreen) {
                            if (this@TaltaViaAdapter::itemRemovedListener.isInitialized) {
                                itemRemovedListener.onItemRemoved(product)
                            }
                        } else {
                            product.isFavorite = false
                            animateWishIcon(context!!, wishButton, DrawableRes.ic_baseline_favorite_border_36)
                        }
                        CartRepository.removeFromWishlist(product, qualaroSqliteHelper, context)
                        ViewUtils.showMessage(
                            context,
                            LanguageUtils.fetchTranslation(WishlistStrings.removedText(), context?.resources?.getString(StringRes.item_removed_wishlist))
                        )
                    }
                    CartActions.onWishlistRemoved(product, context)
                }
            }

            updateLayoutConstraints()
        }

        /**
         * Wires the counter, increase, decrease and add-to-cart button. The starting quantity
         * comes from the min/max tracker for products not yet in the cart, otherwise from the cart
         * database. That value is captured as quantity and stays fixed in every handler as the
         * baseline that updateAddToCartButton compares against.
         */
        fun bindQuantityControls(
            product: Product,
            taltaViaAdapter: TaltaViaAdapter,
            position: Int,
            itemListener: ItemClickListener
        ) {
            try {
                val quantity: Int? = if (AppConfig.minMaxifyEnabled && !CartRepository.isInCart(product)) {
                    minMaxifyNew.calculateQuantity(product)
                } else {
                    CartRepository.getCartQuantity(product, MyApplicationKt.getDatabase().sdkHandler)
                }
                product.quantity = quantity

                updateQuantityText(product, true)
                // A null starting quantity throws here and skips the rest of the wiring, including
                // the click handlers, through the catch at the end.
                updateAddToCartButton(quantity!!, product)

                context?.let {
                    val drawable = ContextCompat.getDrawable(it, DrawableRes.rounded_quantity_border) as GradientDrawable
                    drawable.setStroke(2, Color.parseColor(AppConstants.BUY_BUTTON_COLOR))
                    binding.quantityLayout.background = drawable
                }

                // Changes only the in-memory quantity and the counter; nothing is written to the
                // cart until the add-to-cart button is tapped.
                binding.ivIncreaseQuantity.setOnClickListener {
                    try {
                        if (!AppConfig.minMaxifyEnabled) {
                            if (product.incrementQuantity()) {
                                updateQuantityText(product, true)
                                updateAddToCartButton(quantity!!, product)
                            } else {
                                context?.let { ctx ->
                                    val message = LanguageUtils.fetchTranslation(
                                        CartStrings.quantityLimitText(),
                                        ctx.getString(StringRes.toast_product_quantity_limit_reached)
                                    )
                                    AppUtils.showToast(ctx, message)
                                }
                            }
                        } else {
                            context?.let {
                                minMaxifyNew.applyMinMaxAction(product, "plus", it)
                            }
                            updateQuantityText(product, true)
                            updateAddToCartButton(quantity!!, product)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // Acts on the button's current label, compared case-insensitively with the
                // translated strings: remove, choose options, or add and update.
                binding.btnAddToCart.setOnClickListener {
                    try {
                        val removeCartText = CartStrings.removeCartText().let { text ->
                            LanguageUtils.fetchTranslation(text, context!!.getString(StringRes.remove_cart))
                        }
                        val chooseOptionsText = CartStrings.chooseOptionsText().let { text ->
                            LanguageUtils.fetchTranslation(text, context!!.getString(StringRes.choose_options))
                        }
                        val currentProduct = products[position]
                        val buttonText = binding.btnAddToCart.text.toString()

                        if (buttonText.lowercase(Locale.ROOT) == removeCartText.lowercase(Locale.ROOT)) {
                            // A counter at zero or below removes the line item, after requesting a
                            // rebind of every row; a positive counter writes the quantity and runs
                            // a plus step.
                            if (currentProduct.quantity!! <= 0) {
                                notifyDataSetChanged()
                                removeFromCart(context, currentProduct)
                                context?.let {
                                    val message = LanguageUtils.fetchTranslation(
                                        CartStrings.productRemovedText(),
                                        it.getString(StringRes.toast_cart_product_removed)
                                    )
                                    AppUtils.showToast(it, message)
                                }
                            } else {
                                CartRepository.updateQuantity(currentProduct)
                                changeQuantity(context, product, true, taltaViaAdapter, false)
                                val message = LanguageUtils.fetchTranslation(
                                    CartStrings.quantityMessageText(),
                                    context!!.getString(StringRes.toast_cart_quantity_message)
                                )
                                AppUtils.showToast(context!!, message.replace("{{quantity}}", product.quantity.toString()))
                            }
                        } else if (buttonText.lowercase(Locale.ROOT) == chooseOptionsText.lowercase(Locale.ROOT)) {
                            itemListener.onItemClick(position)
                        } else {
                            // For add or update, a positive counter goes straight to the cart; a
                            // zero counter is first incremented, and a false result shows the
                            // limit toast.
                            if (product.quantity!! > 0) {
                                removeOneFromCart(currentProduct)
                            } else {
                                if (product.incrementQuantity()) {
                                    removeOneFromCart(currentProduct)
                                } else {
                                    context?.let { ctx ->
                                        val message = LanguageUtils.fetchTranslation(
                                            CartStrings.quantityLimitText(),
                                            ctx.getString(StringRes.toast_product_quantity_limit_reached)
                                        )
                                        AppUtils.showToast(ctx, message)
                                    }
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // A counter already at zero is left alone, but the button label is always
                // recomputed.
                binding.ivDecreaseQuantity.setOnClickListener {
                    val currentProduct = products[position]
                    if (currentProduct.quantity!! > 0) {
                        if (AppConfig.minMaxifyEnabled) {
                            // Under min/max rules, a product not in the cart cannot go below its
                            // minimum: at the minimum a message shows the minimum instead of
                            // stepping down.
                            if (!CartRepository.isInCart(product) && currentProduct.quantity == currentProduct.minimumQuantity) {
                                val message = LanguageUtils.fetchTranslation(
                                    Localization.minimumQuantityText(),
                                    "Minimum Quantity is"
                                ) + " " + currentProduct.minimumQuantity
                                ViewUtils.showMessage(context, message)
                            } else {
                                context?.let { minMaxifyNew.applyMinMaxAction(product, "minus", it) }
                            }
                        } else {
                            product.decrementQuantity()
                        }
                        updateQuantityText(currentProduct, false)
                    }
                    updateAddToCartButton(quantity!!, currentProduct)
                }

                // Both quantity icons take the buy-button colour; an unparsable colour throws into
                // the catch below.
                DrawableCompat.setTint(binding.ivIncreaseQuantity.drawable, Color.parseColor(AppConstants.BUY_BUTTON_COLOR))
                DrawableCompat.setTint(binding.ivDecreaseQuantity.drawable, Color.parseColor(AppConstants.BUY_BUTTON_COLOR))

            } catch (ex: Exception) {
                MyApplicationKt.reportException(ex, false)
                ex.printStackTrace()
            }
        }
    }
}
