/*
 * Receives WebEngage state-change callbacks and logs each new anonymous user id under a WebEngage
 * tag.
 */
package webengage

import app.helpers.AppLogger
import com.webengage.sdk.android.StateChangeCallbacks

/**
 * Logs WebEngage's state changes.
 */
class WebEngageStateCallback : StateChangeCallbacks {
    override fun onAnonymousIdChanged(anonymousUserID: String) {
        AppLogger.log("WebEngage", "anonymous id", anonymousUserID)
    }
}
