package localization

/** Translation keys of date filters. */
object FilterKeys {
    @JvmStatic fun yesterdayKey() = "yesterday"
    @JvmStatic fun todayKey() = "today"
}
