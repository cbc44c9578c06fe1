package registration

import android.content.Context
import app.viewmodel.awaitValue
import backend.Backend
import com.qualaro.model.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationCallbackTest {
    @Test
    fun pushTokenRegistersTheDeviceWithTheBackEnd() {
        val context: Context = RuntimeEnvironment.getApplication()
        val backend = Backend(URI.create(AppConstants.BASE_API_URL).port).start()
        try {
            DeviceRegistrationCallback("device-1", "Pixel", "en", null, "US", "CA", "Oakland", context)
                .invoke("push-token-1")
            val device = awaitValue { backend.device(AppConstants.APP_ID, "device-1") }
            assertEquals("push-token-1", device.get("fcmToken").asString)
            assertEquals(context.packageName, device.get("package_name").asString)
            assertEquals("Oakland", device.get("city").asString)
            assertTrue(device.has("eligibleForPushNotification"))
        } finally {
            backend.stop()
        }
    }
}
