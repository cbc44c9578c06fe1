package app.analytics

/** The analytics user event, under the package name the customer load callback imports it from. */
typealias AnalyticsEvent = metrics.AnalyticsEvent
