package com.qualaro.engineeringmetrics

/** The session the metrics belong to. */
object SessionMetrics {
    var sessionId = ""
        private set

    fun setSessionId(id: String) {
        sessionId = id
    }
}
