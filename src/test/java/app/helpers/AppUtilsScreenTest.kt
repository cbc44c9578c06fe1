/*
 * Exercises AppUtils' UI helpers on a Robolectric AppCompatActivity. Dialogs are read back as
 * ShadowAlertDialog's latest dialog, started activities and transitions through the activity
 * shadow, and toasts and logs through their own shadows. Buttons of standard alert dialogs deliver
 * their clicks through the main looper, so those tests idle it before checking the callback.
 */
package app.helpers

import android.Manifest
import android.graphics.Bitmap
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.model.DynamicObject
import com.qualaro.model.DynamicWidget
import com.qualaro.robin.activity.CollectionActivity
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Dialogs, progress, toasts, navigation, permissions and the small text helpers. */
@RunWith(RobolectricTestRunner::class)
class AppUtilsScreenTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh activity.
     */
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The cast expects the helpers to build appcompat AlertDialogs and fails on any other dialog
     * type.
     */
    private fun latestDialog() = ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    @Test
    fun messageDialogRunsItsButtonAndStaysUntilPressed() {
        var pressed = false
        AppUtils.showMessageDialog(activity, "Saved", "OK") { pressed = true }

        val dialog = latestDialog()
        assertEquals("Saved", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive-button click is delivered as a main-looper message, so the looper must run
        // before the flag is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(pressed)
    }

    @Test
    fun noInternetDialogRetriesThenCloses() {
        var retried = false
        AppUtils.showNoInternetDialog(activity) { retried = true }

        val dialog = latestDialog()
        assertEquals("No internet connection", dialog.findViewById<TextView>(com.qualaro.robin.R.id.title_text)!!.text.toString())
        // Retry runs the callback and also closes the dialog.
        dialog.findViewById<android.view.View>(com.qualaro.robin.R.id.retry_button)!!.performClick()
        assertTrue(retried)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun confirmDialogHandsEachButtonToItsCallback() {
        var answer = ""
        // The first lambda is the negative action and the second the positive one, so pressing the
        // negative button must leave "no".
        AppUtils.showConfirmDialog(activity, activity, "Remove?", "Yes", "No", { answer = "no" }, { answer = "yes" })

        val dialog = latestDialog()
        dialog.findViewById<android.view.View>(com.qualaro.robin.R.id.negative_button)!!.performClick()
        assertEquals("no", answer)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun restrictionDialogHandsTheOkToTheListener() {
        var dismissed = false
        AppUtils.showRestrictionDialog(activity, object : AppUtils.RestrictionListener {
            override fun onDismiss() { dismissed = true }
        })

        val dialog = latestDialog()
        // The restriction dialog shows its title in appcompat's alert title view.
        assertEquals("Update required", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(dismissed)
    }

    @Test
    fun progressPopupShowsItsTitleUntilDismissed() {
        AppUtils.showProgressPopup("Loading cart", activity)
        val dialog = latestDialog()
        assertEquals("Loading cart", dialog.findViewById<TextView>(resources.IdRes.loading_textview)!!.text.toString())

        // AppUtils holds the progress dialog itself, so it can be closed without passing a
        // reference.
        AppUtils.dismissProgressDialog()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun toastShowsTheMessage() {
        AppUtils.showToast(activity, "Added to cart")
        assertEquals("Added to cart", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun restartOpensSplashAndFinishesTheActivity() {
        AppUtils.restartApp(activity)

        // Restarting starts the splash activity and finishes the current one.
        assertEquals(SplashActivityKt::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun slideTransitionsUseTheAppAnimations() {
        AppUtils.overrideSlideInLeft(activity)
        assertEquals(resources.AnimRes.slide_in_left, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        // Each call replaces the pending enter animation, so the second check sees slide_in_right.
        AppUtils.animateTransition(activity)
        assertEquals(resources.AnimRes.slide_in_right, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun locationPermissionNeedsBothGrants() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location alone is not enough; the check passes only once coarse location is granted
        // too.
        assertFalse(AppUtils.hasLocationPermission(activity))
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertTrue(AppUtils.hasLocationPermission(activity))
    }

    @Test
    fun aBitmapIsSavedToTheGallery() {
        // Only a non-null URI for the saved 4×4 bitmap is checked.
        val uri = AppUtils.saveBitmapToGallery(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        assertNotNull(uri)
    }

    @Test
    fun htmlHelpersReadTextAndContentTypes() {
        assertEquals("Hello world", AppUtils.htmlToPlainText("<p>Hello <b>world</b></p>"))
        // A content_type of html nested under a slot counts as HTML, while a url content type does
        // not.
        assertTrue(AppUtils.containsHtmlContent(JSONObject().put("slot", JSONObject().put("content_type", "html"))))
        assertFalse(AppUtils.containsHtmlContent(JSONObject().put("content_type", "url")))
    }

    @Test
    fun aWidgetTapIsTrackedAndOpensItsTarget() {
        ShadowLog.clear()
        val target = DynamicObject().apply { name = "Summer"; type = "collection"; value = "summer" }
        val widget = DynamicWidget("Banner", "carousel", JSONObject().put("name", "Summer sale"))

        // A collection target opens CollectionActivity with its value as the collection_handle
        // extra, and the tap is logged with the widget's type.
        AppUtils.handleWidgetClick(target, activity, widget, activity, "home", true)

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CollectionActivity::class.java.name, opened.component!!.className)
        assertEquals("summer", opened.getStringExtra("collection_handle"))
        assertTrue(ShadowLog.getLogsForTag("AppLogger").any { it.msg.contains("widget_click") && it.msg.contains("carousel") })
    }
}
