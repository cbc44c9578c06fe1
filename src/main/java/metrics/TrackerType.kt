package metrics

/** Which tracker receives a logged event. */
enum class TrackerType { ERROR_TRACKER, PERFORMANCE_METRICS, BUSINESS_METRICS }
