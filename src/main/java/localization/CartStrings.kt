/*
 * Collects translation keys in one object: fixed keys for the common dialogs and the sign-in
 * fields, and product-card texts read through from translations.CartStrings. Several keys appear
 * under more than one name, so Kotlin and Java callers each find theirs.
 */
package localization

/** Translation keys of the cart and the app's common dialogs. */
object CartStrings {
    /**
     * The object itself, so Java code can write CartStrings.instance.
     */
    @JvmField val instance = this

    /** The key of the message that asks for a reload of the app. */
    fun getStrings() = "reload_app_message"
    /**
     * The same key as okButtonTitle() and okButtonKey; Java sees this property as
     * getOkButtonTitle().
     */
    val okButtonTitle = "ok_button_title"
    @JvmStatic fun noInternetTitle() = "no_internet_title"
    @JvmStatic fun noInternetMessage() = "no_internet_message"
    @JvmStatic fun retryLabel() = "retry"
    @JvmStatic fun appUpdateTitle() = "app_update_title"
    @JvmStatic fun appUpdateDesc() = "app_update_desc"
    @JvmStatic fun alertYesKey() = "alert_yes"
    @JvmStatic fun alertNoKey() = "alert_no"

    // The product cards' labels and messages, as the collection list reads them.
    val chooseOptions get() = translations.CartStrings.chooseOptions
    /**
     * Nothing is cached here: each read goes to translations.CartStrings again.
     */
    val addToCart get() = translations.CartStrings.addToCart
    val inCart get() = translations.CartStrings.inCart
    val removeCart get() = translations.CartStrings.removeCart
    val updateCart get() = translations.CartStrings.updateCart
    val outOfStock get() = translations.CartStrings.outOfStock
    /**
     * These names differ from the translations fields: productRemoved reads
     * toastCartProductRemoved, for example, and quantityUpdated reads toastCartQuantityMessage.
     */
    val productRemoved get() = translations.CartStrings.toastCartProductRemoved
    val quantityUpdated get() = translations.CartStrings.toastCartQuantityMessage
    val cartLimitRestricted get() = translations.CartStrings.toastCartQuantityLimitRestricted
    val productAdded get() = translations.CartStrings.toastCartProductAdded
    val quantityLimitReached get() = translations.CartStrings.toastProductQuantityLimitReached
    // The sign-in screens' keys.
    @JvmStatic fun emailHint() = "email_hint"
    @JvmStatic fun okButtonTitle() = "ok_button_title"
    @JvmStatic fun reloadAppMessage() = "reload_app_message"
    /**
     * Constants that match reloadAppMessage() and okButtonTitle(), for callers that need the key
     * at compile time.
     */
    const val reloadAppKey = "reload_app_message"
    const val okButtonKey = "ok_button_title"
    const val firstNameHintKey = "firstname_hint"
    const val lastNameHintKey = "lastname_hint"
    const val emailHintKey = "email_hint"
    const val passwordHintKey = "password_hint"
    /**
     * Keys of the enter-your-field messages, distinct from the hint keys above.
     */
    const val firstNameKey = "enter_your_first_name_message"
    const val lastNameKey = "enter_your_last_name_message"
    const val emailKey = "enter_your_email_message"
    const val passwordKey = "enter_your_password_message"
    const val phoneKey = "enter_phone_message"
    const val countryKey = "enter_country_message"
}
