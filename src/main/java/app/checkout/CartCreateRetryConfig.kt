package app.checkout

/** The retry of cartCreate: CheckoutRetryConfig2, the cart mutations' backoff. */
internal typealias CartCreateRetryConfig = CheckoutRetryConfig2
