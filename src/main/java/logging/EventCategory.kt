package logging

/** The part of the app an event or metric belongs to. */
enum class EventCategory(val value: String) {
    SPLASH("splash"),
    PRODUCT_DETAIL("product_detail"),
    CART("cart"),
    HOME("home");

    val key: String get() = value
}
