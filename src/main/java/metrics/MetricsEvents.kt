package metrics

/** The names and values of the business metric a "go live" tap logs. */
object MetricsEvents {
    fun eventTypeKey() = "event_type"
    fun eventTypeValue() = "live_video"
    fun eventNameKey() = "event_name"
    fun eventNameValue() = "go_live_clicked"
}
