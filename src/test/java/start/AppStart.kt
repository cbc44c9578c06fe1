package start

import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start command: starts the back-end stand-in, creates the Application from the manifest,
 * launches the splash screen and prints where the app is and what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val backend = Backend(8089).start()
        try {
            println("Application started: ${RuntimeEnvironment.getApplication().javaClass.name}")
            val driver = LaunchDriver()
            driver.connect()
            // -Dlink=<deep link> starts the app from a link, as a tap on it would (e.g. a product's ?id=).
            val link = System.getProperty("link")
            if (link.isNullOrEmpty()) driver.launch()
            else driver.launch(android.content.Intent(RuntimeEnvironment.getApplication(), com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt::class.java).setData(android.net.Uri.parse(link)))
            val screen = driver.runUntilNextScreen()
            if (screen != null) {
                // What the screen loads after it opens (Home: the store's products) shows once its calls have
                // answered: the texts are printed when they have not changed for a second.
                var shown = emptyList<String>()
                var since = System.currentTimeMillis()
                driver.runUntil(10) {
                    val now = LaunchDriver.texts(screen.window.decorView)
                    if (now != shown) { shown = now; since = System.currentTimeMillis() }
                    System.currentTimeMillis() - since > 1000
                }
                println("Screen: ${screen.javaClass.name}")
                println("Texts: ${LaunchDriver.texts(screen.window.decorView)}")
            } else {
                println("Screen: ${SplashActivityName}")
                println("Dialog: ${driver.dialog?.let { LaunchDriver.texts(it.window?.decorView) } ?: "none"}")
            }
        } finally {
            backend.stop()
        }
    }

    private companion object {
        const val SplashActivityName = "com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt"
    }
}
