package na

/** Keys of analytics event payloads. */
enum class EventParams(val key: String) {
    CAUSE_OF_REMOVE("cause_of_remove"),
    RESPONSE_TIME("ResponseTime");

    // The key under the other forms the account code reads it in.
    val value: String get() = key

    fun label(): String = key
}
