package events

/** What was done within an event category; metric labels start with it. */
enum class EventAction(val value: String) {
    LOGIN("login"),
    RESET_PASSWORD("reset_password"),
    REGISTER("register"),
    ADDRESS_DELETE("address_delete"),
    UPDATE_TOKEN("update_token"),
    WEB_CHECKOUT_CREATION("web_checkout_creation"),
    OTP_LOGIN("otp_login"),
    PRODUCT_DETAIL("product_detail");
    val key: String get() = value

    fun label(): String = value
}
