package app.viewmodel

import android.content.Context
import android.os.Looper
import app.account.StorefrontTesting
import backend.Backend
import com.qualaro.model.AppConstants
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.LaunchDriver
import java.time.Duration

/** Idles the main looper (10 s at most) while calls answer on their threads, until get gives a value. */
internal fun <T> awaitValue(get: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        get()?.let { return it }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    throw AssertionError("no answer")
}

/** Starts a view model's call and returns the first value that one of its callbacks hands back. */
internal fun answer(start: (done: (Any?) -> Unit) -> Unit): Any {
    var answer: Any? = null
    start { answer = it }
    return awaitValue { answer }
}

/** The view models' jobs against the back-end stand-in: started for each test with the settings, a fresh storefront and the network on. */
@RunWith(RobolectricTestRunner::class)
abstract class BackendJobs {
    protected lateinit var backend: Backend
    protected val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = Backend(8089).start()
        AppConstants.loadConstants(context)
        StorefrontTesting.reset()
        LaunchDriver().connect()
    }

    @After
    fun stopBackend() = backend.stop()
}
