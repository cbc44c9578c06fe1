package translations

/** Translation keys shared by many screens. */
object CommonKeys {
    fun retry() = "common_retry"
}
