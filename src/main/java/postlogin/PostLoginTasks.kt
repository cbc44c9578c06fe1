package postlogin

import android.app.Activity
import app.helpers.AppLogger
import com.qualaro.model.UserSession
import org.json.JSONObject

/** What runs once a customer is logged in: again at launch, or on a sign-in screen. */
object PostLoginTasks {
    fun run(activity: Activity) {
        val user = UserSession.getCurrentUser() ?: return
        AppLogger.trackEvent(activity, JSONObject().put("eventName", "LOGIN").put("email", user.email))
    }

    fun handleLoginSuccess(activity: Activity) = run(activity)
}
