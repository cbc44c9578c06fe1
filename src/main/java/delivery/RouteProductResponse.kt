package delivery

/** The Route shipping-protection premium for a cart. */
class RouteProductResponse {
    var status: String? = null
    var premium: Double? = null
    var currency: String? = null
}
