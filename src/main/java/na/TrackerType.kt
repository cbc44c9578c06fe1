package na

/** Which tracker a metric goes to. */
enum class TrackerType {
    BUSINESS_METRICS,
    PERFORMANCE_METRICS,
    ERROR_TRACKER
}
