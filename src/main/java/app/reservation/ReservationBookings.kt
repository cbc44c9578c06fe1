package app.reservation

/** A customer's reservations from a live show. */
class ReservationBookings {
    var status: String? = null
    var message: String? = null
    var data: ReservationList? = null
}

class ReservationList {
    var reserved: List<Reservation>? = null
    /** The cart attribute that marks the checkout as the live show's reservation. */
    var noteAttr: NoteAttr? = null
}

class NoteAttr {
    var key: String? = null
    var value: String? = null
}

/** One product held for a customer until it expires (expiresAt in ms). */
class Reservation {
    var reservationId: String? = null
    var productId: String? = null
    var variantId: String? = null
    var quantity: Int? = null
    var expiresAt: Long? = null
    var claimed: Boolean? = null
    var productDetail: ReservedProduct? = null
}

/** The reserved variant as the reserved-cart tab lists it; prices are the store's decimal texts. */
class ReservedProduct {
    var productId: String? = null
    var productTitle: String? = null
    var image: String? = null
    var sellingPrice: String? = null
    var retailPrice: String? = null
    var variantId: String? = null
    var variantTitle: String? = null
    var campaignId: String? = null
    var sku: String? = null
    var quantity: Int? = null
}
