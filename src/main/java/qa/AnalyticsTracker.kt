package qa

/** The store's minimum/maximum quantity rules, under the package name the collection list imports them from. */
typealias AnalyticsTracker = integrations.AnalyticsTracker
