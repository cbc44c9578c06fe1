package app.reservationrequest

/** Body of a checkout of reserved products: their reservation ids joined by commas, and the cart's checkout. */
class BlynkReservationProductCheckoutRequest(
    var productIds: String? = null,
    var email: String? = null,
    var appId: String? = null,
    var cartKey: String? = null,
    var checkoutId: String? = null
)
