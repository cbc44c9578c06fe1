package logging

/** The part of the app an event or metric belongs to. */
enum class EventCategory(val value: String) {
    SPLASH("splash")
}
