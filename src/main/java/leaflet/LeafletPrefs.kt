/*
 * Keeps the device id and the session token as DataStore entries under fixed keys, with an
 * empty-string default when a key is unset. Also reads the app's version and the device's model
 * and OS release.
 */
package leaflet

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.qualaro.robin.kotlin.data.manager.DataStore

/** The price-testing session kept on the device, and the device facts its requests send. */
object LeafletPrefs {
    fun getLeafletDeviceId(context: Context?): String = DataStore.get("LEAFLET DEVICE ID", "").toString()

    fun saveLeafletDeviceId(context: Context?, deviceId: String) = DataStore.put("LEAFLET DEVICE ID", deviceId)

    fun getLeafletSessionToken(context: Context?): String = DataStore.get("LEAFLET SESSION TOKEN", "").toString()

    fun saveLeafletSessionToken(context: Context?, token: String) = DataStore.put("LEAFLET SESSION TOKEN", token)

    /**
     * Empty without a context or a version name.
     */
    fun getAppVersion(context: Context?): String =
        context?.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName }.orEmpty()

    /**
     * Uses the long version code, which on newer Android includes the major part, written as
     * decimal text; empty without a context.
     */
    fun getBuildNumber(context: Context?): String =
        context?.let { PackageInfoCompat.getLongVersionCode(it.packageManager.getPackageInfo(it.packageName, 0)).toString() }.orEmpty()

    fun getDeviceModel(context: Context?): String = Build.MODEL.orEmpty()

    fun getOsVersion(context: Context?): String = Build.VERSION.RELEASE.orEmpty()
}
