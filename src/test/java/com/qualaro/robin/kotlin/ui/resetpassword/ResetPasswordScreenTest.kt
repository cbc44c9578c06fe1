/*
 * Runs the reset-password screen under Robolectric: each test starts from
 * StorefrontTesting.reset() and a connected network, types an e-mail, taps the reset button and
 * idles the main looper until a dialog or a toast appears, then compares its text with the app's
 * string resources.
 */
package com.qualaro.robin.kotlin.ui.resetpassword

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.account.StorefrontTesting
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.ui.resetpassword.activity.ResetPasswordActivityKt
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import start.LaunchDriver

/** The reset-password screen (reached from the login page) sending its e-mail through the storefront stand-in. */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordScreenTest {
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        StorefrontTesting.reset()
        LaunchDriver().connect()
        activity = Robolectric.buildActivity(ResetPasswordActivityKt::class.java).setup().get()
    }

    /** Types the e-mail, taps the button and runs the main looper until the screen answers. */
    private fun resetFor(email: String, answered: () -> Boolean) {
        activity.findViewById<TextView>(R.id.email).text = email
        activity.findViewById<TextView>(R.id.btn_reset_password).performClick()
        // A 10-second wall-clock limit: if neither a dialog nor a toast appears, the loop gives up
        // and the test then fails on the lookup that follows.
        val deadline = System.currentTimeMillis() + 10_000
        while (!answered() && System.currentTimeMillis() < deadline) ShadowLooper.idleMainLooper()
    }

    @Test
    fun knownCustomerGetsTheLinkSentMessage() {
        resetFor("ann@example.com") { ShadowDialog.getLatestDialog() != null }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.reset_psswd_link_text), message.text.toString())
    }

    @Test
    fun unknownEmailGetsTheResetFailedToast() {
        resetFor("nobody@example.com") { ShadowToast.getLatestToast() != null }
        assertEquals(activity.getString(R.string.reset_password_message), ShadowToast.getTextOfLatestToast())
    }
}
