package session

import android.app.Activity

/** Brings a screen up to date with a new sign-in: its menu is built again for the signed-in customer. */
object SessionHelper {
    fun refresh(activity: Activity) {
        activity.invalidateOptionsMenu()
    }
}
