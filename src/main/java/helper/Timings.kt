package helper

import com.qualaro.model.AppConstants

/** How long screens wait. */
object Timings {
    object Splash {
        /** The store's splash time, SPLASH_LOADING_TIME seconds. */
        fun delayMillis(): Long = AppConstants.SPLASH_LOADING_TIME * 1000L
    }
}
