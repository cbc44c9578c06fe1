package app.enums

/** Where a checkout was started: the live-video reservation tab or the app's cart and product page. */
enum class CheckoutSource(val value: String) {
    BLYNK("blynk"),
    DEFAULT("default")
}
