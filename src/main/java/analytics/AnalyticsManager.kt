/*
 * Sets the Firebase Analytics app_id user property to the store's APP_ID; any exception is printed
 * and swallowed so the caller carries on.
 */
package analytics

import android.app.Activity
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualaro.model.AppConstants

/** Tells Firebase Analytics which store this app is. */
object AnalyticsManager {
    fun initialize(activity: Activity) {
        try {
            FirebaseAnalytics.getInstance(activity).setUserProperty("app_id", AppConstants.APP_ID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
