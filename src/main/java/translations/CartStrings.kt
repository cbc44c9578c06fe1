/*
 * Gives the cart's translation keys in several shapes: properties, functions that return those
 * properties, and getter-style functions with @JvmField aliases for Java callers. Each member
 * returns a key string except getLanguageCode, which asks LanguageUtils for the current language
 * code.
 */
package translations

/** Translation keys of the cart's labels and messages. */
object CartStrings {
    val chooseOptions = "cart_choose_options"
    val addToCart = "cart_add_to_cart"
    val inCart = "cart_in_cart"
    val removeCart = "cart_remove_cart"
    val updateCart = "cart_update_cart"
    val outOfStock = "cart_out_of_stock"
    val toastCartProductRemoved = "toast_cart_product_removed"
    val toastCartQuantityMessage = "toast_cart_quantity_message"
    val toastCartQuantityLimitRestricted = "toast_cart_quantity_limit_restricted"
    val toastCartProductAdded = "toast_cart_product_added"
    val toastProductQuantityLimitReached = "toast_product_quantity_limit_reached"
    fun okKey() = "ok_button_title"
    fun emailHintKey() = "email_hint"
    fun enterEmailKey() = "enter_your_email_message"

    // The same keys in the function form the home product grid reads them in.
    fun chooseOptionsText() = chooseOptions
    fun addToCartText() = addToCart
    fun inCartText() = inCart
    fun removeCartText() = removeCart
    fun updateCartText() = updateCart
    fun outOfStockText() = outOfStock
    fun productRemovedText() = toastCartProductRemoved
    fun quantityMessageText() = toastCartQuantityMessage
    fun quantityRestrictedText() = toastCartQuantityLimitRestricted
    fun productAddedText() = toastCartProductAdded
    fun quantityLimitText() = toastProductQuantityLimitReached

    // The product page reads the cart keys through these names.
    @JvmField val instance = this
    /**
     * instance and Companion are fields that hold the object itself. This lets Java code write
     * CartStrings.Companion.getUpdateCartText() as if a companion object existed.
     */
    @JvmField val Companion = this
    fun getContactForPriceText() = "contact_for_price"
    fun getDefaultStrings() = "str_plus_minus_add_to_cart"
    /**
     * getErrorStrings and getQuantityLimitPrefix return the same key as
     * toastProductQuantityLimitReached, so all three resolve to one message.
     */
    fun getErrorStrings() = "toast_product_quantity_limit_reached"
    fun getLanguageCode() = com.qualaro.utils.LanguageUtils.getLanguageCode()
    /**
     * getUpdateCartText returns its own literal rather than the updateCart property, so these two
     * names lead to different keys.
     */
    fun getUpdateCartText() = "upate_cart"
    fun getQuantityLimitPrefix() = "toast_product_quantity_limit_reached"
    fun getProductRemovedText() = "toast_cart_product_removed"
    fun getQuantityUpdatedText() = "toast_cart_quantity_message"
}
