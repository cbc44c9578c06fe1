package blynk

/** The customer's live-show reservations, as the reserved-cart tab takes them. */
typealias BlynkReservationResponse = app.reservation.ReservationBookings
