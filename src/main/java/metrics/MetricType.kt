package metrics

/** What a timer measures. */
enum class MetricType(val value: String) {
    LOADING_TIME("LoadingTime"),
    PARSING_TIME("ParsingTime"),
    RESPONSE_TIME("ResponseTime")
}
