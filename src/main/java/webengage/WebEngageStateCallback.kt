package webengage

import android.util.Log
import com.webengage.sdk.android.StateChangeCallbacks

/**
 * Logs WebEngage's state changes.
 */
class WebEngageStateCallback : StateChangeCallbacks {
    override fun onAnonymousIdChanged(anonymousUserID: String) {
        Log.d("WebEngage", "anonymous id: $anonymousUserID")
    }
}
