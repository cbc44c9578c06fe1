package app.events

/** Checkout sources, under the package name the cart create callback imports them from. */
typealias TrackingSource = app.enums.CheckoutSource
