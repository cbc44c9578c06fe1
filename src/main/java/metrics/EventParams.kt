package metrics

/** Keys of analytics event payloads. */
enum class EventParams(val key: String) {
    CAUSE_OF_REMOVE("cause_of_remove"),
    ADD_TO_CART("add_to_cart"),
    REMOVE_FROM_CART("remove_from_cart"),
    PAGE("page"),
    RESPONSE_TIME("ResponseTime"),
    CAUSE_OF_CLEAR_CART("cause_of_clear_cart"),
    PRODUCT_VIEWED("product_viewed"),
    RENDERING_TIME("RenderingTime");

    // The key under the other forms the account code reads it in.
    val value: String get() = key

    fun label(): String = key
}
