/*
 * Launches the splash, sets a known Android ID, hands the splash a push token directly and waits
 * until the app stores that device id. It then reads the registration from the back end's device
 * table to check the token, the package name and the push-eligibility flag that were sent.
 */
package registration

import android.provider.Settings
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import start.LaunchedApp

class DeviceRegistrationCallbackTest : LaunchedApp() {
    @Test
    fun pushTokenRegistersTheDeviceWithTheBackEnd() {
        val splash = driver.launch() as SplashActivityKt
        Settings.Secure.putString(splash.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        splash.handleFirebaseToken("push-token-1")
        assertTrue(driver.runUntil { DataStore.get("FCM DEVICE ID", "") == "device-1" })
        val device = backend.device(AppConstants.APP_ID, "device-1")
        assertEquals("push-token-1", device.get("fcmToken").asString)
        assertEquals(splash.packageName, device.get("package_name").asString)
        assertTrue(device.has("eligibleForPushNotification"))
    }
}
