package app.reservation

/** One reservation's details, or the reservation a claim took. */
class ReservationResponse {
    var status: String? = null
    var message: String? = null
    var data: Reservation? = null
}
