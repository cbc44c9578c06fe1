package linking

import android.app.Application

/**
 * Deep links: keeps the application that opens them.
 */
object LinkingManager {
    var application: Application? = null
        private set

    fun initialize(application: Application) {
        this.application = application
    }
}
