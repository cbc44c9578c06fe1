package lockedroute

import android.content.Context
import android.content.Intent
import com.qualaro.model.AppConfig
import org.json.JSONObject

/**
 * The store's locked routes: whether the store's home is locked, and the screen that says so.
 */
class LockedRouteHelper {

    class Result(private val locked: Boolean, private val lockDetails: JSONObject?) {
        fun isLocked() = locked
        fun getLockDetails() = lockDetails
    }

    /** The home route is locked when the whole store is, or when a locked route names it. */
    fun checkLockedRoute(context: Context, entireStore: Boolean): Result {
        val routes = AppConfig.lockedRoutes ?: return Result(false, null)
        for (i in 0 until routes.length()) {
            val route = routes.optJSONObject(i) ?: continue
            if (entireStore || route.optString("route") in HOME_ROUTES) return Result(true, route)
        }
        return Result(false, null)
    }

    fun openLockScreen(context: Context, title: String, handle: String, entireStore: Boolean, type: String,
                       lockDetails: JSONObject?, source: String) {
        val intent = Intent(context, LockedStoreActivity::class.java)
            .putExtra(LockedStoreActivity.EXTRA_MESSAGE, lockDetails?.optString("message").orEmpty())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        private val HOME_ROUTES = setOf("", "/", "home")
    }
}
