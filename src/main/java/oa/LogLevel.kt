package oa

/** How serious a reported metric or event is. */
enum class LogLevel {
    INFO,
    ERROR
}
