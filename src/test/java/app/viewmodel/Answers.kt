package app.viewmodel

import android.content.Context
import android.os.Looper
import app.account.StorefrontTesting
import com.qualaro.model.AppConstants
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.LaunchedApp
import java.time.Duration

/** Idles the main looper (10 s at most, unless told) while calls answer on their threads, until get gives a value. */
internal fun <T> awaitValue(seconds: Long = 10, get: () -> T?): T {
    val deadline = System.currentTimeMillis() + seconds * 1000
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

/** The view models' jobs against the back-end stand-in, set up as for a launched app, with the settings and a fresh storefront for each test. */
abstract class BackendJobs : LaunchedApp() {
    protected val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun loadSettings() {
        AppConstants.loadConstants(context)
        StorefrontTesting.reset()
    }
}
