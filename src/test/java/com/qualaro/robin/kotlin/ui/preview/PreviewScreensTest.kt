/*
 * Runs the preview screens against the local HTTP back end that LaunchedApp starts and stops
 * around each test. One test launches from the splash, sends a refused query and then an empty
 * one, opens a found app into the client profile, and expects a new preview screen to list that
 * app again. The other taps the title into developer mode and then searches. driver.runUntil idles
 * the main looper until each answer shows.
 */
package com.qualaro.robin.kotlin.ui.preview

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.ui.clientprofile.activity.ClientProfileActivityKt
import com.qualaro.robin.kotlin.ui.preview.activity.PreviewActivityKt
import com.qualaro.robin.kotlin.ui.preview.activity.PreviewSearchListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import start.LaunchDriver
import start.LaunchedApp

/** The preview app's first screens: the admin's sign-in from the preview start, developer mode and the search. */
class PreviewScreensTest : LaunchedApp() {
    @Before
    fun previewMode() {
        // Set before each test because the first test expects the splash launch to lead to the
        // preview screen; the flag is static and nothing in this class sets it back.
        AppConstants.HAS_PREVIEW_MODE_ENABLED = true
    }

    @Test
    fun thePreviewStartSignsTheAdminInOpensTheChosenAppAndListsItNextTime() {
        driver.launch()
        // The cast throws, failing the test at once, if the launch opens another screen, or none
        // within runUntilNextScreen's 20 seconds.
        val preview = driver.runUntilNextScreen() as PreviewActivityKt

        submit(preview, "3109", R.id.btn_preview_primary)
        val error = preview.findViewById<TextView>(R.id.tv_preview_error)
        assertTrue(driver.runUntil { error.visibility == View.VISIBLE })
        assertEquals("No app matches these credentials", error.text.toString())
        // A refusal shows the back end's own message.
        submit(preview, "", R.id.btn_preview_primary)
        // The error view is already visible from the first refusal, so the wait is for its text to
        // change, since a visibility check would pass before the second answer arrives. The
        // expected text is the one the back end's client search sends with its 400 when neither an
        // app id nor a search text is given.
        assertTrue(driver.runUntil { error.text.toString() != "No app matches these credentials" })
        assertEquals("An app id or a search text is needed", error.text.toString())

        submit(preview, "3101", R.id.btn_preview_primary)
        val clients = preview.findViewById<LinearLayout>(R.id.ll_preview_clients)
        assertTrue(driver.runUntil { clients.childCount > 0 })
        assertEquals(listOf("Robin (3101)"), LaunchDriver.texts(clients))
        clients.getChildAt(0).performClick()
        val next = waitForStart(preview)
        assertEquals(ClientProfileActivityKt::class.java.name, next.component!!.className)
        assertEquals("3101", next.getStringExtra("APP_ID"))
        assertEquals("Robin", DataStore.get("APP NAME", ""))
        assertEquals("owner@robin.example", DataStore.get("EMAIL", ""))

        // A second preview screen, built with no intent extras, is expected to list the app opened
        // before, so that app has to be kept beyond the first activity.
        val again = Robolectric.buildActivity(PreviewActivityKt::class.java).setup().get()
        val opened = again.findViewById<LinearLayout>(R.id.ll_preview_clients)
        assertTrue(driver.runUntil { opened.childCount > 0 })
        assertEquals(listOf("Robin (3101)"), LaunchDriver.texts(opened))
    }

    @Test
    fun fiveTapsTurnDeveloperModeOnAndTheSearchFindsAppsByNameOrId() {
        val preview = Robolectric.buildActivity(PreviewActivityKt::class.java).setup().get()
        val title = preview.findViewById<View>(R.id.tv_preview_title)
        // Four taps leave developer mode off and the fifth turns it on, which pins the count at
        // exactly five.
        repeat(4) { title.performClick() }
        assertEquals(false, DataStore.get("IS DEVELOPER MODE ENABLED", false))
        title.performClick()
        assertEquals(true, DataStore.get("IS DEVELOPER MODE ENABLED", false))
        val next = shadowOf(preview).nextStartedActivity
        assertEquals(PreviewSearchListActivity::class.java.name, next.component!!.className)

        val search = Robolectric.buildActivity(PreviewSearchListActivity::class.java, next).setup().get()
        val clients = search.findViewById<LinearLayout>(R.id.ll_preview_clients)
        submit(search, "ROBIN", R.id.btn_preview_primary)
        assertTrue(driver.runUntil { clients.childCount == 2 })
        submit(search, "3102", R.id.btn_preview_secondary)
        assertTrue(driver.runUntil { clients.childCount == 1 })
        assertEquals(listOf("Robin Kids (3102)"), LaunchDriver.texts(clients))
    }

    private fun submit(activity: Activity, text: String, button: Int) {
        activity.findViewById<EditText>(R.id.et_preview_query).setText(text)
        activity.findViewById<View>(button).performClick()
    }

    private fun waitForStart(activity: Activity) = run {
        assertTrue(driver.runUntil { shadowOf(activity).peekNextStartedActivity() != null })
        shadowOf(activity).nextStartedActivity
    }
}
