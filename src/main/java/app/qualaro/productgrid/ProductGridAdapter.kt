/*
 * Renders product list entries as grid cards inside a RecyclerView through an adapter delegate,
 * and lets each card add to or change the cart and the wishlist. onCreateViewHolder captures the
 * parent context, works out the image width and then reads the search-results-page config through
 * applyConfig into the adapter's display flags. Every ProductViewHolder, being an inner class,
 * reads those shared flags. onBindViewHolder runs the holder's bind steps in a fixed order.
 * Quantity and cart actions change product.quantity, write through CartRepository and record the
 * product ID in productPageUrl, then call an onUpdate callback that runs onBindViewHolder again
 * for the same position, so the card redraws from the new state.
 */
package app.qualaro.productgrid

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
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import listeners.ProductVariantListener

import cart.CartDbHelper
import cart.CartRepository

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.AnalyticsHelper
import com.qualaro.utils.CartActions
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.PriceFormatter
import com.qualaro.utils.ViewUtils
import com.qualaro.widget.other.FontTextView

import items.ProductResponse

import localization.CartStrings
import localization.QuantityStrings
import translations.WishlistStrings

import java.util.Locale

import metrics.EventParams

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

import logging.EventCategory

import org.json.JSONObject

import app.helpers.AppLogger
import app.helpers.AppUtils
import app.helpers.ColorValidator

import integrations.AnalyticsTracker
import integrations.Growave

import items.ListItem

import com.qualaro.robin.R

import widgets.BorderDrawable


/**
 * Adapter delegate for ProductResponse items. onItemClick opens a product from the card, the image
 * pager or the "choose options" button. onVariantBottomClick is used by the variant chooser, by
 * the add button when variants show as a popup, and by the custom add-to-cart button.
 */
class ProductGridAdapter(
    private val categoryId: String,
    private val onItemClick: (Product) -> Unit,
    private val onVariantBottomClick: (Product) -> Unit,
) : AdapterDelegate<List<ListItem>>() {
    /**
     * Null until the first onCreateViewHolder, which sets it from the parent's context. Each later
     * holder creation overwrites it, and every holder reads this one shared value.
     */
    var context: Context? = null
        private set
    /**
     * A new CartDbHelper is built on every onCreateViewHolder. bindWishlist uses it for the
     * wishlist lookups and writes.
     */
    private var wishlistHelper: CartDbHelper? = null

    /**
     * Placeholder for product images, loaded once per holder creation and handed to each
     * ProductImageAdapter.
     */
    private var placeholderDrawable: Drawable? = null
    /**
     * Stays 0 until onCreateViewHolder sets it. applyConfig's aspect-ratio height override only
     * runs once it is above 0.
     */
    private var imageWidth: Int = 0
    /**
     * Starts false and has a private setter. When true, imageWidth comes from the screen width and
     * applyConfig skips the aspect-ratio height override.
     */
    var useScreenWidth = false
        private set
    /**
     * Passed to bindPrices as secondaryMrpFlag, so the struck-through retail price shows in
     * tvSecondaryRetailPrice. setPriceRowVisibility also shows and hides that view only while this
     * is true.
     */
    private var verticalPriceDisplay = false
    private var removeImagePadding = true
    private var showGridlines = true
    /**
     * Used in raw pixels until applyConfig replaces it. The config value gets a dp-to-px
     * conversion, or the value is derived from imageWidth.
     */
    private var imageHeight = 200
    /**
     * Passed as-is to each ProductImageAdapter. It comes from the "aspect_ratio" key and defaults
     * to 0.0.
     */
    private var aspectRatio = 0.0
    /**
     * Measured in dp. bindPadding turns it into pixels, and only applies it when borderEnabled is
     * true.
     */
    private var padding = 0
    private var decimalDisabled = false
    /**
     * optString gives the empty string when the key is missing. bindGridlines only parses the
     * value after ColorValidator accepts it.
     */
    private var gridlinesColor: String? = null
    private var showDiscount = false
    private var showPlusMinus = false
    private var centerContents = false
    private var showVendor = false
    private var showSubtitle = false
    private var showOptionTitle = false
    private var showSecondaryDiscount = false
    private var showContactForPrice = false
    private var hidePlaceholderColor = true
    private var hideProductName = false
    /**
     * bindTitle treats any value of 1 or less, including 0 and negatives, as one line.
     */
    private var nameLineCount = 1
    private var showMrp = true
    var borderEnabled = false
        private set
    private var primaryTextColor: ColorStateList? = null
    private var secondaryTextColor: ColorStateList? = null
    private var variantsAsPopup = false
    private var plusMinusAtTop = true
    private var addToCartButtonEnabled = false
    /**
     * Holds the productID of the product whose quantity was changed most recently. bindPlusMinus
     * compares each card's product ID with it to choose the dimmed, progress-bar look.
     */
    var productPageUrl: String = AppConstants.EMPTY_STRING
    /**
     * Must be assigned before any holder reads it; onCreateViewHolder creates a new instance each
     * time. The quantity paths use it when AppConfig.minMaxifyEnabled is on.
     */
    private lateinit var minMaxifyNew: AnalyticsTracker



    /**
     * Reads display options from the page config into the adapter's fields. A null config returns
     * and leaves every field as it was. Keys are read in order, so when a getInt or getBoolean
     * call throws on a wrong type, the exception is reported and every key after that one keeps
     * its old value. The method runs again on each onCreateViewHolder.
     */
    fun applyConfig(config: JSONObject?) {
        if (config == null) return
        try {
            showDiscount = config.optBoolean("showDiscount", false)
            showMrp = config.optBoolean("showMrp", true)
            // "nameLines" wins. Without it, "nameLineCount" is used, and 1 when neither key
            // exists.
            nameLineCount = config.optInt("nameLines", config.optInt("nameLineCount", 1))
            if (config.has("imageHeight")) {
                // The config value is in dp and is stored in pixels.
                imageHeight = ViewUtils.dpToPx(config.getInt("imageHeight").toDouble())
            }
            // When a positive imageWidth is known and screen width is not used, this height
            // replaces the configured imageHeight. For example, imageWidth 300 with
            // PRODUCT_IMG_ASPECT_RATIO 1.25 gives 375; toInt truncates any fraction.
            if (!useScreenWidth && imageWidth > 0 && AppConstants.PRODUCT_IMG_ASPECT_RATIO > 0) {
                imageHeight = (imageWidth * AppConstants.PRODUCT_IMG_ASPECT_RATIO).toInt()
            }
            hidePlaceholderColor = config.optBoolean("hide_placeholder_color", true)
            verticalPriceDisplay = config.optBoolean("vertical_price_display", false)
            // In vertical display the struck-through retail price moves to the secondary line, so
            // the inline MRP is switched off here. The leftAlignedGridView block below can turn it
            // back on.
            if (verticalPriceDisplay) {
                showMrp = false
            }
            // Both keys write process-wide AppConstants values, not adapter fields, so every
            // screen that reads them changes too. They change only when the key is present.
            if (config.has("outOfStockImage")) {
                AppConstants.OUT_OF_STOCK_IMAGE = config.getBoolean("outOfStockImage")
            }
            if (config.has("hideOutOfStock")) {
                AppConstants.HIDE_OUT_OF_STOCK = config.getBoolean("hideOutOfStock")
            }
            decimalDisabled = config.optBoolean("decimal_disabled", false)
            showPlusMinus = config.optBoolean("show_plus_minus", false)
            showVendor = config.optBoolean("show_vendor", false)
            centerContents = config.optBoolean("center_contents", false)
            showSubtitle = config.optBoolean("show_subtitle", false)
            showOptionTitle = config.optBoolean("show_option_title", false)
            showSecondaryDiscount = config.optBoolean("show_secondary_discount", false)
            aspectRatio = config.optDouble("aspect_ratio", 0.0)
            padding = config.optInt("padding", 0)
            showContactForPrice = config.optBoolean("show_contact_for_price", false)
            borderEnabled = config.optBoolean("border_enabled", false)
            gridlinesColor = config.optString("gridlines_color", AppConstants.EMPTY_STRING)
            hideProductName = config.optBoolean("hideProductName", false)
            // These two options come from AppConfig and are read again on each call, not taken
            // from the JSON.
            plusMinusAtTop = AppConfig.plus_minus_at_top
            addToCartButtonEnabled = AppConfig.addToCartButtonViewEnabled

            // Only set when the key exists. Otherwise the value from the previous call stays,
            // which is true before any config has set it.
            if (config.has("remove_image_padding")) removeImagePadding = config.getBoolean("remove_image_padding")
            if (config.has("show_gridlines")) showGridlines = config.getBoolean("show_gridlines")

            // Has to run after every key has been read so these forced values win. With
            // leftAlignedGridView on, discount badges, vertical pricing and centring are off and
            // the inline MRP is on, whatever the JSON says.
            if (AppConfig.leftAlignedGridView) {
                showSecondaryDiscount = false
                showDiscount = false
                verticalPriceDisplay = false
                showMrp = true
                centerContents = false
            }
        } catch (ex: Exception) {
            // The error is reported as non-fatal and logged. The fields read so far stay in
            // effect.
            MyApplicationKt.reportException(ex, false)
            ex.printStackTrace()
        }
    }

    /**
     * Runs for each new card view. The context, wishlist helper, placeholder and imageWidth are
     * set before applyConfig, because applyConfig's height override needs imageWidth. Every holder
     * reads these adapter-wide fields, and each call overwrites them.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val binding = ProductItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        wishlistHelper = CartDbHelper(parent.context)
        context = parent.context
        placeholderDrawable = ViewUtils.getPlaceholderDrawable(parent.context)
        // Image width comes from the screen width or from the app config
        imageWidth = if (useScreenWidth) {
            // System resources give the full device display width in pixels. For example, 1080 px
            // / 3.4 = 317.6, which truncates to 317.
            val screenWidth = Resources.getSystem().displayMetrics.widthPixels
            (screenWidth / 3.4).toInt()
        } else {
            // The configured width is truncated to whole pixels.
            AppConfig.IMAGE_WIDTH.toInt()
        }
        // DEFAULT_PAGES_JSON must contain "search-results-page" with a "config" object inside it.
        // getJSONObject throws JSONException when either key is missing, and this line is outside
        // applyConfig's try block.
        val config = AppConstants.DEFAULT_PAGES_JSON.getJSONObject("search-results-page").getJSONObject("config")
        // The tracker instance is shared by every holder. Creating a holder replaces it for all of
        // them.
        minMaxifyNew = AnalyticsTracker()
        applyConfig(config)
        return ProductViewHolder(binding)
    }

    /**
     * Claims a position only when its item is a ProductResponse, which makes the cast in
     * onBindViewHolder hold.
     */
    override fun isForViewType(items: List<ListItem>, position: Int) = items[position] is ProductResponse

    /**
     * Binds one product card. A null product leaves the recycled view showing whatever it held
     * before. The order of steps matters: normalizing the option title comes before it is shown,
     * contact-for-price decides whether prices and cart controls are bound, and the locked-route
     * check runs after the prices so it can hide them. The onUpdate callbacks call this method
     * again with the same items, position and holder.
     */
    override fun onBindViewHolder(
        items: List<ListItem>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>,
    ) {
        val product = (items[position] as ProductResponse).product
        val binding = (holder as ProductViewHolder).binding
        if (product != null) {
            // Needs both the global popup flag and the adapter's variantsAsPopup. When both are
            // set, the option title is replaced by the stored selection before it is bound below.
            if (AppConfig.variantsAsPopupEnabled && variantsAsPopup) {
                holder.bindSelectedOptionTitle(product)
            }
            // The chooser shows only for button-style variants without custom product options. In
            // that mode the normal details block is hidden and the chooser draws the name, vendor
            // and variant buttons.
            binding.productGridVariantChooser.visibility = if (AppConfig.variantsAsButtonsEnabled && !AppConfig.customProductOptionsEnabled) View.VISIBLE else View.GONE
            if (AppConfig.variantsAsButtonsEnabled && !AppConfig.customProductOptionsEnabled) {
                binding.llProductDetails.visibility = View.GONE
                binding.productGridVariantChooser.bindProduct(product, centerContents, nameLineCount, showVendor)
                binding.productGridVariantChooser.setGridVariantChooser(object : ProductVariantListener {
                    override fun onVariantClick(product: Product) {
                        onVariantBottomClick(product)
                    }

                    override fun onCartChanged() {
                        // Cart count refresh casts the shared context to Activity. The adapter's
                        // context therefore has to come from an Activity.
                        ViewUtils.refreshCartCount(context, context as Activity)
                    }
                })
            }
            // Has to run before bindOptionTitle. It blanks placeholder variant titles so they are
            // not shown.
            holder.normalizeOptionTitle(product)
            holder.bindTitle(product, nameLineCount)
            holder.bindImages(product.imageUrl, placeholderDrawable, aspectRatio, imageWidth, imageHeight, product)
            holder.bindOverlayImage(product, imageWidth)
            holder.bindVendor(showVendor, product.vendor)
            holder.bindSubTitle(showSubtitle, product.subTitle, secondaryTextColor)
            holder.bindOptionTitle(showOptionTitle, product.optionTitle, primaryTextColor)
            holder.bindTypeface()
            holder.bindTextAlignment(centerContents)
            // The wishlist icon state comes from the database helper on every bind, not from
            // product.isFavorite.
            holder.bindWishlist(wishlistHelper, product)
            holder.bindGridlines(showGridlines)
            holder.bindPadding(context, padding)
            holder.bindMetaField(product.metaField)
            // A tap anywhere on the card opens the product. The image pager sets its own listener
            // in bindImages.
            holder.itemView.setOnClickListener { onItemClick(product) }
            // Runs before the cart controls below are bound. It only hides views and never shows
            // them.
            holder.hideBuyButtonByTag(product, binding)


            // A true result means the product matched a contact-for-price tag. Prices, plus/minus
            // and add-to-cart are then skipped entirely, and bindContactForPrice has already
            // hidden them.
            if (!holder.bindContactForPrice(product)) {
                holder.bindPrices(product, showMrp, verticalPriceDisplay,decimalDisabled,showDiscount,showSecondaryDiscount)
                // Products with several variants get plus/minus only when
                // disablePlusMinusForMultipleVariants is off or the product itself enables the
                // view.
                if (!AppConfig.disablePlusMinusForMultipleVariants || product.isEnablePlusMinusView) {
                    holder.bindPlusMinus(
                        showPlusMinus,
                        context,
                        product
                    ) {
                        // The callback runs this whole bind again, so the quantity, icons and
                        // pending state are redrawn from the changed product and cart.
                        onBindViewHolder(items, position, holder, payloads)
                    }
                } else {
                    binding.rlPlusMinusLayout.visibility = View.GONE
                }
                // The add-to-cart row replaces the plus/minus layout. It hides rlPlusMinusLayout
                // even if bindPlusMinus just showed it.
                if (addToCartButtonEnabled) {
                    binding.llAddToCart.visibility = View.VISIBLE
                    binding.btnAddToCart.visibility = View.VISIBLE
                    binding.llQuantitySelector.visibility = View.VISIBLE
                    binding.rlPlusMinusLayout.visibility = View.GONE
                    holder.bindQuantityControlsPublic(context, product) {
                        onBindViewHolder(items, position, holder, payloads)
                    }
                } else {
                    binding.llAddToCart.visibility = View.GONE
                }
            }
            // Called after bindPrices so that, when prices are locked, hiding the price row has
            // the last word.
            holder.bindLockedRoute()
            holder.bindStockStatus(product.isStockAvailable)
            holder.bindRating(product)
            // The custom button always sends the product to the variant callback and does not
            // touch the cart itself.
            binding.customAddToCartButton.visibility = if (AppConfig.customAddToCartLayout) View.VISIBLE else View.GONE
            binding.customAddToCartButton.setOnClickListener { onVariantBottomClick(product) }
        }
    }

    /**
     * Inner class, so its methods read and write the adapter's context, flags, minMaxifyNew and
     * productPageUrl directly, and can call the adapter's click callbacks.
     */
    inner class ProductViewHolder(itemBinding: ProductItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        val binding = itemBinding
        /**
         * Shows the discount percentage in the given badge and tints the badge background. The
         * percent is (retail - selling) / retail * 100; for example, retail 200 and selling 150
         * give 25. Callers skip this when retail is 0. Backgrounds other than the three drawable
         * types keep their color. If DISCOUNT_TEXT_COLOR cannot be parsed, the badge is already
         * visible with its text, and the exception is reported.
         */
        private fun applySecondaryDiscount(tvAlternateDiscount: FontTextView, product: Product) {
            try {
                val discount: Float = (product.retailPrice.toFloat() - product.sellingPrice.toFloat()) / (product.retailPrice.toFloat()) * 100.0f
                val discountStr = PriceFormatter.formatDiscount(discount)

                tvAlternateDiscount.visibility = View.VISIBLE
                tvAlternateDiscount.text = discountStr

                // Tint the badge background with the discount color
                when (val bg = tvAlternateDiscount.background) {
                    is ShapeDrawable -> bg.paint.color = Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR)
                    is GradientDrawable -> bg.setColor(Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR))
                    is ColorDrawable -> bg.color = Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR)
                }
            } catch (ex: Exception) {
                MyApplicationKt.reportException(ex, false)
                ex.printStackTrace()
            }
        }
        /**
         * Writes product.quantity into tvQuantity. With a quantity of 0 or less and isPlus set,
         * the product's quantity is raised to 1 before it is shown. For example, 0 with isPlus
         * gives "1", and 0 without it gives "0". updateCartButton later reads this text back.
         */
        private fun refreshQuantityText(product: Product, isPlus: Boolean) {
            try {
                if (product.quantity > 0) {
                    binding.tvQuantity.text = product.quantity.toString()
                } else {
                    if (isPlus) {
                        product.quantity = 1
                    }
                    binding.tvQuantity.text = product.quantity.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Sets the add-to-cart button's label, tint and enabled state. productQty is the quantity
         * captured when the controls were bound, and it is compared with the number now in
         * tvQuantity. For example, cart 2 and field 2 gives a disabled "in cart"; field 3 gives
         * "update cart"; field 0 gives "remove cart". The button's click handler picks its action
         * from this label, so each label also stands for a state.
         */
        private fun updateCartButton(productQty: Int, product: Product) {
            try {
                // With no context the drawable is null, and the button background is set to null
                // in every branch.
                val buttonBg: Drawable? = context?.let { ContextCompat.getDrawable(it, R.drawable.sign_in_button) }

                // Products with options or more than one variant cannot be added from the grid.
                // The button becomes "choose options" and the quantity selector is hidden.
                if (product.isHasOptions || (product.variants != null && product.variants.size > 1)) {
                    binding.btnAddToCart.text = LanguageUtils.fetchTranslation(CartStrings.chooseOptions, context!!.getString(R.string.choose_options))
                    buttonBg?.setColorFilter(
                        PorterDuffColorFilter(
                            Color.parseColor(AppConstants.BUY_BUTTON_COLOR),
                            PorterDuff.Mode.SRC_IN
                        )
                    )
                    binding.btnAddToCart.background = buttonBg
                    binding.btnAddToCart.alpha = 1f
                    binding.btnAddToCart.isClickable = true
                    binding.btnAddToCart.isEnabled = true
                    binding.llQuantitySelector.visibility = View.GONE
                } else {
                    binding.llQuantitySelector.visibility = View.VISIBLE

                    // Zero or negative available stock gives the grey, half-transparent, disabled
                    // out-of-stock state.
                    if (product.availableQuantity > 0) {
                        // For BuyButtonStates
                        if (productQty > 0 && CartRepository.isInCart(product)) {
                            // Parses the quantity shown on screen after trimming whitespace and
                            // control characters. Text that is not numeric throws
                            // NumberFormatException, which the outer catch prints, and the button
                            // keeps its previous state.
                            val quantityInField = Integer.parseInt(binding.tvQuantity.text.toString().trim { it <= ' ' })
                            if (productQty == quantityInField) {
                                binding.btnAddToCart.text = LanguageUtils.fetchTranslation(CartStrings.inCart, context!!.getString(R.string.in_cart))
                                buttonBg?.colorFilter = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
                                binding.btnAddToCart.background = buttonBg
                                binding.btnAddToCart.alpha = 0.5f
                                binding.btnAddToCart.isClickable = false
                                binding.btnAddToCart.isEnabled = false
                            } else {
                                // A field set to 0 for an item already in the cart turns the
                                // button into a remove action; any other changed number turns it
                                // into an update.
                                binding.btnAddToCart.text = if (quantityInField == 0)
                                    LanguageUtils.fetchTranslation(CartStrings.removeCart, context!!.getString(R.string.remove_cart))
                                else
                                    LanguageUtils.fetchTranslation(CartStrings.updateCart, context!!.getString(R.string.upate_cart))

                                buttonBg?.colorFilter = PorterDuffColorFilter(
                                    Color.parseColor(AppConstants.BUY_BUTTON_COLOR),
                                    PorterDuff.Mode.SRC_IN
                                )
                                binding.btnAddToCart.background = buttonBg
                                binding.btnAddToCart.alpha = 1f
                                binding.btnAddToCart.isClickable = true
                                binding.btnAddToCart.isEnabled = true
                            }
                        } else {
                            binding.btnAddToCart.text = LanguageUtils.fetchTranslation(CartStrings.addToCart, context!!.getString(R.string.add_to_cart))
                            buttonBg?.colorFilter = PorterDuffColorFilter(
                                Color.parseColor(AppConstants.BUY_BUTTON_COLOR),
                                PorterDuff.Mode.SRC_IN
                            )
                            binding.btnAddToCart.background = buttonBg
                            binding.btnAddToCart.alpha = 1f
                            binding.btnAddToCart.isClickable = true
                            binding.btnAddToCart.isEnabled = true
                        }
                    } else {
                        binding.btnAddToCart.text = LanguageUtils.fetchTranslation(CartStrings.outOfStock, context!!.getString(R.string.out_of_stock_text))
                        buttonBg?.colorFilter = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
                        binding.btnAddToCart.background = buttonBg
                        binding.btnAddToCart.alpha = 0.5f
                        binding.btnAddToCart.isClickable = false
                        binding.btnAddToCart.isEnabled = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Helper for visibility
        private fun setPriceRowVisibility(visible: Boolean) {
            if (visible) {
                binding.llPriceLayout.visibility = View.VISIBLE
                if (verticalPriceDisplay) {
                    binding.tvSecondaryRetailPrice.visibility = View.VISIBLE
                }
            } else {
                binding.llPriceLayout.visibility = View.INVISIBLE
                if (verticalPriceDisplay) {
                    binding.tvSecondaryRetailPrice.visibility = View.INVISIBLE
                }
                binding.tvAlternateDiscount.visibility = if (showSecondaryDiscount) View.INVISIBLE else View.GONE
                binding.tvSecondaryDiscount.visibility = if (showSecondaryDiscount) View.INVISIBLE else View.GONE

            }
        }

        /**
         * Picks the minus icon from the quantity. At 0 the pending look is cleared and the add
         * label returns. At 1 the minus becomes a delete icon. Above 1 it is a minus circle.
         * Without a context the icon is not swapped, but whichever drawable is there still gets
         * the buy-button tint.
         */
        private fun updateQuantityIcons(mContext: Context?, product: Product) {
            val quantity = product.quantity
            if (quantity == 0) {
                setQuantityTriggered(false)
                setQuantityVisibility(product.quantity)
            } else if (quantity == 1) {
                // Show delete icon
                if (mContext != null) {
                    binding.ivMinus.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_delete))
                }
                val buyBuutonColor = Color.parseColor(AppConstants.BUY_BUTTON_COLOR)
                DrawableCompat.setTint(binding.ivMinus.drawable, buyBuutonColor)
            } else {
                // Show minus circle icon
                if (mContext != null) {
                    binding.ivMinus.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.ic_remove_circle_outline))
                }

                val buyBuutonColor = Color.parseColor(AppConstants.BUY_BUTTON_COLOR)
                DrawableCompat.setTint(binding.ivMinus.drawable, buyBuutonColor)
            }
        }

        /**
         * At 0 or less, the quantity stepper is replaced by the add label; above 0, the stepper
         * shows and the label is hidden.
         */
        private fun setQuantityVisibility(qty: Int) {
            binding.llPlusMinusQuantity.visibility = if (qty > 0) View.VISIBLE else View.GONE
            binding.tvAddLabel.visibility = if (qty > 0) View.GONE else View.VISIBLE
        }

        /**
         * Hides both the add-to-cart row and the plus/minus container for contact-for-price
         * products.
         */
        private fun hideDiscountViews() {
            binding.llAddToCart.visibility = View.GONE
            binding.plusMinusContainer.visibility = View.GONE
        }

        /**
         * Shrinks the icon, swaps the image once the zoom-out ends, then grows it back. Each half
         * lasts 250 ms, so the swap takes about half a second. The image only changes in
         * onAnimationEnd, after the first animation finishes.
         */
        private fun animateWishIcon(
            context: Context?, v: ImageView, newImage: Int,
        ) {
            val animOut = AnimationUtils.loadAnimation(context, R.anim.zoom_out)
            val animIn = AnimationUtils.loadAnimation(context, R.anim.blynk_zoom_in)
            animIn.duration = 250
            animOut.duration = 250
            animOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    v.setImageResource(newImage)
                    v.startAnimation(animIn)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            v.startAnimation(animOut)
        }

        // Helper function for click increment/decrement logic
        private fun incrementAndNotify(
            product: Product,
            context: Context?,
            isPlusMinusTrigger: Boolean,
            onUpdate: () -> Unit,
        ) {
            updateCartState(context, product)
            productPageUrl = product.productID
            setQuantityTriggered(true)
            if (isPlusMinusTrigger) onUpdate()
        }

        /**
         * False when any non-optional option has no selected value. A product with null or empty
         * options counts as fully selected. Every cart write in this holder checks this first.
         */
        private fun allOptionsSelected(selectedProduct: Product): Boolean {
            var isOptionSelected = true
            selectedProduct.options?.forEach { option ->
                if (option.selectedOptionValue == null && !option.optional) {
                    isOptionSelected = false
                }
            }
            return isOptionSelected
        }

        /**
         * Binds the quantity selector and add-to-cart button. The starting quantity comes from
         * minMaxifyNew.getInitialQuantity when that feature is on and the product is not yet in
         * the cart, and from the stored cart quantity otherwise. That starting value is captured
         * in stock, and every later updateCartButton call compares the on-screen number against
         * it. Increase and decrease only change the number on screen; the cart is written when the
         * button is tapped.
         */
        fun bindQuantityControlsPublic(
            mContext: Context?,
            currentProduct: Product,
            onUpdate: () -> Unit,
        ) {
            try {
                val stock = if (AppConfig.minMaxifyEnabled && !(CartRepository.isInCart(currentProduct))) minMaxifyNew.getInitialQuantity(currentProduct) else CartRepository.getCartQuantity(currentProduct, MyApplicationKt.database.sdkHandler)
                currentProduct.quantity = stock
                refreshQuantityText(currentProduct, true)
                updateCartButton(stock!!,  currentProduct)
                if (mContext != null) {
                    // A 2 px outline in the buy-button color around the quantity selector.
                    val shape = ContextCompat.getDrawable(mContext, R.drawable.rounded_quantity_border) as GradientDrawable
                    shape.setStroke(2, Color.parseColor(AppConstants.BUY_BUTTON_COLOR))
                    binding.llQuantitySelector.background = shape
                }
                // Without min/max rules, incrementQuantity returns false at the limit and a toast
                // is shown instead of a change. With min/max rules on, the step is left to
                // minMaxifyNew. Either way the label is recomputed, for example to "update cart".
                binding.ivIncrease.setOnClickListener {
                    try {
                        if (!AppConfig.minMaxifyEnabled) {
                            if (currentProduct.incrementQuantity()) {
                                refreshQuantityText( currentProduct, true)
                                updateCartButton(stock!!, currentProduct)
                            } else if (mContext != null) {
                                AppUtils.showToast(mContext, LanguageUtils.fetchTranslation(CartStrings.quantityLimitReached, mContext.getString(R.string.toast_product_quantity_limit_reached)))
                            }
                        } else {
                            if (mContext != null) {
                                minMaxifyNew.updateQuantity(currentProduct, "plus", mContext)
                            }
                            refreshQuantityText(currentProduct, true)
                            updateCartButton(stock!!,currentProduct)
                        }
                    } catch (ex: Exception) { ex.printStackTrace() }
                }
                // Chooses the action by comparing the button's current label, in lower case, with
                // the translated remove and choose-options labels. Any other label, such as add or
                // update, falls through to adding. Labels for disabled states cannot reach this
                // because the button is disabled.
                binding.btnAddToCart.setOnClickListener {
                    try {
                        val removeCartText = LanguageUtils.fetchTranslation(CartStrings.removeCart, mContext!!.getString(R.string.remove_cart))
                        val chooseOptionsText = LanguageUtils.fetchTranslation(CartStrings.chooseOptions, mContext.getString(R.string.choose_options))
                        val btnText = binding.btnAddToCart.text.toString().lowercase()
                            when (btnText) {
                            removeCartText.lowercase() -> {
                                // Removal happens only when the field was stepped down to 0 or
                                // below. Otherwise the current quantity is written and a quantity
                                // toast follows.
                                if (currentProduct.quantity <= 0) {
                                    removeFromCart(mContext, currentProduct)
                                    AppUtils.showToast(mContext, LanguageUtils.fetchTranslation(CartStrings.productRemoved, mContext.getString(R.string.toast_cart_product_removed)))
                                    onUpdate()
                                } else {
                                    CartRepository.updateQuantity(currentProduct)
                                    changeQuantity(mContext, currentProduct, true, false) { onUpdate() }
                                    // The translated message carries a {{quantity}} placeholder
                                    // that is replaced with the product's current quantity.
                                    val msg = LanguageUtils.fetchTranslation(CartStrings.quantityUpdated, mContext.getString(R.string.toast_cart_quantity_message))!!.replace("{{quantity}}", currentProduct.quantity.toString(), false)
                                    AppUtils.showToast(mContext, msg)
                                }
                            }
                            chooseOptionsText.lowercase() -> this@ProductGridAdapter.onItemClick(currentProduct)
                            else -> {
                                // A product still at 0 is first raised to 1. If the limit refuses
                                // that, the add is skipped and a toast shown, but the card is
                                // still rebound.
                                if (currentProduct.quantity > 0) {
                                    addToCart(currentProduct)
                                } else {
                                    if (currentProduct.incrementQuantity())
                                        addToCart(currentProduct)
                                    else
                                        AppUtils.showToast(mContext, LanguageUtils.fetchTranslation(CartStrings.quantityLimitReached, mContext.getString(R.string.toast_product_quantity_limit_reached)))
                                }
                                onUpdate()
                            }
                        }
                    } catch (ex: Exception) { ex.printStackTrace() }
                }
                // Does nothing to the quantity at 0 or below. With min/max rules, an item not yet
                // in the cart cannot go below its minimum quantity and a toast says so. The button
                // state is recomputed even when nothing changed.
                binding.ivDecrease.setOnClickListener {
                    if (currentProduct.quantity > 0) {
                        if (AppConfig.minMaxifyEnabled) {
                            if (!(CartRepository.isInCart(currentProduct)) && currentProduct.quantity == currentProduct.minimumQuantity) {
                                ViewUtils.showToast(mContext, LanguageUtils.fetchTranslation(QuantityStrings.minimumQuantity, "Minimum Quantity is") + " " + currentProduct.minimumQuantity)
                            } else if (mContext != null) {
                                minMaxifyNew.updateQuantity(currentProduct, "minus", mContext)
                            }
                        } else {
                            currentProduct.decrementQuantity()
                        }
                        refreshQuantityText(currentProduct, false)
                    }
                    updateCartButton(stock!!, currentProduct)
                }
                // Both stepper icons take the buy-button color. A color string that cannot be
                // parsed throws, and the exception is reported.
                DrawableCompat.setTint(binding.ivIncrease.drawable, Color.parseColor(AppConstants.BUY_BUTTON_COLOR))
                DrawableCompat.setTint(binding.ivDecrease.drawable, Color.parseColor(AppConstants.BUY_BUTTON_COLOR))
            } catch (ex: Exception) {
                MyApplicationKt.reportException(ex, false)
                ex.printStackTrace()
            }
        }

        /**
         * Plus path: if the item is in the cart and the add button started this, the product is
         * only marked pending and not raised. Otherwise, with all options selected, the quantity
         * is raised and written through incrementAndNotify. Minus path: it stops if options are
         * missing, lowers the quantity, writes or removes through decrementAndNotify, then
         * refreshes the icons. A null context does nothing.
         */
        private fun changeQuantity(
            mContext: Context?,
            product: Product,
            isPlus: Boolean,
            isPlusMinusTrigger: Boolean,
            onUpdate: () -> Unit,
        ) {
            if (mContext == null) return
            if (isPlus) {
                if (CartRepository.isInCart(product) && isPlusMinusTrigger) {
                    productPageUrl = product.productID
                    setQuantityTriggered(true)
                } else if (allOptionsSelected(product)) {
                    if (!AppConfig.minMaxifyEnabled) {
                        if (product.incrementQuantity()) {
                            incrementAndNotify(product, mContext,isPlusMinusTrigger,onUpdate)
                        } else {
                            AppUtils.showToast(
                                mContext,
                                LanguageUtils.fetchTranslation(CartStrings.quantityLimitReached, mContext.getString(R.string.toast_product_quantity_limit_reached))
                            )
                        }
                    } else {
                        // The min/max path does not check for a limit before writing.
                        // incrementAndNotify always runs after minMaxifyNew.updateQuantity.
                        minMaxifyNew.updateQuantity(product, "plus", mContext)
                        ViewUtils.refreshCartCount(mContext, mContext as Activity)
                        incrementAndNotify(product, mContext,isPlusMinusTrigger,onUpdate)
                    }
                }
            }
            else {
                if (!allOptionsSelected(product)) return
                if (!AppConfig.minMaxifyEnabled) {
                    // When decrementQuantity returns false nothing is written, but the icons below
                    // are still refreshed.
                    if (product.decrementQuantity()) decrementAndNotify(mContext, product)
                } else {
                    minMaxifyNew.updateQuantity(product, "minus", mContext)
                    decrementAndNotify(mContext, product)
                    ViewUtils.refreshCartCount(mContext, mContext as Activity)
                }
                updateQuantityIcons(mContext, product)
            }
        }

        /**
         * Removes the item from the cart with cause "manual", refreshes the bound views, records
         * the removal, syncs the cart, shows a toast and updates the cart badge and icons. It
         * needs a context and all options selected.
         */
        private fun removeFromCart(mContext: Context?, product: Product) {
            if (mContext == null || !allOptionsSelected(product)) return
            CartRepository.removeFromCart(
                product,
                EventCategory.COLLECTION.value,
                JSONObject().put(EventParams.CAUSE_OF_REMOVE.value, "manual")
            )
            // Makes data binding re-evaluate the expressions bound through setProduct in
            // bindTitle.
            binding.invalidateAll()
            CartActions.trackRemoveFromCart(product)
            CartActions.syncCart(mContext)
            AppUtils.showToast(mContext, LanguageUtils.fetchTranslation(CartStrings.productRemoved, mContext.getString(R.string.toast_cart_product_removed)))
            refreshCart(mContext)
            updateQuantityIcons(mContext, product)
        }

        /**
         * Places the plus/minus container on the current constraints. Its bottom constraint is
         * always cleared first. At image bottom, the container sits on the image's bottom edge and
         * the details block moves below it. Otherwise the container is aligned to the image's top
         * when plus_minus_at_top is set, or to the parent's bottom.
         */
        private fun applyPlusMinusConstraints() {
            val cs = ConstraintSet()
            cs.clone(binding.clProductGrid)
            cs.clear(binding.plusMinusContainer.id, ConstraintSet.BOTTOM)
            if (AppConfig.showPlusMinusAtImageBottom) {
                cs.clear(binding.llProductDetails.id, ConstraintSet.TOP)
                cs.clear(binding.plusMinusContainer.id, ConstraintSet.TOP)
                cs.connect(
                    binding.plusMinusContainer.id,
                    ConstraintSet.BOTTOM,
                    binding.imagePager.id,
                    ConstraintSet.BOTTOM
                )
                cs.connect(binding.llProductDetails.id, ConstraintSet.TOP, binding.plusMinusContainer.id, ConstraintSet.BOTTOM)
            } else {
                if (AppConfig.plus_minus_at_top) {
                    cs.connect(
                        binding.plusMinusContainer.id,
                        ConstraintSet.TOP,
                        binding.imagePager.id,
                        ConstraintSet.TOP
                    )
                } else {
                    cs.connect(binding.plusMinusContainer.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                }
            }
            cs.applyTo(binding.clProductGrid)
        }

        /**
         * The pending look: details at half opacity, progress bar shown and add button hidden.
         * bindPlusMinus rebuilds the same look from productPageUrl when the card is bound again.
         */
        private fun setQuantityTriggered(isQuantityTriggered: Boolean) {
            binding.llProductDetails.alpha = if (isQuantityTriggered) 0.5f else 1f
            binding.progressBar.visibility = if (isQuantityTriggered) View.VISIBLE else View.GONE
            binding.llAddButton.visibility = if (isQuantityTriggered) View.GONE else View.VISIBLE
        }
        /**
         * The context has to be an Activity; the cast throws ClassCastException otherwise.
         */
        private fun refreshCart(mContext: Context?) {
            ViewUtils.refreshCartCount(mContext, mContext as Activity)
        }

        /**
         * Runs after a decrement. At quantity 0 the item is removed from the cart with cause
         * "manual", tracked and synced. Otherwise the new quantity is stored and shown in a toast.
         * In both cases the product is marked in productPageUrl.
         */
        private fun decrementAndNotify(mContext: Context?, product: Product) {
            if (mContext == null) { return }
            if (product.quantity == 0) {
                productPageUrl = product.productID
                CartRepository.removeFromCart(product, EventCategory.COLLECTION.value, JSONObject().put(EventParams.CAUSE_OF_REMOVE.value, "manual"))
                binding.invalidateAll()
                CartActions.trackRemoveFromCart(product)
                CartActions.syncCart(mContext)
                AppUtils.showToast(mContext, LanguageUtils.fetchTranslation(CartStrings.productRemoved, mContext.getString(R.string.toast_cart_product_removed)))
            } else {
                productPageUrl = product.productID
                CartRepository.updateQuantity(product)
                binding.invalidateAll()
                AppUtils.showToast(mContext, LanguageUtils.fetchTranslation(CartStrings.quantityUpdated, mContext.getString(R.string.toast_cart_quantity_message))!!.replace("{{quantity}}", product.quantity.toString(), false))
            }
        }

        /**
         * With all options selected, writes to the cart. An item already in the cart gets its
         * quantity updated; a false result leads to a toast when the cart limit is exceeded. A new
         * item is added with a source tag ending ":addBtnPlusClicked". After that, updateCartState
         * runs the in-cart write and its toasts again. Any failure is reported and logged.
         */
        private fun addToCart(product: Product) {
            try {
                if (allOptionsSelected(product)) {
                    if (CartRepository.isInCart(product)) {
                        if (CartRepository.updateQuantity(product)) {
                            val msg = LanguageUtils.fetchTranslation(CartStrings.quantityUpdated, context!!.getString(R.string.toast_cart_quantity_message))!!.replace("{{quantity}}",product.quantity.toString(),false)
                            AppUtils.showToast(
                                context!!,
                                msg
                            )
                        }
                        else {
                            try {
                                if (AppConfig.restrictCartLimitEnabled) {
                                    if (CartRepository.isCartLimitExceeded(product)) {
                                        val ctx = context
                                        if (ctx != null) {
                                            AppUtils.showToast(ctx, LanguageUtils.fetchTranslation(CartStrings.cartLimitRestricted, ctx.getString(R.string.toast_cart_quantity_limit_restricted)))
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        if (CartRepository.addToCart(
                                product,
                                MyApplicationKt.database.sdkHandler,
                                context,
                                EventCategory.COLLECTION.value + ":addBtnPlusClicked"
                            )
                        ) {
                            context?.let {
                                AppUtils.showToast(
                                    it,
                                    LanguageUtils.fetchTranslation(CartStrings.productAdded, it.getString(R.string.toast_cart_product_added))
                                )
                            }
                        }
                    }
                    refreshQuantityText(product, true)
                    updateCartState(context,product)
                    CartActions.trackCartUpdate(product)
                    // Wakes any thread waiting on this holder's monitor. Object.notify has to be
                    // called while holding that monitor, which is why it sits inside synchronized.
                    synchronized(this) {
                        (this as Object).notify()
                    }
                }
            } catch (e: Exception) {
                MyApplicationKt.reportException(e, false)
                e.printStackTrace()
                AppLogger.logException(EventCategory.COLLECTION.value, "addBtnPlusClicked", e)
            }
        }

        /**
         * Writes the current quantity to the cart. An item already in the cart is updated, with a
         * toast unless min/max rules are on. Any other item is added, with a toast only when that
         * succeeds. The icons, cart badge and tracking then run in either case. A null context
         * does nothing.
         */
        private fun updateCartState(mContext: Context?, product: Product) {
            if (mContext == null) return
            if (CartRepository.isInCart(product)) {
                CartRepository.updateQuantity(product)
                if (!AppConfig.minMaxifyEnabled) {
                    AppUtils.showToast(mContext, LanguageUtils.fetchTranslation(CartStrings.quantityUpdated, mContext.getString(R.string.toast_cart_quantity_message))!!.replace("{{quantity}}", product.quantity.toString(), false))
                }
                binding.invalidateAll()
            } else {
                // Fallback if not in cart
                if (CartRepository.addToCart(
                        product,
                        MyApplicationKt.database.sdkHandler,
                        mContext,
                        EventCategory.COLLECTION.value
                    )
                ) {
                    AppUtils.showToast(mContext, LanguageUtils.fetchTranslation(CartStrings.productAdded, mContext.getString(R.string.toast_cart_product_added)))
                    binding.invalidateAll()
                }
            }
            updateQuantityIcons(mContext, product)
            refreshCart(mContext)
            CartActions.trackCartUpdate(product)
        }

        /**
         * A null subtitle leaves the view as the recycled card had it. HTML is turned into plain
         * text and whitespace and control characters are trimmed from both ends, so "<b> Soft
         * </b>" shows as "Soft".
         */
        fun bindSubTitle(subTitleFlag: Boolean, subTitle: String?, secondaryTextColor: ColorStateList?) {
            subTitle?.let {
                if (subTitleFlag) {
                    binding.tvSubtitle.text = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim { ch -> ch <= ' ' }
                    secondaryTextColor?.let { color ->
                        binding.tvSubtitle.setTextColor(color)
                    }
                    binding.tvSubtitle.visibility = View.VISIBLE
                } else {
                    binding.tvSubtitle.visibility = View.GONE
                }
            }
        }


        /**
         * A null vendor leaves the view as it was. Otherwise the flag chooses between a bold
         * vendor line in VENDOR_TEXT_COLOR and hiding it.
         */
        fun bindVendor(vendorFlag: Boolean, vendor: String?) {
            vendor?.let {
                if (vendorFlag) {
                    binding.tvVendor.visibility = View.VISIBLE
                    binding.tvVendor.text = it
                    binding.tvVendor.setTypeface(AppConstants.TYPEFACE_BOLD)
                    binding.tvVendor.setTextColor(Color.parseColor(AppConstants.VENDOR_TEXT_COLOR))
                } else {
                    binding.tvVendor.visibility = View.GONE
                }
            }
        }

        /**
         * When the wishlist feature is on, the secondary button pair is used for the custom layout
         * or wishlist-at-top, and the centre pair otherwise. The filled or empty heart is read
         * from the database on bind. On tap the database is checked again, so the toggle follows
         * the stored state. With growaveEnabled and a current user, the local write happens only
         * inside the integration call's callback, and no toast is shown.
         */
        fun bindWishlist(qualaroSqliteHelper: CartDbHelper?, product: Product) {
            if (AppConfig.productWishlistFlagEnabled) {
                var wishImage: ImageView = binding.wishButtonCenter
                var wishBtn: View = binding.wishlistLayoutCenter
                if (AppConfig.customAddToCartLayout || AppConfig.wishlist_at_top) {
                    wishImage = binding.secondaryWishListButtonCenter
                    wishBtn = binding.SecondaryWishlistLayout
                }
                if (CartRepository.isInWishlist(product.productID, qualaroSqliteHelper)) {
                    wishImage.setImageResource(R.drawable.ic_baseline_favorite_36)
                } else {
                    wishImage.setImageResource(R.drawable.ic_baseline_favorite_border_36)
                }
                wishBtn.visibility = View.VISIBLE
                wishBtn.setOnClickListener {
                    if (!CartRepository.isInWishlist(product.productID, qualaroSqliteHelper)) {
                        animateWishIcon(context, wishImage, R.drawable.ic_baseline_favorite_36)
                        if (AppConfig.growaveEnabled && UserSession.getCurrentUser() != null) {
                            Growave.addToWishlist(product.productID, null) {
                                CartRepository.addToWishlist(product, qualaroSqliteHelper, context)
                            }
                        } else {
                            CartRepository.addToWishlist(product, qualaroSqliteHelper, context)
                            ViewUtils.showToast(context, LanguageUtils.fetchTranslation(WishlistStrings.itemAdded, context?.resources?.getString(R.string.item_added_wishlist)))
                        }
                        CartActions.trackAddToWishlist(product,context)
                        AnalyticsHelper.logAddToWishlist(context, product)
                        // Changes the in-memory product only. The icon is drawn from the database
                        // on the next bind.
                        product.isFavorite = true
                    } else {
                        if (AppConfig.growaveEnabled && UserSession.getCurrentUser() != null) {
                            Growave.removeFromWishlist(product.productID, null) {
                                CartRepository.removeFromWishlist(product, qualaroSqliteHelper, context)
                            }

                        } else {
                            CartRepository.removeFromWishlist(product, qualaroSqliteHelper, context)
                            ViewUtils.showToast(context, LanguageUtils.fetchTranslation(WishlistStrings.itemRemoved, context?.resources?.getString(R.string.item_removed_wishlist)))
                        }
                        CartActions.trackRemoveFromWishlist(product,context)
                        product.isFavorite = false
                        animateWishIcon(context, wishImage, R.drawable.ic_baseline_favorite_border_36)
                    }
                }
            } else {
                // With the feature off, both wishlist buttons are hidden so recycled cards do not
                // keep one.
                binding.SecondaryWishlistLayout.visibility = View.GONE
                binding.wishlistLayoutCenter.visibility = View.GONE
            }
        }

        /**
         * An empty HIDE_BUY_BUTTON_TAG hides nothing. The check is a case-sensitive substring
         * match on the tags text, so a tag of "sale" also matches "wholesale". Matching products
         * lose both the add button and the add-to-cart row.
         */
        fun hideBuyButtonByTag(selectedProduct: Product, holder: ProductItemBinding) {
            try {
                if (AppConstants.HIDE_BUY_BUTTON_TAG.isNotEmpty()) {
                    if (selectedProduct.tags.contains(AppConstants.HIDE_BUY_BUTTON_TAG, false)) {
                        holder.llAddButton.visibility = View.GONE
                        holder.llAddToCart.visibility = View.GONE
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }

        /**
         * Only these four exact spellings are blanked, so "DEFAULT TITLE" is kept. The configured
         * default_variant is blanked as well when hideDefaultVariantEnabled is on. This changes
         * the product itself, so later binds see the empty title.
         */
        fun normalizeOptionTitle(product: Product) {
            if (product.optionTitle == "Default Title" ||
                product.optionTitle == "Default" ||
                product.optionTitle == "default title" ||
                product.optionTitle == "default"
            ) {
                product.optionTitle = AppConstants.EMPTY_STRING
            }
            if (AppConfig.hideDefaultVariantEnabled && product.optionTitle == AppConfig.default_variant) {
                product.optionTitle = AppConstants.EMPTY_STRING
            }
        }

        /**
         * Only with borderEnabled: the card gets the border background and the same padding on all
         * four sides, converted from dp. It runs after bindGridlines, so this background replaces
         * the gridline one.
         */
        fun bindPadding(mContext: Context?, padding: Int) {
            if (borderEnabled && mContext != null) {
                binding.clProductGrid.background = ContextCompat.getDrawable(mContext, R.drawable.grid_border_line)
                val pad = ViewUtils.dpToPx(padding.toDouble())
                binding.clProductGrid.setPadding(pad, pad, pad, pad)
            }
        }

        /**
         * Replaces the option title with the stored selection for this product ID. An empty result
         * leaves the title as it was, and a null result throws at !!, which is caught and leaves
         * it unchanged.
         */
        fun bindSelectedOptionTitle(product: Product) {
            try {
                val selected_option = CartRepository.getSelectedOptionTitle(
                    product.productID,
                    MyApplicationKt.database.sdkHandler
                )!!
                if (selected_option.isNotEmpty()) {
                    product.optionTitle = selected_option
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun bindTextAlignment(centreContentsFlag: Boolean) {
            binding.tvProductName.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            binding.tvVendor.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            binding.tvSubtitle.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            binding.tvOptionTitle.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            binding.tvDiscountPercentage.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            binding.tvSecondaryRetailPrice.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            binding.tvMetaField.textAlignment = if (centreContentsFlag) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            // The cast requires llPriceLayout's parent to be a LinearLayout. The layout gravity is
            // set to START only in the non-centred case; the centred case relies only on the row's
            // own gravity below.
            if (!centreContentsFlag) {
                (binding.llPriceLayout.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.START
            }
            binding.llPriceLayout.gravity = if (centreContentsFlag) Gravity.CENTER else Gravity.START
        }

        /**
         * Defaults are set first so recycled cards lose earlier overrides, then the bold-name and
         * plain-selling-price options are applied.
         */
        fun bindTypeface() {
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
         * Returns true and shows the contact widget instead of prices and cart controls when the
         * feature is on and the tags match. When the feature is on but the tags do not match, the
         * price row is shown again and the widget is hidden, keeping its space only when
         * showContactForPrice is set. When the feature is off nothing changes.
         */
        fun bindContactForPrice(product: Product): Boolean {
            if (AppConfig.contactForPriceEnabled) {
                if (AppUtils.hasMatchingTag(product.tags)) {
                    context?.let {
                        binding.contactForPriceWidget.bind(it, product.name, product.productID)
                    }
                    setPriceRowVisibility(false)
                    hideDiscountViews()
                    binding.contactForPriceWidget.visibility = View.VISIBLE
                    return true
                }
            }
            if (AppConfig.contactForPriceEnabled) {
                setPriceRowVisibility(true)
                binding.contactForPriceWidget.visibility = if (showContactForPrice) View.INVISIBLE else View.GONE
            }
            return false
        }

        /**
         * With gridlines off the card is plain white. With them on, a valid color draws a 2-wide
         * border. An empty or invalid color leaves the background as it was.
         */
        fun bindGridlines(showGridlines: Boolean) {
            val color = gridlinesColor
            if (!showGridlines) {
                binding.clProductGrid.setBackgroundColor(Color.WHITE)
            } else if (color != null && ColorValidator.isValidColor(color)) {
                binding.clProductGrid.background = context?.let { BorderDrawable(it, Color.parseColor(color), 2) }
            }
        }

        /**
         * Hands the product to data binding, then sets the name. When names are hidden, the SKU is
         * shown at 12sp if it is not blank, and the view is hidden if it is.
         */
        fun bindTitle(product: Product, lineCount: Int) {
            binding.setProduct(product)
            val textView = binding.tvProductName
            if (!hideProductName) {
                textView.text = product.name
            } else {
                val sku = product.sku
                if (!sku.isBlank()) {
                    context?.let {
                        textView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            AppUtils.spToPx(12f, it)
                        )
                    }
                    textView.visibility = View.VISIBLE
                    textView.text = product.sku
                } else {
                    textView.visibility = View.GONE
                }
            }

            if(lineCount > 1) {
                textView.setLines(lineCount)
            } else {
                textView.setLines(1)
            }

        }

        /**
         * Shown only when the grid option is on and the text is not empty, in bold, with
         * BADGE_COLOR when that string is not empty.
         */
        fun bindMetaField(metaField: String) {
            val metaFieldView = binding.tvMetaField
            if (AppConfig.showMetafieldInGridAndSlider && metaField.isNotEmpty()) {
                metaFieldView.typeface = AppConstants.TYPEFACE_BOLD
                if (AppConstants.BADGE_COLOR.isNotEmpty()) {
                    metaFieldView.setTextColor(Color.parseColor(AppConstants.BADGE_COLOR))
                }
                metaFieldView.text = metaField
                metaFieldView.visibility = View.VISIBLE
            } else {
                metaFieldView.visibility = View.GONE
            }
        }

        /**
         * When the flag is on, the title shows as "PER" plus its upper-case form in the device's
         * locale; for example "kg" becomes "PERKG". A null title with the flag on leaves the view
         * as it was.
         */
        fun bindOptionTitle(
            optionTitleFlag: Boolean,
            optionTitle: String?,
            primaryTextColor: ColorStateList?
        ) {
            if (optionTitleFlag) {
                optionTitle?.let {
                    val formattedText = "PER${it.uppercase(Locale.getDefault())}"
                    binding.tvOptionTitle.visibility = View.VISIBLE
                    binding.tvOptionTitle.text = formattedText
                    primaryTextColor?.let { color -> binding.tvOptionTitle.setTextColor(color) }
                }
            } else {
                binding.tvOptionTitle.visibility = View.GONE
            }
        }

        /**
         * Does nothing while OUT_OF_STOCK_IMAGE is off, so the overlay keeps its layout or
         * recycled state. With a configured image URL, that image is shown over half-transparent
         * white; otherwise the text label is shown over half-transparent black. Alpha 128 out of
         * 255 is about 50 percent.
         */
        fun bindStockStatus(stockAvailable: Boolean) {
            // An out-of-stock product shows the overlay; an in-stock product hides it.
            if (AppConstants.OUT_OF_STOCK_IMAGE) {
                if (!stockAvailable) {
                    binding.outOfStockLayout.visibility = View.VISIBLE
                    if (AppConstants.OUT_OF_STOCK_IMAGE_URL.isNotEmpty()) {
                        binding.tvOutOfStock.visibility = View.GONE
                        binding.outOfStockImage.visibility = View.VISIBLE
                        binding.outOfStockImage.loadImage(AppConstants.OUT_OF_STOCK_IMAGE_URL)
                        context?.let {
                            binding.outOfStockLayout.setBackgroundColor(
                                ColorUtils.setAlphaComponent(
                                    ContextCompat.getColor(it, R.color.white),
                                    128
                                )
                            )
                        }
                    } else {
                        binding.tvOutOfStock.visibility = View.VISIBLE
                        binding.outOfStockImage.visibility = View.GONE
                        context?.let {
                            binding.outOfStockLayout.setBackgroundColor(
                                ColorUtils.setAlphaComponent(
                                    ContextCompat.getColor(it, R.color.black),
                                    128
                                )
                            )
                        }
                    }
                } else {
                    binding.outOfStockLayout.visibility = View.GONE
                }
            }
        }

        /**
         * Sizes the overlay as a percentage of the image. Width is imageWidth * percentage / 100
         * in integer math, so 300 px at 40 gives 120. Square overlays use the same value for
         * height, others scale imageHeight. Position 1 pins to the start, 2 to the end, 3 to both,
         * which centres it; any other value leaves no horizontal constraint once the two are
         * cleared. Loading needs a non-null context.
         */
        fun bindOverlayImage(product: Product, imageWidth: Int) {
            if (product.overlayImage?.url?.isNotEmpty() == true) {
                val percentage: Int = product.overlayImage.scalePercentage
                binding.ivOverlayImage.layoutParams.width = (imageWidth * percentage / 100)
                if (product.overlayImage.square) {
                    binding.ivOverlayImage.layoutParams.height = (imageWidth * percentage / 100)
                } else {
                    binding.ivOverlayImage.layoutParams.height = (imageHeight * percentage / 100)
                }
                val constraintSet = ConstraintSet()
                constraintSet.clone(binding.clProductGrid)
                constraintSet.clear(binding.ivOverlayImage.id, ConstraintSet.START)
                constraintSet.clear(binding.ivOverlayImage.id, ConstraintSet.END)
                when (product.overlayImage.position) {
                    1 -> constraintSet.connect(
                        binding.ivOverlayImage.id,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START
                    )
                    2 -> constraintSet.connect(
                        binding.ivOverlayImage.id,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END
                    )
                    3 -> {
                        constraintSet.connect(
                            binding.ivOverlayImage.id,
                            ConstraintSet.START,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.START
                        )
                        constraintSet.connect(
                            binding.ivOverlayImage.id,
                            ConstraintSet.END,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.END
                        )
                    }
                }
                constraintSet.applyTo(binding.clProductGrid)
                Glide.with(context!!)
                    .load(product.overlayImage.url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(
                        RequestOptions().override(
                            imageWidth * percentage / 100,
                            imageWidth * percentage / 100
                        )
                            .centerInside()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontAnimate()
                            .dontTransform()
                    )
                    .into(binding.ivOverlayImage)
                binding.ivOverlayImage.visibility = View.VISIBLE
            } else {
                binding.ivOverlayImage.visibility = View.GONE
            }
        }

        /**
         * Selling price 0 hides every price view. A struck-through retail price and discounts
         * appear only when retail is above selling. Equal prices, or retail below selling, take
         * the plain branch, and so does a null retail, which is set to 0 first. For example,
         * retail 500 and selling 400 give a struck-through 500 and a 20% discount. The membership
         * price is always applied at the end.
         */
        fun bindPrices(product: Product, mrpFlag: Boolean,secondaryMrpFlag: Boolean, decimalDisabled: Boolean,discountFlag :Boolean,alternateDiscountFlag:Boolean) {
            // Selling price
            binding.tvSellingPrice.text = PriceFormatter.formatPrice(product.sellingPrice, decimalDisabled)
            binding.tvSellingPrice.visibility = View.VISIBLE

            // Retail price fallback
            if (product.retailPrice == null) {
                product.retailPrice = 0f
            }

            // Main logic
            if (product.sellingPrice == 0f) {
                binding.tvRetailPrice.visibility = View.GONE
                binding.tvSellingPrice.visibility = View.GONE
                binding.tvDiscountPercentage.visibility = View.GONE
                binding.tvAlternateDiscount.visibility = View.GONE

            } else if (product.retailPrice != product.sellingPrice && !(product.retailPrice.toFloat() < product.sellingPrice.toFloat())) {
                // Apply SELLING_PRICE_LABEL if nonzero
                if (AppConstants.SELLING_PRICE_LABEL != 0) {
                    // The TextView textSize property is read as sp. A value of 0 keeps the
                    // layout's size.
                    binding.tvSellingPrice.textSize = AppConstants.SELLING_PRICE_LABEL.toFloat()
                }

                // MRP price
                if (mrpFlag) {
                    binding.tvRetailPrice.visibility = View.VISIBLE
                    binding.tvRetailPrice.text = PriceFormatter.formatPrice(product.retailPrice, decimalDisabled)
                    binding.tvRetailPrice.setPaintFlags(binding.tvRetailPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
                } else {
                    binding.tvRetailPrice.visibility = View.GONE
                }

                // Secondary MRP price
                if (secondaryMrpFlag) {
                    binding.tvSecondaryRetailPrice.setText(product.retailPrice.let {
                        PriceFormatter.formatPrice(it, decimalDisabled)
                    })
                    binding.tvSecondaryRetailPrice.setPaintFlags(binding.tvSecondaryRetailPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
                    binding.tvSecondaryRetailPrice.visibility = View.VISIBLE
                } else {
                    binding.tvSecondaryRetailPrice.setVisibility(View.GONE)
                }


                // Discount
                if (discountFlag) {
                    if (AppConfig.showDiscountValue) {
                        AppUtils.setDiscountValue(product.retailPrice.toFloat(), product.sellingPrice.toFloat(), binding.tvDiscountPercentage)
                    } else {
                        // Same formula as applySecondaryDiscount: (500 - 400) / 500 * 100 gives
                        // 20.
                        val discount: Float = (product.retailPrice.toFloat()
                                - product.sellingPrice.toFloat()) / product.retailPrice
                            .toFloat() * 100.0f
                        binding.tvDiscountPercentage.text = PriceFormatter.formatDiscount(discount)
                    }
                    binding.tvDiscountPercentage.setTextColor(Color.parseColor(AppConstants.DISCOUNT_TEXT_COLOR))
                    binding.tvDiscountPercentage.visibility = View.VISIBLE
                } else {
                    binding.tvDiscountPercentage.visibility = View.GONE
                }

                // The left-aligned grid always shows tvSecondaryDiscount, with horizontal bias 1.0
                // for right, 0.5 for centre and 0.0 otherwise, then fills it in unless retail is
                // 0.
                if (AppConfig.leftAlignedGridView) {
                    val params = binding.tvSecondaryDiscount.layoutParams as ConstraintLayout.LayoutParams
                    params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    val showDiscountPosition = AppConfig.showDiscountPosition
                    params.horizontalBias = when (showDiscountPosition) {
                        AppConstants.ALIGN_RIGHT -> 1.0f
                        AppConstants.ALIGN_CENTER -> 0.5f
                        else -> 0.0f
                    }
                    binding.tvSecondaryDiscount.setLayoutParams(params)
                    if (product.retailPrice != 0f)
                        applySecondaryDiscount(binding.tvSecondaryDiscount, product)
                }

                // The alternate badge takes over from tvSecondaryDiscount. The check on retail is
                // 0 avoids dividing by zero in applySecondaryDiscount.
                if (alternateDiscountFlag) {
                    binding.tvSecondaryDiscount.setVisibility(View.GONE)

                    if (product.retailPrice != 0f)
                        applySecondaryDiscount(binding.tvAlternateDiscount, product)
                } else {
                    binding.tvAlternateDiscount.setVisibility(View.GONE)
                }

            } else {
                // No strike price
                binding.tvRetailPrice.visibility = View.GONE
                binding.tvDiscountPercentage.visibility = View.GONE
                binding.tvAlternateDiscount.visibility = View.GONE
                binding.tvSecondaryRetailPrice.visibility = View.GONE
            }
            // When discounts show on all pages, the alternate badge and secondary retail price are
            // hidden and AppUtils.applyPriceDisplay arranges the three main price views itself.
            if (AppConfig.showDiscountInAllPages) {
                binding.tvAlternateDiscount.setVisibility(View.GONE)
                binding.tvSecondaryRetailPrice.setVisibility(View.GONE)
                AppUtils.applyPriceDisplay(binding.tvRetailPrice,binding.tvSellingPrice,binding.tvDiscountPercentage,product.retailPrice.toFloat(), product.sellingPrice.toFloat())
            }
            // The retail and discount views passed here are the ones the current mode uses:
            // secondary retail in vertical display, and the left-aligned, alternate or main
            // discount badge in that order of preference.
            AppUtils.updateMembershipPrice(product.sellingPrice.toFloat(), binding.tvMembershipPrice, binding.ivMembership, binding.clMembership, decimalDisabled,product.metaField,if (secondaryMrpFlag) binding.tvSecondaryRetailPrice else binding.tvRetailPrice,
                if (AppConfig.leftAlignedGridView) binding.tvSecondaryDiscount else if(alternateDiscountFlag) binding.tvAlternateDiscount else binding.tvDiscountPercentage)

            }

        /**
         * A new ProductImageAdapter is built on every bind. The pager and its pages both open the
         * product on tap. Padding is 5 dp on every side unless removeImagePadding is set. The
         * local padding hides the adapter's padding field.
         */
        fun bindImages(
            imageUrl: String,
            placeholderDrawable: Drawable?,
            aspectRatio: Double,
            imageWidth: Int,
            imageHeight: Int,
            product: Product,
        ) {
            binding.imagePager.setOnClickListener {
                onItemClick(product)
            }
            val adapter = ProductImageAdapter(
                imageUrl,
                useScreenWidth,
                placeholderDrawable,
                aspectRatio,
                imageWidth,
                imageHeight,
                false,
                product
            ) { onItemClick(product) }
            binding.imagePager.adapter = adapter
            val size = ViewUtils.dpToPx(5.0)
            val padding = if (removeImagePadding) 0 else size
            binding.imagePager.setPadding(padding, padding, padding, padding)
        }

        /**
         * When the flag is on, tints the add and stepper controls, loads the cart quantity into
         * the product and restores the pending look if productPageUrl matches this product. The
         * add button sends popup-variant products to onVariantBottomClick; otherwise it takes the
         * plus path as the add-button trigger, which is the only path that rebinds after raising.
         * Plus and minus use the non-trigger path. The layout is hidden for the custom add-to-cart
         * layout.
         */
        fun bindPlusMinus(
            plusMinusFlag: Boolean,
            mContext: Context?,
            product: Product,
            onUpdate: () -> Unit,
        ) {
            if (plusMinusFlag) {
                // A null BUY_BUTTON_COLOR skips the tinting, and the controls keep their current
                // colors.
                AppConstants.BUY_BUTTON_COLOR?.let {
                    val buttonColor = Color.parseColor(it)
                    binding.cvAddButton.setCardBackgroundColor(buttonColor)
                    DrawableCompat.setTint(binding.ivPlus.drawable, buttonColor)
                    DrawableCompat.setTint(binding.ivMinus.drawable, buttonColor)

                }
                val quantity = CartRepository.getCartQuantity(product, MyApplicationKt.database.sdkHandler)
                product.quantity = quantity
                // A null cart quantity leaves the stepper and add label as they were.
                if (quantity != null) {
                    setQuantityVisibility(quantity)
                }
                binding.llProductDetails.alpha =
                    if (productPageUrl == product.productID) 0.5f else 1f
                binding.progressBar.visibility =
                    if (productPageUrl == product.productID) View.VISIBLE else View.GONE
                binding.llAddButton.visibility =
                    if (productPageUrl == product.productID) View.GONE else View.VISIBLE

                if (productPageUrl == product.productID) {
                    updateQuantityIcons(mContext, product)
                }
                binding.cvAddButton.setOnClickListener {
                    if (AppConfig.variantsAsPopupEnabled) {
                        onVariantBottomClick(product)
                    } else {
                        changeQuantity(mContext, product, true, true) { onUpdate() }
                    }
                }
                binding.ivPlus.setOnClickListener {
                    changeQuantity(mContext, product, true, false) { onUpdate() }
                }
                binding.ivMinus.setOnClickListener {
                    changeQuantity(mContext, product, false, false) { onUpdate() }
                }
                applyPlusMinusConstraints()
                binding.rlPlusMinusLayout.visibility = if (!AppConfig.customAddToCartLayout) View.VISIBLE else View.GONE
            } else {
                binding.rlPlusMinusLayout.visibility = View.GONE
            }
        }

        /**
         * Shows the rating badge only when both the review count and the star rating are above 0.
         * The badge always sits on the image's bottom edge, and its horizontal place comes from
         * showRatingsPostion, compared case-insensitively: centre, right, or left for null and any
         * other value. Left-aligned grids hide it. Any failure only prints the stack trace.
         */
        fun bindRating(product: Product) {
            try {
                if (product.reviewCount != null && product.reviewCount!!.toInt() > 0 && product.starRating != null && product.starRating!!.toDouble() > 0) {
                    binding.tvReviewCount.text = product.reviewCount.toString()
                    binding.tvRating.text = product.starRating.toString()
                    context?.let {
                        binding.lLRatingView.background.colorFilter = AppUtils.createTintColorFilter(
                            ContextCompat.getColor(it, R.color.very_light_grey)
                        )
                    }
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(binding.clProductGrid)
                    constraintSet.clear(binding.lLRatingView.id, ConstraintSet.START)
                    val showRatingsPostion = AppConfig.showRatingsPostion
                    if (showRatingsPostion != null && showRatingsPostion.equals(AppConstants.ALIGN_CENTER, true)) {
                        constraintSet.connect(binding.lLRatingView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                        constraintSet.connect(binding.lLRatingView.id, ConstraintSet.BOTTOM, binding.imagePager.id, ConstraintSet.BOTTOM)
                        constraintSet.connect(binding.lLRatingView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    } else if (showRatingsPostion != null && showRatingsPostion.equals(AppConstants.ALIGN_RIGHT, true)) {
                        constraintSet.connect(binding.lLRatingView.id, ConstraintSet.BOTTOM, binding.imagePager.id, ConstraintSet.BOTTOM)
                        constraintSet.connect(binding.lLRatingView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    } else {
                        constraintSet.connect(binding.lLRatingView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                        constraintSet.connect(binding.lLRatingView.id, ConstraintSet.BOTTOM, binding.imagePager.id, ConstraintSet.BOTTOM)
                    }
                    constraintSet.applyTo(binding.clProductGrid)
                    binding.lLRatingView.visibility = if (!AppConfig.leftAlignedGridView) TextView.VISIBLE else TextView.GONE
                } else {
                    binding.lLRatingView.visibility = TextView.GONE
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Locked routes hide the price row with setPriceRowVisibility(false), so prices are hidden
         * while their space stays in the layout.
         */
        fun bindLockedRoute() {
            if (AppConfig.lockedRouteHidePrice) {
                setPriceRowVisibility(false)
            }
        }
    }


}
