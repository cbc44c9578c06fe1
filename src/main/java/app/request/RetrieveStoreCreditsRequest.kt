package app.request

/** Turns this much of the customer's store credit into a one-time discount code. */
data class RetrieveStoreCreditsRequest(val amount: Double)
