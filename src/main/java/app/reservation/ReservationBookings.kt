package app.reservation

/** A customer's reservations from a live show. */
class ReservationBookings {
    var status: String? = null
    var message: String? = null
    var data: ReservationList? = null
}

class ReservationList {
    var reserved: List<Reservation>? = null
}

/** One product held for a customer until it expires (expiresAt in ms). */
class Reservation {
    var reservationId: String? = null
    var productId: String? = null
    var variantId: String? = null
    var quantity: Int? = null
    var expiresAt: Long? = null
    var claimed: Boolean? = null
}
