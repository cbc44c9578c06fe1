/*
 * Opens the live-shopping activity under Robolectric for a customer signed in before each test,
 * and follows its reserved-cart tab through listing, cart preparation, checkout and failure paths.
 * storedCart reads the checkout URL the screen keeps in DataStore, so openWithCart waits until the
 * reservation cart exists, and tapCheckout lets the main looper idle before clicking. Tests shape
 * the backend first, with expiry times, claims made elsewhere or an expired storefront token. They
 * then read the started intents, dialogs, AppConfig's current order and the events the backend
 * recorded. The last tests reach the screen from a link at the app's start, through login, and
 * from Home.
 */
package com.qualaro.robin.kotlin.blynk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.account.StorefrontTesting
import app.reservationrequest.ReservationClaimRequest
import app.viewmodel.ReservationViewModel
import app.viewmodel.answer
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.ui.login.activity.LoginActivityKt
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkAudienceView.activity.BlynkAudienceLiveVideoActivity
import com.qualaro.robin.kotlin.blynk.blynkliveVideo.blynkReservation.fragment.BlynkCartHoldReservedTabFragment
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.PriceFormatter
import factory.ReservationViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import app.viewmodel.BackendJobs
import java.time.Duration

/** The live-shopping screen with its reserved-cart tab, for a signed-in seed customer with two live reservations. */
class LiveShoppingScreenTest : BackendJobs() {
    /** The reservation cart's checkout URL, stored after its id, so both are there once it is. */
    private val storedCart get() = DataStore.get("BLYNK_CHECKOUT_URL", "").toString()

    @Before
    fun signIn() {
        // Runs before every test, so the screen opens signed in unless a test clears the user.
        StorefrontTesting.login("ann@example.com", "ann-password")
    }

    /**
     * setup drives the activity through create, start and resume.
     */
    private fun open() = Robolectric.buildActivity(BlynkAudienceLiveVideoActivity::class.java).setup().get()

    /** Opens the screen and waits until its reservation cart is made. */
    private fun openWithCart() = open().also { assertTrue(driver.runUntil { storedCart.isNotEmpty() }) }

    /** Taps checkout once the button takes taps (a second after it is set up). */
    private fun tapCheckout(activity: BlynkAudienceLiveVideoActivity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<TextView>(R.id.checkout_button).performClick()
    }

    @Test
    fun showsTheReservedItemsWithTheirTotal() {
        val activity = open()
        // Two list rows, one for each live reservation.
        assertTrue(driver.runUntil { activity.findViewById<RecyclerView>(R.id.reserved_list)?.adapter?.itemCount == 2 })
        // The total is the two reserved prices added, 10.00 + 24.50 = 34.50, formatted as the
        // screen formats it.
        assertEquals(PriceFormatter.format(10.00f + 24.50f), activity.findViewById<TextView>(R.id.total_amount).text.toString())
    }

    @Test
    fun preparesTheReservationCartWithoutOpeningCheckout() {
        openWithCart()
        assertTrue(DataStore.get("BLYNK_CHECKOUT_URL", "").toString().contains("/cart/c/"))
        // Preparing the cart starts no activity, so checkout is not opened until the button is
        // tapped.
        assertNull(shadowOf(context as android.app.Application).nextStartedActivity)
    }

    @Test
    fun checkoutSendsTheReservedIdsAndOpensTheCartWithItsCheckoutUrl() {
        val activity = openWithCart()
        tapCheckout(activity)
        // The progress is showing right after the tap and hidden again once the cart activity has
        // been started.
        assertTrue(BlynkCartHoldReservedTabFragment.isProgressShowing())
        val next = shadowOf(activity)
        assertTrue(driver.runUntil { next.peekNextStartedActivity() != null })
        val cart = next.nextStartedActivity
        assertEquals(CartActivity::class.java.name, cart.component!!.className)
        // The cart gets the stored URL with the current locale appended as a parameter, and
        // reservation as its source.
        assertEquals(DataStore.get("BLYNK_CHECKOUT_URL", "").toString() + "&locale=" + LanguageUtils.getCurrentLocale(), cart.getStringExtra("checkoutUrl"))
        assertEquals("reservation", cart.getStringExtra("source"))
        assertFalse(BlynkCartHoldReservedTabFragment.isProgressShowing())
    }

    @Test
    fun aReservationTheCheckoutNoLongerListsDropsOnlyItsOwnLineNotTheOtherVariantsOfItsProduct() {
        // res-3 gets a positive expiry before the cart is made and res-1 a negative one after, so
        // only res-1 has lapsed by checkout, and the order keeps res-2 and res-3.
        backend.setReservationExpiresIn("res-3", 30)
        val activity = openWithCart()
        backend.setReservationExpiresIn("res-1", -5)
        tapCheckout(activity)
        assertTrue(driver.runUntil { shadowOf(activity).peekNextStartedActivity() != null })
        assertEquals(listOf("res-2", "res-3"), AppConfig.getBlynkCurrentOrder().reservedOrderedItems.map { it.reservedId })
    }

    @Test
    fun reservationsClaimedMeanwhileShowTheConflictMessageLeaveTheCartAndCloseTheScreen() {
        // A separate view model from the same factory claims both reservations through the
        // backend's claim endpoint, so they are taken before checkout.
        val viewModel = ReservationViewModelFactory(context).create(ReservationViewModel::class.java)
        val activity = openWithCart()
        for (id in listOf("res-1", "res-2")) {
            val claim = ReservationClaimRequest(id, "ann@example.com", AppConstants.APP_ID)
            // The same done callback is given for both outcomes of claimReservation.
            answer { done -> viewModel.claimReservation(AppConstants.BASE_API_URL + "/v1/blynk/reservations/claim", claim, done, done) }
        }
        tapCheckout(activity)
        // Waits for a dialog whose message text is not empty.
        assertTrue(driver.runUntil { !ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text.isNullOrEmpty() })
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("None of the products is reserved any more", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the looper lets the button's handler run and finish the activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // The backend records one remove-cart event per claimed reservation; the ids are sorted,
        // so their order does not matter.
        assertTrue(driver.runUntil { backend.blynkEvents().size == 2 })
        assertEquals(listOf("res-1", "res-2"), backend.blynkEvents().map { it.get("reservationId").asString }.sorted())
        assertEquals(setOf("remove-cart"), backend.blynkEvents().map { it.get("type").asString }.toSet())
    }

    @Test
    fun anUnauthorizedStorefrontIsGivenAFreshTokenAndTheCartStillPrepared() {
        // Decryption on, an expired token and no graph client mean the storefront client is built
        // again with that token.
        AppConfig.isStoreFrontDecryptionEnabled = true
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = "expired-token"
        MyApplicationKt.setGraphClient(null)
        open()
        // The storefront stand-in answers 401 to each of the cart's 12 attempts (500 ms growing by 1.2) before the refresh.
        assertTrue(driver.runUntil(40) { storedCart.isNotEmpty() })
        // After the refresh the token in AppConstants matches the shop's storefrontAccessToken.
        assertEquals(StorefrontTesting.shop.getString("storefrontAccessToken"), AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN)
    }

    /**
     * A getter, so each use builds a new intent to the splash with the live_video path.
     */
    private val liveShoppingLink get() = Intent(context, SplashActivityKt::class.java).setData(Uri.parse("https://store.example/live_video"))

    @Test
    fun aLiveShoppingLinkOpensTheScreenFromTheAppsStart() {
        driver.launch(liveShoppingLink)
        val screen = driver.runUntilNextScreen()
        assertTrue(screen is BlynkAudienceLiveVideoActivity)
        // Reaching two rows shows the screen loaded the reservations after opening from the link.
        assertTrue(driver.runUntil { screen!!.findViewById<RecyclerView>(R.id.reserved_list)?.adapter?.itemCount == 2 })
    }

    @Test
    fun signedOutTheLinkOpensTheLoginPageWhosePasswordSignInOpensTheLiveScreen() {
        // Clears the user signIn set, so the link sends the splash to login.
        UserSession.setCurrentUser(null)
        driver.launch(liveShoppingLink)
        val app = shadowOf(context as android.app.Application)
        assertTrue(driver.runUntil { app.peekNextStartedActivity()?.component?.className == LoginActivityKt::class.java.name })
        val page = app.nextStartedActivity
        // The source live_video tells login where to go after signing in.
        assertEquals("live_video", page.getStringExtra("source"))

        val login = Robolectric.buildActivity(LoginActivityKt::class.java, page).setup().get()
        login.findViewById<TextView>(R.id.email).text = "ann@example.com"
        login.findViewById<TextView>(R.id.password).text = "ann-password"
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        // After a password sign-in, login finishes and starts the live-shopping screen.
        assertTrue(driver.runUntil { app.peekNextStartedActivity() != null && login.isFinishing })
        assertEquals(BlynkAudienceLiveVideoActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun homesLiveVideoPostOpensTheScreen() {
        // homeEntry gives the Home view for the live-video post.
        val entry = driver.homeEntry(R.id.home_live_video)
        assertEquals("Live shopping now", entry.text.toString())
        entry.performClick()
        assertEquals(BlynkAudienceLiveVideoActivity::class.java.name, shadowOf(entry.context as Activity).nextStartedActivity.component!!.className)
    }
}
