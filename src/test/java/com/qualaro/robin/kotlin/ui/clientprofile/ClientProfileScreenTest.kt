/*
 * Runs the preview app's client profile under Robolectric, with preview mode on and Intercom
 * started before each test. openProfile builds the profile activity for app id 3101 and waits
 * until it shows the app name. startedFrom waits for the next activity the profile starts and
 * consumes it, and latestAlert reads the newest dialog. Each test sets backend or DataStore state,
 * opens the profile, taps a button and checks the started screen, dialog, DataStore keys,
 * AppConstants, notifications or backend records. Some tests open the profile more than once,
 * after changing admin state or DataStore, and check what the profile does on the next open.
 */
package com.qualaro.robin.kotlin.ui.clientprofile

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.qualaro.blynk.blynkAgora.ui.activity.BlynkAgoraLiveBroadcastActivity
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.ui.appanalytics.activity.AppAnalyticsActivityKt
import com.qualaro.robin.kotlin.ui.clientprofile.activity.ClientProfileActivityKt
import com.qualaro.robin.kotlin.ui.clientprofile.activity.PushNotificationActivity
import com.qualaro.robin.kotlin.ui.preview.activity.PreviewActivityKt
import com.qualaro.robin.kotlin.ui.preview.activity.PreviewSearchListActivity
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import io.intercom.android.sdk.Injector
import io.intercom.android.sdk.Intercom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.LaunchDriver
import start.LaunchedApp
import java.time.LocalDate

/** The preview app's client profile, from the chosen app (extra APP_ID) to the screens its buttons open. */
class ClientProfileScreenTest : LaunchedApp() {
    @Before
    fun previewMode() {
        // As the preview app's Application does with preview mode on in its settings.
        AppConstants.HAS_PREVIEW_MODE_ENABLED = true
        // Starts Intercom with the app's keys, which the go-live test needs to read the launcher's
        // visibility.
        Intercom.initialize(RuntimeEnvironment.getApplication(), AppConstants.INTERCOM_API_KEY, AppConstants.INTERCOM_APP_ID)
    }

    /** Opens the chosen app's profile and waits until it shows the app. */
    private fun openProfile(): Activity {
        // The APP_ID extra chooses which app the profile shows.
        val intent = Intent(RuntimeEnvironment.getApplication(), ClientProfileActivityKt::class.java).putExtra("APP_ID", "3101")
        val profile = Robolectric.buildActivity(ClientProfileActivityKt::class.java, intent).setup().get()
        // The app name is filled once the profile data arrives, so waiting on it means the screen
        // has loaded.
        assertTrue(driver.runUntil { profile.findViewById<TextView>(R.id.tv_app_name).text.isNotEmpty() })
        return profile
    }

    private fun latestAlert(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    private fun startedFrom(activity: Activity): Intent {
        // Peeking waits without taking the intent; nextStartedActivity then takes it, so the next
        // call looks at a later start.
        assertTrue(driver.runUntil { shadowOf(activity).peekNextStartedActivity() != null })
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun thePreviewStartOpensTheChosenAppsProfileAndKeepsTheAppForTheNextOpen() {
        DataStore.put("APP ID", "3101")
        driver.launch()
        // With APP ID stored, the preview start opens the client profile as its first screen.
        val first = driver.runUntilNextScreen() as ClientProfileActivityKt
        assertTrue(driver.runUntil { first.findViewById<TextView>(R.id.tv_app_name).text.isNotEmpty() })
        val profile = openProfile()
        assertEquals(listOf("Robin", "Tees and outerwear", "Ann Lee", "owner@robin.example", "https://store.example"),
            LaunchDriver.texts(profile.findViewById<View>(R.id.tv_app_name).parent as View).take(5))
        // Opening the profile stores the app's id in AppConstants and its name and platform in
        // DataStore.
        assertEquals("3101", AppConstants.APP_ID)
        assertEquals("Robin", DataStore.get("APP NAME", ""))
        assertEquals("Shopify", DataStore.get("APCP_ID", ""))
    }

    @Test
    fun theAdminChecksBlockExpireTheSessionOrAskForAnUpdate() {
        openProfile()
        backend.setAdmin("owner@robin.example", "blocked", true)
        // The blocked flag is read when the profile opens, so it is opened again after the change.
        var profile = openProfile()
        assertTrue(driver.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("Your account is blocked. Please contact support.",
            latestAlert().findViewById<TextView>(android.R.id.message)!!.text.toString())
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the block dialog returns to the preview sign-in.
        assertEquals(PreviewActivityKt::class.java.name, startedFrom(profile).component!!.className)

        backend.setAdmin("owner@robin.example", "blocked", false)
        // The logout dropped the chosen app: it is chosen again.
        DataStore.put("APP NAME", "")
        openProfile()
        // With a start date 31 days back, opening the profile returns to the sign-in and stores
        // today's date again.
        DataStore.put("ADMIN_START_DATE", LocalDate.now().minusDays(31).toString())
        profile = openProfile()
        assertEquals(PreviewActivityKt::class.java.name, startedFrom(profile).component!!.className)
        assertEquals(LocalDate.now().toString(), DataStore.get("ADMIN_START_DATE", ""))

        DataStore.put("APP NAME", "")
        openProfile()
        // With a minVersion of 9.0 the profile shows a new dialog whose positive button opens the
        // app's store page.
        backend.setAdmin("owner@robin.example", "minVersion", "9.0")
        // Kept so the wait below can tell the update dialog from any earlier one.
        val dialogBefore = ShadowDialog.getLatestDialog()
        profile = openProfile()
        assertTrue(driver.runUntil { ShadowDialog.getLatestDialog() !== dialogBefore })
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val store = startedFrom(profile)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.qualaro.robin", store.dataString)
    }

    @Test
    fun theLiveAppRestartsTheSplashOutOfPreviewAndLandsOnHome() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.live_app_button).performClick()
        val splash = startedFrom(profile)
        assertEquals(SplashActivityKt::class.java.name, splash.component!!.className)
        // The default of true in the lookup makes the check fail if the extra is missing.
        assertFalse(splash.getBooleanExtra("preview", true))
        driver.launch(splash)
        // Launched out of preview mode, the splash goes on to Home.
        assertTrue(driver.runUntilNextScreen() is HomeActivity)
    }

    @Test
    fun anEmptyTitleIsRefusedAndASentPushIsPostedHereForAndroidAndItsOpeningCountedInTheAnalytics() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.push_notification_button).performClick()
        val push = Robolectric.buildActivity(PushNotificationActivity::class.java, startedFrom(profile)).setup().get()
        val title = push.findViewById<TextInputEditText>(R.id.et_push_title)
        push.findViewById<TextInputEditText>(R.id.et_push_message).setText("20% off all tees")
        push.findViewById<View>(R.id.btn_send_push).performClick()
        // With an empty title the push is not sent and the title field shows the error.
        assertEquals("Please enter a title", title.error.toString())

        title.setText("Winter sale")
        push.findViewById<View>(R.id.btn_send_push).performClick()
        // Sent for Android, the push is posted on this device; its tap opens the splash, which goes on to its target.
        val notifications = shadowOf(push.getSystemService(NotificationManager::class.java))
        assertTrue(driver.runUntil { notifications.allNotifications.isNotEmpty() })
        assertEquals("Sent: Winter sale", push.findViewById<TextView>(R.id.tv_push_status).text.toString())
        // One backend record per send; its id ties the notification, the tap and the analytics
        // together.
        assertEquals(1, backend.pushes("3101").size)
        val id = backend.pushes("3101")[0].get("id").asString
        val posted = notifications.allNotifications.single()
        assertEquals(listOf("Winter sale", "20% off all tees"),
            listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).map { posted.extras.getCharSequence(it).toString() })
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(SplashActivityKt::class.java.name, tap.component!!.className)
        // The tap intent carries the title as name, campaign as type and the push's id as value.
        assertEquals(listOf("Winter sale", "campaign", id), listOf("name", "type", "value").map { tap.getStringExtra(it) })
        driver.launch(tap)
        // Home receives the push's id in its value extra.
        assertEquals(id, (driver.runUntilNextScreen() as HomeActivity).intent.getStringExtra("value"))
        // On the live app's devices the push's notification carries its id; that launch is the push's opening.
        driver.launch(Intent(RuntimeEnvironment.getApplication(), SplashActivityKt::class.java).putExtra("preview", false)
            .putExtra("name", "Winter sale").putExtra("type", "none").putExtra("campaignId", id))
        // This launch with campaignId is the opening that the analytics count below.
        assertTrue(driver.runUntilNextScreen() is HomeActivity)

        profile.findViewById<View>(R.id.analytics_button).performClick()
        val analytics = Robolectric.buildActivity(AppAnalyticsActivityKt::class.java, startedFrom(profile)).setup().get()
        val pushes = analytics.findViewById<TextView>(R.id.tv_push_analytics)
        assertTrue(driver.runUntil { pushes.text.contains("Winter sale") })
        // The row shows reached 0 and opened 1.
        assertEquals("Pushes, page 1 of 1\nWinter sale: reached 0, opened 1", pushes.text.toString())
        val summary = analytics.findViewById<TextView>(R.id.tv_analytics)
        assertTrue(driver.runUntil { summary.text.isNotEmpty() })
        assertTrue(summary.text.endsWith("Pushes sent: 1"))

        // Sent for iOS only, the push is shown in the app but posts nothing here.
        push.findViewById<CheckBox>(R.id.cb_push_android).isChecked = false
        push.findViewById<CheckBox>(R.id.cb_push_ios).isChecked = true
        title.setText("Spring sale")
        push.findViewById<View>(R.id.btn_send_push).performClick()
        // runUntil with a bound of 3 stays false as long as the single notification is still the
        // first one; single also fails if a second notification is posted.
        assertFalse(driver.runUntil(3) { notifications.allNotifications.single() !== posted })
        // The iOS-only push is recorded with shownInApp true.
        assertTrue(backend.pushes("3101")[1].get("shownInApp").asBoolean)
    }

    @Test
    fun goLiveHidesTheIntercomLauncherAndOpensTheBroadcastOnceCameraAndMicrophoneAreAllowed() {
        // Camera and microphone are granted before opening, so Go live starts the broadcast at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val profile = openProfile()
        assertEquals(Intercom.VISIBLE, launcher())
        profile.findViewById<View>(R.id.go_live_button).performClick()
        assertEquals(BlynkAgoraLiveBroadcastActivity::class.java.name, startedFrom(profile).component!!.className)
        assertEquals(Intercom.GONE, launcher())
    }

    /**
     * Reads the launcher's visibility from Intercom's state store.
     */
    private fun launcher() = Injector.get().store.state().overlayState().launcherVisibility()

    @Test
    fun logoutAfterConfirmingResetsThePreviewAndReturnsToTheSignIn() {
        val profile = openProfile()
        profile.findViewById<View>(R.id.logout_button).performClick()
        // Logout waits for the confirm dialog; its positive button clears APP ID, opens the
        // sign-in and finishes the profile.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(PreviewActivityKt::class.java.name, startedFrom(profile).component!!.className)
        assertEquals("", DataStore.get("APP ID", ""))
        assertTrue(profile.isFinishing)
    }

    @Test
    fun inDeveloperModeThePlayStoreLinkOpensAndTheApiUrlNeedsHttp() {
        openProfile()
        // Developer mode is read when the profile opens, so it is opened again after the change.
        DataStore.put("IS DEVELOPER MODE ENABLED", true)
        val profile = openProfile()
        profile.findViewById<View>(R.id.play_store_button).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.qualaro.robin", startedFrom(profile).dataString)

        val logo = profile.findViewById<View>(R.id.img_client_profile_store_logo)
        // Three taps on the logo open the dialog for the API URL.
        repeat(3) { logo.performClick() }
        val dialog = ShadowDialog.getLatestDialog()
        val url = dialog.findViewById<TextInputEditText>(R.id.ti_et_dynamic_url)
        url.setText("ftp://127.0.0.1:8089")
        dialog.findViewById<View>(R.id.ll_dynamic_alert_submit).performClick()
        assertEquals("Please enter a URL starting with http:// or https://", ShadowToast.getTextOfLatestToast())
        assertEquals("http://127.0.0.1:8089", AppConstants.BASE_API_URL)
        url.setText("http://localhost:8089")
        dialog.findViewById<View>(R.id.ll_dynamic_alert_submit).performClick()
        // An http URL is accepted and becomes BASE_API_URL at once.
        assertEquals("http://localhost:8089", AppConstants.BASE_API_URL)

        profile.findViewById<View>(R.id.logout_button).performClick()
        // In developer mode, logout opens the search list, with no confirm tap in this test, and
        // BASE_API_URL returns to its earlier value.
        assertEquals(PreviewSearchListActivity::class.java.name, startedFrom(profile).component!!.className)
        assertEquals("http://127.0.0.1:8089", AppConstants.BASE_API_URL)
    }
}
