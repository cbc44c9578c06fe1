/*
 * Drives the sign-in, code sign-in, registration and password-reset screens end to end under
 * Robolectric, starting every test from the launched app's Home screen with its account tab open
 * on the login page. Setup resets storefront test state, launches through the inherited driver and
 * keeps Home in a field that the view helpers read. The helpers type into fields, send and enter
 * six-digit codes, and open and fill the register form. idleUntil polls the app so that
 * asynchronous back-end replies have arrived before anything is asserted. Results are read from
 * UserSession, DataStore, the backend helper's stored codes and wishlists, and the intents that
 * the screens start.
 */
package com.qualaro.robin.kotlin.ui.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import android.widget.TextView
import app.account.ShopifyAuth
import app.account.StorefrontTesting
import cart.CartDbHelper
import cart.CartRepository
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import com.qualaro.model.Product
import com.qualaro.model.ProductVariant
import com.qualaro.model.UserSession
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.activity.NewAddressActivity
import com.qualaro.robin.activity.OrderSummaryActivity
import com.qualaro.robin.activity.RewardsActivity
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.ui.login.activity.LoginActivityKt
import com.qualaro.robin.kotlin.ui.register.activity.RegisterActivityKt
import com.qualaro.robin.kotlin.ui.register.fragment.RegisterCountryCodePickerFragment
import com.qualaro.robin.kotlin.ui.resetpassword.activity.ResetPasswordActivityKt
import com.qualaro.robin.R
import com.qualaro.robin.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.LaunchDriver
import start.LaunchedApp
import com.qualaro.robin.kotlin.ui.myaccount.fragment.MyAccountFragmentKt
import com.qualaro.robin.fragment.MainFragment
import java.time.Duration

/** The sign-in screens as a customer reaches them: from the app's start, Home's account tab. */
class SignInScreensTest : LaunchedApp() {
    /**
     * Set in setup and set again in the rewards test after it relaunches the app, so the view
     * helpers always read whichever Home is current.
     */
    private lateinit var home: Activity

    @Before
    fun openTheAccountTab() {
        // Runs before launch so that the launched app starts from the reset storefront state
        // rather than from whatever an earlier test left behind.
        StorefrontTesting.reset()
        driver.launch()
        // The cast makes setup fail at once if the first screen after launch is not Home.
        home = driver.runUntilNextScreen() as HomeActivity
        // With nobody signed in, the account tab shows the login page, and waiting for its login
        // button means every test starts with that page on screen.
        home.findViewById<View>(R.id.tab_account).performClick()
        idleUntil { visible(R.id.btn_login) }
    }

    /**
     * A view id that is missing from the current layout counts as not visible instead of throwing,
     * which lets conditions be polled while screens change.
     */
    private fun visible(id: Int): Boolean = home.findViewById<View>(id)?.isShown == true

    /** Lets the app run until the screen shows the answer. */
    private fun idleUntil(done: () -> Boolean) {
        // runUntil returns false when the condition never comes true within its run, and the
        // assertion turns that into a named failure instead of a later, confusing mismatch.
        assertTrue("the screen did not answer", driver.runUntil(condition = done))
    }

    private fun type(id: Int, text: String) {
        // Sets the text directly, so the field's text watchers fire but no key events are sent.
        home.findViewById<TextView>(id).text = text
    }

    /** What the account tab's My Account shows, once it is there. */
    private fun myAccountText(): String {
        // single() fails if Home holds no MainFragment or more than one.
        val main = (home as HomeActivity).supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        // Returns an empty string while the account slot still holds another fragment, such as the
        // login page, so callers polling with contains simply keep waiting.
        val tab = main.childFragmentManager.findFragmentById(R.id.main_account) as? MyAccountFragmentKt ?: return ""
        // Joins every text in the tab's view tree, so a contains check matches a value wherever it
        // appears on the page.
        return LaunchDriver.texts(tab.requireView()).joinToString()
    }

    @Test
    fun accountTabShowsTheLoginPageWithItsCodeAction() {
        assertTrue(visible(R.id.email) && visible(R.id.password) && visible(R.id.btn_send_code))
    }

    @Test
    fun aCodeNeedsAnEmail() {
        // With the email field empty, the code button only shows a toast, and the backend has no
        // code stored for an empty email.
        home.findViewById<View>(R.id.btn_send_code).performClick()
        assertEquals(home.getString(R.string.enter_your_email_message), ShadowToast.getTextOfLatestToast())
        assertEquals(null, backend.otp("3101", ""))
    }

    @Test
    fun signInWithPasswordOpensMyAccountWhoseLogoutIconInTheActionBarLogsOut() {
        type(R.id.email, "ann@example.com")
        type(R.id.password, "ann-password")
        home.findViewById<View>(R.id.btn_login).performClick()
        idleUntil { myAccountText().contains("ann@example.com") }
        assertTrue(myAccountText().contains("ann@example.com"))
        assertEquals("ann@example.com", UserSession.getCurrentUser().email)

        // The logout icon lives in Home's options menu, and logging out asks for confirmation,
        // which the positive button of the latest dialog gives.
        val menu = shadowOf(home).optionsMenu
        assertTrue(menu.findItem(R.id.logout_icon).isVisible)
        menu.performIdentifierAction(R.id.logout_icon, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { visible(R.id.btn_login) }
        assertEquals(null, UserSession.getCurrentUser())
    }

    @Test
    fun fromTheRewardsTabTheCodeSignInOpensTheCustomersRewards() {
        // The feature is switched on after setup has already launched, so the app is launched
        // again to read it, and home must be reassigned to the new Home.
        backend.setFeature("3101", "rewardifyFlagEnabled", true)
        driver.launch()
        home = driver.runUntilNextScreen() as HomeActivity
        home.findViewById<View>(R.id.tab_rewards).performClick()
        idleUntil { visible(R.id.btn_login) }
        // The login page is part of Home's window, so the decor view is the root that the code
        // helpers search.
        val root = home.window.decorView
        sendCode(root, "bo@example.com")
        enterCode(root, backend.otp("3101", "bo@example.com"))
        // Peeking waits without consuming the intent, and the following nextStartedActivity takes
        // it off the queue.
        idleUntil { shadowOf(home).peekNextStartedActivity() != null }
        val next = shadowOf(home).nextStartedActivity
        assertEquals(RewardsActivity::class.java.name, next.component!!.className)
        // Robolectric does not start the activity from the captured intent, so the test builds
        // RewardsActivity itself from that intent.
        val rewards = Robolectric.buildActivity(RewardsActivity::class.java, next).setup().get()
        idleUntil { rewards.points.text.toString() == "0 points" }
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

    /** Sends a code to the e-mail from the login page shown in the root view, and waits for the code screen. */
    private fun sendCode(root: View, email: String) {
        // The code form being shown is the signal that the send request was answered.
        root.findViewById<TextView>(R.id.email).text = email
        root.findViewById<View>(R.id.btn_send_code).performClick()
        idleUntil { root.findViewById<View>(R.id.otp_form)?.isShown == true }
    }

    private fun enterCode(root: View, code: String) {
        // Each of the six boxes takes one character of the code, so a code shorter than six
        // characters throws here.
        listOf(R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6).forEachIndexed { i, id ->
            root.findViewById<TextView>(id).text = code[i].toString()
        }
        root.findViewById<View>(R.id.submit_button).performClick()
    }

    @Test
    fun aStorefrontCustomersCodeSignsInWithMultipassAndOpensMyAccount() {
        val root = home.window.decorView
        // For this email, the code sign-in ends with the multipass flag stored as true, while the
        // next test's email leaves it false.
        sendCode(root, "bo@example.com")
        enterCode(root, backend.otp("3101", "bo@example.com"))
        idleUntil { myAccountText().contains("bo@example.com") }
        assertTrue(myAccountText().contains("bo@example.com"))
        assertEquals(true, DataStore.get("MULTI PASS ENABLE", false))
    }

    @Test
    fun aPlatformCustomersCodeSignsInWithTheKeptPasswordThroughTheLoginPage() {
        val root = home.window.decorView
        sendCode(root, "ann@example.com")
        enterCode(root, backend.otp("3101", "ann@example.com"))
        idleUntil { myAccountText().contains("@example.com") }
        assertEquals("ann@example.com", UserSession.getCurrentUser().email)
        assertEquals(false, DataStore.get("MULTI PASS ENABLE", false))
    }

    @Test
    fun wrongCodeShowsTheInvalidCredentialsAlert() {
        val root = home.window.decorView
        sendCode(root, "ann@example.com")
        val code = backend.otp("3101", "ann@example.com")
        // Enters a code that is sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        enterCode(root, if (code == "000000") "111111" else "000000")
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(home.getString(R.string.invalid_credentials_message), message)
        assertEquals(null, UserSession.getCurrentUser())
    }

    @Test
    fun resendIsOfferedWhenTheCountdownEndsAndSendsANewCode() {
        val root = home.window.decorView
        sendCode(root, "ann@example.com")
        val resend = root.findViewById<TextView>(R.id.resend_button)
        // After 10 of the countdown's seconds the label must read 28x or 29x seconds left, for
        // example 300 − 10 = 290, which gives "Resend code in 290 s", and the button must stay
        // disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(resend.text.toString().matches(Regex("Resend code in 2[89]\\d s")))
        assertTrue(!resend.isEnabled)
        // A further 300 seconds outlasts the countdown, so the button is enabled again and shows
        // the plain resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300))
        assertTrue(resend.isEnabled)
        assertEquals(home.getString(R.string.resend_code), resend.text.toString())
        // Clearing the backend first means a non-null code afterwards can only come from the
        // resend, and the label going back to a countdown shows that the timer restarted.
        backend.reset()
        resend.performClick()
        idleUntil { backend.otp("3101", "ann@example.com") != null }
        idleUntil { !resend.isEnabled && resend.text.startsWith("Resend code in") }
    }

    @Test
    fun aStaleStorefrontTokenIsRefreshedAndTheCodeSignInRetried() {
        // Enables decryption, stores a stale token and drops the cached graph client, so the next
        // storefront call is built with the stale token; the final assertion checks that the token
        // was replaced by the shop's own token.
        AppConfig.isStoreFrontDecryptionEnabled = true
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = "stale"
        MyApplicationKt.setGraphClient(null)
        val root = home.window.decorView
        sendCode(root, "bo@example.com")
        enterCode(root, backend.otp("3101", "bo@example.com"))
        idleUntil { myAccountText().contains("@example.com") }
        assertEquals(StorefrontTesting.shop.getString("storefrontAccessToken"), AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN)
    }

    /** The login page in its own screen, as the cart and the register screen open it. */
    private fun otpSignInFrom(source: String): Intent? {
        // Builds the login page as its own activity, with the source extra that the cart and the
        // register screen pass.
        val intent = Intent(home, LoginActivityKt::class.java).putExtra("source", source)
        val login = Robolectric.buildActivity(LoginActivityKt::class.java, intent).setup().get()
        val root = login.window.decorView
        sendCode(root, "bo@example.com")
        enterCode(root, backend.otp("3101", "bo@example.com"))
        var next: Intent? = null
        // nextStartedActivity consumes the intent, so the first one seen is kept in next while the
        // wait goes on until the login screen is also finishing.
        idleUntil { (next != null || shadowOf(login).nextStartedActivity?.also { next = it } != null) && login.isFinishing }
        return next
    }

    @Test
    fun fromTheCartTheCodeSignInGoesToTheOrderSummaryWithTheDefaultAddress() {
        // A current order has to exist so that the sign-in can copy the customer's default address
        // into it as the shipping address.
        AppConfig.setCurrentOrder(Order())
        val next = otpSignInFrom("cart")!!
        assertEquals(OrderSummaryActivity::class.java.name, next.component!!.className)
        assertEquals("cart", next.getStringExtra("source"))
        assertEquals(UserSession.getCurrentUser().defaultAddress, AppConfig.getCurrentOrder().shippingAddress)
    }

    @Test
    fun fromALoginCheckoutTheCodeSignInReturnsToTheCart() {
        val next = otpSignInFrom("cart_loginEnabledCheckout")!!
        assertEquals(CartActivity::class.java.name, next.component!!.className)
        assertEquals("loginComplete", next.getStringExtra("source"))
    }

    /** Taps "Create an account" on the login page and opens the register screen it starts (or the one the intent names). */
    private fun openRegister(intent: Intent? = null): AppCompatActivity {
        // Without an intent, taps Create an account on Home's login page and takes the intent that
        // tap started; the assertion then checks that it names the register screen.
        val start = intent ?: run {
            home.findViewById<View>(R.id.tv_register).performClick()
            shadowOf(home).nextStartedActivity
        }
        assertEquals(RegisterActivityKt::class.java.name, start.component!!.className)
        val register = Robolectric.buildActivity(RegisterActivityKt::class.java, start).setup().get()
        // The phone row being shown marks the register form as ready to fill.
        idleUntil { register.findViewById<View>(R.id.ll_phone_number).isShown }
        return register
    }

    /** Fills the register form, the phone's country code picked from the list the back end sends. */
    private fun fillRegister(register: AppCompatActivity, email: String, accept: Boolean, guest: Boolean = false) {
        // A guest registration has no name or password fields, so only the email and the phone are
        // filled.
        if (!guest) {
            register.findViewById<TextView>(R.id.et_first_name).text = "New"
            register.findViewById<TextView>(R.id.et_last_name).text = "Person"
            register.findViewById<TextView>(R.id.et_password).text = "secret-1"
        }
        register.findViewById<TextView>(R.id.et_email).text = email
        register.findViewById<TextView>(R.id.et_phone_number).text = "4155550123"
        register.findViewById<View>(R.id.ll_country_code).performClick()
        // Waits until the picker fragment has its view, because the list is read from that view
        // next.
        idleUntil { register.supportFragmentManager.fragments.any { it is RegisterCountryCodePickerFragment && it.view != null } }
        val list = register.supportFragmentManager.fragments.filterIsInstance<RegisterCountryCodePickerFragment>().single().view as ListView
        // first() throws if the list sent by the back end has no "US +1" entry.
        val us = (0 until list.adapter.count).first { list.adapter.getItem(it) == "US +1" }
        list.performItemClick(list.adapter.getView(us, null, list), us, us.toLong())
        // Picking "US +1" puts "+1" in the country code field, so the registered phone becomes
        // "+1" + "4155550123", which is checked later as "+14155550123".
        idleUntil { register.findViewById<TextView>(R.id.et_country_code).text.toString() == "+1" }
        // Terms are always accepted while privacy follows accept, so passing accept = false tests
        // the privacy check alone.
        register.findViewById<CheckBox>(R.id.cb_privacy).isChecked = accept
        register.findViewById<CheckBox>(R.id.cb_terms).isChecked = true
        register.findViewById<View>(R.id.btn_register).performClick()
    }

    @Test
    fun registeringANewEmailCreatesTheCustomerOnTheStorefrontSyncsTheWishlistAndHomesAccountTabShowsMyAccount() {
        // A cart item, product 1001 with variant 2001, is saved before registering, so the final
        // wait can check that the wishlist synced to exactly {1001 → 2001}.
        val saved = Product().apply { productID = "1001"; quantity = 1 }
        saved.variants = arrayListOf(ProductVariant().apply { variantId = "2001" })
        CartRepository.addToCart(saved, CartDbHelper(home), home, "test")
        val register = openRegister()
        fillRegister(register, "new@example.com", accept = true)
        idleUntil { register.isFinishing }
        assertEquals(home.getString(R.string.str_registration_success), ShadowToast.getTextOfLatestToast())
        // Home comes back as the register screen closes.
        driver.controller!!.pause().resume()
        idleUntil { myAccountText().contains("new@example.com") }
        // Signing in again on the storefront proves the customer was created there with the
        // combined phone number.
        assertEquals("+14155550123", StorefrontTesting.login("new@example.com", "secret-1").phoneNumber)
        idleUntil { backend.wishlist("3101", "new@example.com") == mapOf("1001" to "2001") }
    }

    @Test
    fun theCountryCodeSheetOpenWhileTheRegisterScreenIsRecreatedComesBack() {
        home.findViewById<View>(R.id.tv_register).performClick()
        // Keeps the controller rather than the activity so that recreate can be called on it
        // later.
        val register = Robolectric.buildActivity(RegisterActivityKt::class.java, shadowOf(home).nextStartedActivity).setup()
        idleUntil { register.get().findViewById<View>(R.id.ll_phone_number).isShown }
        register.get().findViewById<View>(R.id.ll_country_code).performClick()
        idleUntil { register.get().supportFragmentManager.fragments.any { it is RegisterCountryCodePickerFragment } }
        register.recreate()
        // After recreation the fragment manager restores the picker fragment, and the register
        // screen has to keep it.
        assertTrue(register.get().supportFragmentManager.fragments.any { it is RegisterCountryCodePickerFragment })
    }

    @Test
    fun registeringNeedsThePrivacyPolicyAccepted() {
        val register = openRegister()
        fillRegister(register, "new@example.com", accept = false)
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(home.getString(R.string.please_check_the_privacy_policy), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun registeringATakenEmailShowsTheStorefrontsError() {
        val register = openRegister()
        fillRegister(register, "ann@example.com", accept = true)
        idleUntil { ShadowToast.getLatestToast() != null }
        // The storefront's own error text is shown as a toast, and the register screen stays open
        // so the customer can correct the form.
        assertEquals("Email has already been taken", ShadowToast.getTextOfLatestToast())
        assertTrue(!register.isFinishing)
    }

    @Test
    fun theRegisterScreensLoginLinkOpensTheLoginPage() {
        val register = openRegister()
        register.findViewById<View>(R.id.tv_login).performClick()
        assertEquals(LoginActivityKt::class.java.name, shadowOf(register).nextStartedActivity.component!!.className)
        assertTrue(register.isFinishing)
    }

    @Test
    fun forgotPasswordOpensTheResetPasswordScreen() {
        home.findViewById<View>(R.id.tv_forgot_password).performClick()
        assertEquals(ResetPasswordActivityKt::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun aGuestCheckoutRegistersWithoutNamesAndGoesOnToTheNewAddress() {
        // Opens the register screen the way a guest checkout from the cart does, without tapping
        // through the login page.
        val intent = Intent(home, RegisterActivityKt::class.java).putExtra("source", "cart").putExtra("guestcheckout", true)
        val register = openRegister(intent)
        assertTrue(!register.findViewById<View>(R.id.til_first_name).isShown)
        fillRegister(register, "guest@example.com", accept = true, guest = true)
        var next: Intent? = null
        // Captures the first started intent, since reading it also removes it from the queue.
        idleUntil { next != null || shadowOf(register).nextStartedActivity?.also { next = it } != null }
        assertEquals(NewAddressActivity::class.java.name, next!!.component!!.className)
        assertEquals(true, next!!.getBooleanExtra("guestcheckout", false))
        assertEquals("guest@example.com", UserSession.getCurrentUser().email)
    }

    @Test
    fun onAPlatformStoreTheCustomerIsRegisteredOnTheBackEnd() {
        // With the platform constant changed, registration goes to the app's back end, and the
        // customer id it returns starts with "u-".
        AppConstants.STORE_PLATFORM = "StoreHippo"
        val register = openRegister()
        fillRegister(register, "new@example.com", accept = true)
        idleUntil { register.isFinishing }
        assertTrue(UserSession.getCurrentUser().id.startsWith("u-"))
        assertEquals("new@example.com", DataStore.get("USER EMAIL", ""))
    }

    @Test
    fun aStaleStorefrontTokenIsRefreshedAndTheRegistrationRetried() {
        AppConfig.isStoreFrontDecryptionEnabled = true
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = "stale"
        MyApplicationKt.setGraphClient(null)
        val register = openRegister()
        fillRegister(register, "new@example.com", accept = true)
        idleUntil { register.isFinishing }
        assertEquals("new@example.com", StorefrontTesting.login("new@example.com", "secret-1").email)
    }

    @Test
    fun afterTooManyFailedSignInsThePasswordAndTheCodeAreRefused() {
        // Five wrong-password attempts are made directly through loginWithEmail, and each waits
        // for either callback, so the limit is reached before the UI is used at all.
        repeat(5) {
            StorefrontTesting.await<Any> { done -> ShopifyAuth.loginWithEmail("ann@example.com", "wrong", { done(it) }, { done(it) }) }
        }
        type(R.id.email, "ann@example.com")
        type(R.id.password, "ann-password")
        home.findViewById<View>(R.id.btn_login).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val limited = ShadowDialog.getLatestDialog()
        assertEquals(home.getString(R.string.login_limit_exceeded_msg),
            limited.findViewById<TextView>(android.R.id.message).text.toString())
        // Dismissed so that the following wait can only match a newly shown dialog.
        limited.dismiss()

        val root = home.window.decorView
        sendCode(root, "ann@example.com")
        enterCode(root, backend.otp("3101", "ann@example.com"))
        // The identity check ensures the dialog waited for is a new one and not the dismissed
        // limit dialog.
        idleUntil { ShadowDialog.getLatestDialog().let { it !== limited && it.isShowing } }
        assertEquals(home.getString(R.string.login_failed_please_try_again_after_sometime_or_use_a_different_login),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(null, UserSession.getCurrentUser())
    }

    @Test
    fun fromThePreLandingPageARegistrationOpensHome() {
        val register = openRegister(Intent(home, RegisterActivityKt::class.java).putExtra("source", "preLanding"))
        fillRegister(register, "new@example.com", accept = true)
        var next: Intent? = null
        // Waits both for the started intent and for the register screen to be finishing.
        idleUntil { (next != null || shadowOf(register).nextStartedActivity?.also { next = it } != null) && register.isFinishing }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
    }
}
