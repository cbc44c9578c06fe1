package start

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * Starts the app's launcher as the system would and lets it run: the main looper is idled while the
 * app's network calls answer on their threads, until the app opens another screen, shows a dialog,
 * or the time is up.
 */
class LaunchDriver {
    var dialog: Dialog? = null
        private set
    private var seenDialog: Dialog? = null

    /** The controller of the screen that runUntilNextScreen opened last, to take it through its lifecycle. */
    var controller: ActivityController<Activity>? = null
        private set

    /** The device has a network with internet, as the app's network check expects. */
    fun connect() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    fun launch(intent: Intent = Intent(RuntimeEnvironment.getApplication(), SplashActivityKt::class.java)): Activity {
        seenDialog = ShadowDialog.getLatestDialog()
        return Robolectric.buildActivity(SplashActivityKt::class.java, intent).setup().get()
    }

    /** Runs the app until it starts a screen other than the splash (returned, created and shown) or shows a dialog. */
    fun runUntilNextScreen(seconds: Long = 20): Activity? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            val next = app.nextStartedActivity
            if (next != null && next.component?.className != SplashActivityKt::class.java.name) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                return Robolectric.buildActivity(type, next).setup().also { controller = it }.get()
            }
            val latest = ShadowDialog.getLatestDialog()
            if (latest != null && latest !== seenDialog && latest.isShowing) {
                dialog = latest
                seenDialog = latest
                return null
            }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        return null
    }

    /** Runs the app from its start to Home and returns Home's post entry [id] (a tap on it is the entry's tap) once it shows. */
    fun homeEntry(id: Int): TextView {
        launch()
        val entry = runUntilNextScreen()!!.findViewById<TextView>(id)
        check(runUntil { entry.isShown })
        return entry
    }

    /** Lets the app run (its network calls answer on their threads) until the condition holds or the time is up. */
    fun runUntil(seconds: Long = 10, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) return false
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        return true
    }

    companion object {
        /** The texts a person sees in a view tree. */
        fun texts(view: View?): List<String> = when {
            view == null || view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}

/** A test that starts the app: the back-end stand-in runs for each test, and the network is on. */
@RunWith(RobolectricTestRunner::class)
abstract class LaunchedApp {
    protected val backend = Backend(8089)
    protected val driver = LaunchDriver()

    @Before
    fun startBackend() {
        backend.start()
        driver.connect()
    }

    @After
    fun stopBackend() = backend.stop()
}
