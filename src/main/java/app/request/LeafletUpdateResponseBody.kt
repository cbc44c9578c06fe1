package app.request

/** The request that renews a price-testing session (despite its name), with the device's OS version. */
data class LeafletUpdateResponseBody(val osVersion: String)
