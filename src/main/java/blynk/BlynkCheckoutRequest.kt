package blynk

/** The body of a checkout of reserved products, as the reserved-cart tab builds it. */
typealias BlynkCheckoutRequest = app.reservationrequest.BlynkReservationProductCheckoutRequest
