package metrics

/** Keys of analytics event payloads, under the package name the account code imports them from. */
typealias EventParams = na.EventParams
