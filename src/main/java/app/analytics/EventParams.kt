package app.analytics

/** Keys of analytics event payloads, under the package name the register callback imports them from. */
typealias EventParams = metrics.EventParams
