package oa

/** The screen an event or a metric comes from. */
enum class EventCategory(val key: String) {
    PRODUCT_DETAIL("product_detail"),
    CART("cart"),
    HOME("home")
}
