package tracking

/** Keys of analytics event payloads, under the package name the account screen imports them from. */
typealias EventParams = metrics.EventParams
