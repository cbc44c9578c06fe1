package webengage

import com.webengage.sdk.android.WebEngage

/**
 * Hands the app's values to WebEngage.
 */
object WebEngageHelper {
    fun setPushToken(token: String) {
        WebEngage.setPushToken(token)
    }
}
