package requests

/** Asks the Route shipping-protection premium for a cart subtotal. */
data class RouteProductRequest(
    val subtotal: Double? = null,
    val currency: String? = null
)
