package app.enums

/** How far a tracked checkout has got. */
enum class CheckoutStatus(val value: String) {
    INITIATED("initiated")
}
