package com.qualaro.robin.kotlin.ui.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.account.StorefrontTesting
import backend.Backend
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.activity.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.LaunchDriver
import java.time.Duration

/** The sign-in screens as a customer reaches them: from the app's start, Home's account tab. */
@RunWith(RobolectricTestRunner::class)
class SignInScreensTest {
    private val backend = Backend(8089)
    private val driver = LaunchDriver()
    private lateinit var home: Activity

    @Before
    fun setUp() {
        backend.start()
        StorefrontTesting.reset()
        driver.connect()
        driver.launch()
        home = driver.runUntilNextScreen() as HomeActivity
        home.findViewById<View>(R.id.tab_account).performClick()
        idleUntil { visible(R.id.btn_login) }
    }

    @After
    fun tearDown() = backend.stop()

    private fun visible(id: Int): Boolean = home.findViewById<View>(id)?.isShown == true

    /** Idles the main looper while the calls answer on their threads, until the screen shows the answer. */
    private fun idleUntil(seconds: Long = 10, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue("the screen did not answer", done())
    }

    private fun type(id: Int, text: String) {
        home.findViewById<TextView>(id).text = text
    }

    private fun myAccountText() = home.findViewById<TextView>(R.id.main_my_account).text.toString()

    @Test
    fun accountTabShowsTheLoginPageWithItsCodeAction() {
        assertTrue(visible(R.id.email) && visible(R.id.password) && visible(R.id.btn_send_code))
    }

    @Test
    fun signInWithPasswordOpensMyAccount() {
        type(R.id.email, "ann@example.com")
        type(R.id.password, "ann-password")
        home.findViewById<View>(R.id.btn_login).performClick()
        idleUntil { visible(R.id.main_my_account) }
        assertTrue(myAccountText().contains("ann@example.com"))
        assertEquals("ann@example.com", UserSession.getCurrentUser().email)
    }

    @Test
    fun wrongPasswordShowsTheInvalidCredentialsAlert() {
        type(R.id.email, "ann@example.com")
        type(R.id.password, "wrong")
        home.findViewById<View>(R.id.btn_login).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(home.getString(R.string.invalid_credentials_message), message)
    }
}
