package logging

/** The part of the app an event or metric belongs to. */
enum class EventCategory(val value: String) {
    SPLASH("splash"),
    PRODUCT_DETAIL("product_detail"),
    CART("cart"),
    HOME("home"),
    COLLECTION("collection"),
    LOGIN("login"),
    RESET_PASSWORD("reset_password"),
    REGISTER("register"),
    ADDRESS("address"),
    MY_ACCOUNT("my_account"),
    MY_ADDRESS("my_address"),
    BLYNK("blynk"),
    OTP("otp");

    val key: String get() = value

    // The name under the other forms the account and checkout code reads it in.
    val category: String get() = value

    fun label(): String = value

    fun categoryName(): String = value
}
