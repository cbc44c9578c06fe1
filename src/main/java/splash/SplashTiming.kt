package splash

import com.qualaro.model.AppConstants

/** How long the splash screen shows. */
object SplashTiming {
    object SplashTimer {
        /** An animated splash plays to its end: the splash time becomes its length, in whole seconds. */
        fun record(durationMs: Int) {
            AppConstants.SPLASH_LOADING_TIME = (durationMs + 999) / 1000
        }
    }
}
