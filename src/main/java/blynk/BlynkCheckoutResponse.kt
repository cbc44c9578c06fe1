package blynk

/** The back end's answer to a checkout of reserved products, as the reserved-cart tab reads it. */
typealias BlynkCheckoutResponse = app.reservation.StatusMessage
