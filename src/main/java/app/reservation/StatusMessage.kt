package app.reservation

/** The answer to a checkout of reserved products; statusCode 204 when none of them is still reserved. */
class StatusMessage {
    var status: String = ""
    var statusCode: Int? = null
    var message: String = ""
    var data: CheckoutStatus? = null
}

class CheckoutStatus {
    var isSameCheckout: Boolean? = null
    var checkoutData: CheckoutData? = null
}

class CheckoutData {
    var checkoutReserveIds: List<String>? = null
    var checkoutId: String = ""
}
