package util

/** Countdown of a timed sale or live event. */
class CountdownTimer {
    /** A duration split into hours, minutes and seconds. */
    data class TimeParts(val hours: Int, val minutes: Int, val seconds: Int)
}
