package app.events

/** Checkout statuses, under the package name the cart create callback imports them from. */
typealias TrackingStatus = app.enums.CheckoutStatus
