package je

/** Translation keys of the cart and the app's common dialogs. */
object CartStrings {
    val okButtonTitle = "ok_button_title"
    @JvmStatic fun noInternetTitle() = "no_internet_title"
    @JvmStatic fun noInternetMessage() = "no_internet_message"
    @JvmStatic fun retryLabel() = "retry"
    @JvmStatic fun appUpdateTitle() = "app_update_title"
    @JvmStatic fun appUpdateDesc() = "app_update_desc"
    @JvmStatic fun alertYesKey() = "alert_yes"
    @JvmStatic fun alertNoKey() = "alert_no"
}
