package logging

/** The back-end request a metric measures. */
enum class RequestType(val value: String) {
    STORE_DATA("storeData")
}
