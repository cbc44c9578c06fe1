package app.checkout

/** The retry of cartLinesRemove: CheckoutRetryConfig, the checkout mutations' backoff. */
typealias RemoveLinesRetryConfig = CheckoutRetryConfig
