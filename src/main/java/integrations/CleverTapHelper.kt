/*
 * Builds a CleverTap profile from the signed-in customer and logs that profile in through the
 * default CleverTap instance; callers reach this class only through the shared instance.
 */
package integrations

import android.content.Context
import com.clevertap.android.sdk.CleverTapAPI
import com.qualaro.model.UserSession

/** The signed-in customer as a CleverTap profile. */
class CleverTapHelper private constructor() {

    fun buildProfile(): Map<String, Any> {
        // With nobody signed in the map is empty, which setCleverTapUser then ignores.
        val user = UserSession.getCurrentUser() ?: return emptyMap()
        return mapOf(
            "Name" to listOfNotNull(user.firstName, user.lastName).joinToString(" "),
            "Email" to user.email.orEmpty(),
            "Identity" to user.email.orEmpty()
        )
    }

    fun setCleverTapUser(context: Context?, profile: Map<String, Any>) {
        if (context == null || profile.isEmpty()) return
        CleverTapAPI.getDefaultInstance(context)?.onUserLogin(profile)
    }

    companion object {
        val instance = CleverTapHelper()
    }
}
