package app.reservationrequest

/** Body of a claim: the customer takes a reservation held for them. */
class ReservationClaimRequest(
    var reservationId: String? = null,
    var email: String? = null,
    var appId: String? = null
)
