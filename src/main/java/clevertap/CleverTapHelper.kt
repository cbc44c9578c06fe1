package clevertap

import android.content.Context
import com.clevertap.android.sdk.CleverTapAPI

/** The CleverTap profile of the signed-in customer. */
object CleverTapHelper {
    /** Drops the customer's identity and contact details from the device's CleverTap profile. */
    fun clearProfile(context: Context) {
        val clevertap = CleverTapAPI.getDefaultInstance(context) ?: return
        listOf("Identity", "Name", "Email", "Phone").forEach { clevertap.removeValueForKey(it) }
    }
}
