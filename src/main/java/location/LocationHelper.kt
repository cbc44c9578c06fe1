/*
 * Hands the device's newest last-known latitude and longitude to a callback as JSON. If no enabled
 * provider has a fix, or location permission is refused, the callback is never called.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import org.json.JSONObject

/**
 * The device's last known location, as the JSON that the store switcher page reads.
 */
class LocationHelper {
    @SuppressLint("MissingPermission")
    fun fetchLocation(context: Context, onLocated: (JSONObject) -> Unit) {
        try {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Of the providers' cached fixes, the one with the largest timestamp wins.
            val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time } ?: return
            onLocated(JSONObject().put("latitude", location.latitude).put("longitude", location.longitude))
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }
}
