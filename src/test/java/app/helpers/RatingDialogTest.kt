/*
 * Checks that the rating prompt stays hidden on the first launch and appears on the second. It
 * also checks that rating opens the store page for AppConstants.PACKAGE_NAME and records both the
 * rated version and dontshowagain.
 */
package app.helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.DataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {
    @Test
    fun promptAppearsFromTheSecondLaunchAndRatingOpensTheStorePage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        RatingDialog().checkRatingPrompt(true, activity)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // A new RatingDialog still sees the earlier call, so the launch count is kept outside the
        // instance.
        RatingDialog().checkRatingPrompt(true, activity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the click, including starting the store
        // activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=" + AppConstants.PACKAGE_NAME,
            shadowOf(activity).nextStartedActivity.data.toString())
        assertTrue(RatingDialog().hasRatedCurrentVersion())
        assertEquals(true, DataStore.get("dontshowagain", false))
    }
}
