package metrics

/** The signed-in customer that analytics and metrics are reported for. */
class AnalyticsEvent(val email: String?, val id: String?)
