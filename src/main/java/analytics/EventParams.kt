package analytics

/** Keys of analytics event payloads, under the package name the home product grid imports them from. */
typealias EventParams = metrics.EventParams
