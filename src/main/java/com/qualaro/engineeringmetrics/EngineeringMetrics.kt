package com.qualaro.engineeringmetrics

/**
 * The app's engineering metrics: whether the app is open.
 */
object EngineeringMetrics {
    object AppState {
        var isAppOpened = false
            private set

        fun setAppOpened(opened: Boolean) {
            isAppOpened = opened
        }
    }
}
