package app.viewmodel

import android.content.Context
import android.os.Looper
import backend.Backend
import com.qualaro.model.AppConstants
import factory.NotificationViewModelFactory
import factory.StoreCreditViewModelFactory
import app.request.RetrieveStoreCreditsRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.LaunchDriver
import java.time.Duration

/** Notifications and store credit through their view models. */
@RunWith(RobolectricTestRunner::class)
class StoreJobsTest {
    private lateinit var backend: Backend
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = Backend(8089).start()
        AppConstants.loadConstants(context)
        LaunchDriver().connect()
    }

    @After
    fun tearDown() = backend.stop()

    /** Idles the main looper while the calls answer on their threads, until the answer is there. */
    private fun <T> awaitValue(get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return get() ?: throw AssertionError("no answer")
    }

    @Test
    fun notificationsAreThoseSentSinceFirstOpen() {
        var titles: List<String>? = null
        NotificationViewModelFactory(context).create(NotificationViewModel::class.java)
            .fetchNotification("1792000000000", "store-1", { r -> titles = r.data.map { it.title } }, { throw it })
        assertEquals(listOf("New arrivals"), awaitValue { titles })
    }

    @Test
    fun storeCreditIsTurnedIntoADiscountCode() {
        val vm = StoreCreditViewModelFactory(context).create(StoreCreditViewModel::class.java)
        var code: String? = null
        vm.retrieveStoreCredits("store-1", "3001", RetrieveStoreCreditsRequest(10.0), { code = it!!.string() }, { throw it!! })
        assertEquals(15.0, JSONObject(awaitValue { code }).getDouble("balance"), 0.0)
        var balance: Double? = null
        vm.fetchStoreCredits("store-1", "3001", { balance = it!!.balance }, { throw it!! })
        assertEquals(15.0, awaitValue { balance }, 0.0)
        var refused: Throwable? = null
        vm.retrieveStoreCredits("store-1", "3001", RetrieveStoreCreditsRequest(20.0), { }, { refused = it })
        assertTrue(awaitValue { refused }.message!!.contains("409"))
    }
}
