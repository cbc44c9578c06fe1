package na

/** Keys of analytics event payloads. */
enum class EventParams(val key: String) {
    CAUSE_OF_REMOVE("cause_of_remove")
}
