/*
 * Tests My Account inside Home's account tab for a signed-in customer: the profile and latest
 * order, the sections that config switches on and off, entries to other screens, sandbox taps, the
 * price-testing session, token refresh, logout and account deletion. accountTab builds a fresh
 * Home, opens the account tab through MainFragment and returns both, so a test can act on the tab
 * and then use loginPage to check that the slot switched to the login page. confirm presses the
 * positive button of the latest dialog and drains the main looper. Each test signs in before
 * calling accountTab, whose cast expects My Account in the slot.
 */
package com.qualaro.robin.kotlin.ui.myaccount

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.account.StorefrontTesting
import app.viewmodel.BackendJobs
import app.viewmodel.awaitValue
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.fragment.MainFragment
import com.qualaro.robin.kotlin.ui.login.fragment.LoginFragmentKt
import com.qualaro.robin.kotlin.ui.login.activity.LoginActivityKt
import com.qualaro.robin.kotlin.ui.myaccount.fragment.MyAccountFragmentKt
import android.view.View
import app.viewmodel.CustomerAccountViewModel
import app.viewmodel.answer
import com.qualaro.model.AppConfig
import com.qualaro.robin.activity.NewAddressActivity
import com.qualaro.robin.activity.RewardsActivity
import com.qualaro.robin.kotlin.customWidget.QRDialogFragment
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.robin.kotlin.integration.sendlogsbottomsheet.SendLogsBottomSheet
import com.qualaro.robin.kotlin.ui.myaddress.activity.MyAddressActivityKt
import com.qualaro.robin.kotlin.ui.myaddress.activity.WebViewAddressActivity
import com.qualaro.robin.kotlin.ui.myorders.activity.MyOrdersActivityKt
import factory.CustomerAccountViewModelFactory
import leaflet.LeafletPrefs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import start.LaunchDriver

/** My account, signed in as a seed customer of the storefront stand-in. */
class MyAccountScreenTest : BackendJobs() {

    @Test
    fun showsTheCustomersProfileDefaultAddressAndLatestOrder() {
        StorefrontTesting.login("ann@example.com", "ann-password")
        val binding = accountTab().second.binding
        // ifEmpty maps the empty label to null, so the wait lasts until the latest order's number
        // is filled in.
        awaitValue { binding.txtOrderNo.text.toString().ifEmpty { null } }
        val texts = LaunchDriver.texts(binding.root)
        listOf("Ann Lee", "ann@example.com", "1 Market Street", "San Francisco", "94105", "1001").forEach {
            assert(it in texts) { "$it not in $texts" }
        }
    }

    /** Home with the signed-in customer's account tab open, and that tab's My Account. */
    private fun accountTab(): Pair<MainFragment, MyAccountFragmentKt> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val main = home.supportFragmentManager.fragments.filterIsInstance<MainFragment>().single()
        // Idling commits the tab's fragment transaction; the cast then fails if the slot holds
        // anything but My Account.
        main.openMyAccount(home)
        shadowOf(Looper.getMainLooper()).idle()
        return main to main.childFragmentManager.findFragmentById(R.id.main_account) as MyAccountFragmentKt
    }

    /** The account tab's page, once it is the login page. */
    private fun MainFragment.loginPage() = childFragmentManager.findFragmentById(R.id.main_account) as? LoginFragmentKt

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withCustomerAccountsTheLatestOrderComesWithARefreshedTokenAndLogoutEndsTheSignIn() {
        StorefrontTesting.login("ann@example.com", "ann-password")
        AppConfig.newCustomerAccountEnabled = true
        // An expired access token and a refresh token are stored, so loading the latest order must
        // refresh the token first; a stored value starting with "shcat_" shows it was replaced.
        DataStore.put("NEW CUSTOMER ACCESS TOKEN", "expired-token")
        DataStore.put("REFRESH TOKEN", "rt-ann-1")
        val (main, tab) = accountTab()
        awaitValue { tab.binding.txtOrderNo.text.toString().ifEmpty { null } }
        val token = DataStore.get("NEW CUSTOMER ACCESS TOKEN", "").toString()
        assertTrue(token.startsWith("shcat_"))

        tab.onOptionsItemSelected(RoboMenuItem(R.id.logout_icon))
        confirm()
        awaitValue { main.loginPage() }
        val accounts = CustomerAccountViewModelFactory(context).create(CustomerAccountViewModel::class.java)
        // After logout the refreshed token is refused with HTTP 401, so logging out ended the
        // sign-in on the customer account API and not only locally.
        val refused = answer { done -> accounts.fetchCustomer(token, { done("signed in") }, { e, _ -> done(e) }) }
        assertTrue(refused.toString(), refused.toString().startsWith("HTTP 401"))
    }

    @Test
    fun membershipQrCodeAndTheStoresSectionsFollowItsConfig() {
        StorefrontTesting.login("ann@example.com", "ann-password")
        // Each flag switches on one section that is asserted visible below, while llCustomerVL is
        // expected to stay gone.
        AppConfig.memberShipLogoJson = JSONObject().put("tag", "vip").put("logo", "")
        AppConfig.showQRCodeForEmail = true
        AppConfig.flitsEnabled = true
        AppConfig.christmasEnabled = true
        AppConfig.webviewContentInMyAccounts = true
        AppConstants.DEFAULT_PAGES_JSON = JSONObject().put("account-page", JSONObject().put("config",
            JSONObject().put("company_details", JSONObject().put("android", "<p>Robin Ltd</p>"))))
        val fragment = accountTab().second
        val binding = fragment.binding
        listOf(binding.layoutMembership, binding.cvRewards, binding.llCustomer, binding.wvCompanyInfo)
            .forEach { assertEquals(View.VISIBLE, it.visibility) }
        assertEquals(View.GONE, binding.llCustomerVL.visibility)

        // The QR icon shows only after the profile loads, so it is awaited before it is tapped.
        awaitValue { binding.ivQRCodeVL.takeIf { it.visibility == View.VISIBLE } }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.childFragmentManager.findFragmentByTag("QR Code Fragment") is QRDialogFragment)
    }

    @Test
    fun sevenTapsOnTheAvatarTurnSandboxModeOn() {
        StorefrontTesting.login("ann@example.com", "ann-password")
        AppConfig.hideMultipleNativeComponents = true
        val tab = accountTab().second
        // The seventh tap asks for confirmation; confirming stores the sandbox flag and finishes
        // the activity.
        repeat(7) { tab.binding.ivUser.performClick() }
        confirm()
        assertTrue(DataStore.fetchFlag("sandbox_mode_enabled"))
        assertTrue(tab.requireActivity().isFinishing)
    }

    @Test
    fun thePriceTestingSessionIsRegisteredThenRenewed() {
        StorefrontTesting.login("ann@example.com", "ann-password")
        AppConfig.isPriceTestingEnabled = true
        accountTab()
        // The first account open registers a session token and device id; the second open must
        // store a different token.
        val first = awaitValue { LeafletPrefs.getLeafletSessionToken(context).ifEmpty { null } }
        assertTrue(LeafletPrefs.getLeafletDeviceId(context).isNotEmpty())
        accountTab()
        awaitValue { LeafletPrefs.getLeafletSessionToken(context).takeIf { it != first } }
    }

    @Test
    fun deletingTheAccountDeletesTheCustomerOnTheBackEndAndLogsOut() {
        StorefrontTesting.login("ann@example.com", "ann-password")
        // Registers the customer on the app's back end through its sync endpoint, so that the
        // deletion has a back-end customer to delete.
        val sync = URL(AppConstants.BASE_API_URL + "/v1/apps/" + AppConstants.APP_ID + "/customers/sync").openConnection() as HttpURLConnection
        sync.requestMethod = "POST"
        sync.doOutput = true
        sync.outputStream.use { it.write("""{"id": "3001", "email": "ann@example.com"}""".toByteArray()) }
        assertEquals(200, sync.responseCode)
        val (main, tab) = accountTab()
        tab.binding.clDeleteAccount.performClick()
        confirm()
        awaitValue { main.loginPage() }
        assertNull(UserSession.getCurrentUser())
    }

    @Test
    fun theEntriesOpenTheirScreens() {
        StorefrontTesting.login("ann@example.com", "ann-password")
        val fragment = accountTab().second
        val activity = fragment.requireActivity()
        val binding = fragment.binding
        mapOf(binding.clOrderDetails to MyOrdersActivityKt::class.java, binding.clRewards to RewardsActivity::class.java,
            binding.clAddresses to MyAddressActivityKt::class.java, binding.txtEditAddress to NewAddressActivity::class.java)
            .forEach { (entry, screen) ->
                entry.performClick()
                // nextStartedActivity consumes each intent, so every check sees only the screen
                // its own entry started.
                assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
            }
        binding.cbPrivacyText.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.childFragmentManager.fragments.any { it is SendLogsBottomSheet })
        binding.llDataPractices.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // With the web address picker enabled, the addresses entry opens WebViewAddressActivity
        // instead and finishes the hosting activity.
        AppConfig.webViewAddressPicker = JSONObject().put("enabled", true)
        AppConfig.webViewAddressPickerHtml = "<p>Pick an address</p>"
        binding.clAddresses.performClick()
        assertEquals(WebViewAddressActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aHiddenTabHidesItsLogoutAndWithoutACustomerTheTabShowsTheLoginPage() {
        StorefrontTesting.login("ann@example.com", "ann-password")
        val (main, tab) = accountTab()
        val menu = shadowOf(main.requireActivity()).optionsMenu
        assertTrue(menu.findItem(R.id.logout_icon).isVisible)
        // Switching to the home tab has to hide the logout icon that the account tab showed.
        main.openTab(AppConstants.BOTTOM_BAR_HOME, AppConstants.EMPTY_STRING, false, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(menu.findItem(R.id.logout_icon)?.isVisible == true)

        main.openMyAccount(null)
        shadowOf(Looper.getMainLooper()).idle()
        // With the user cleared, onResume re-checks the session and swaps the slot to the login
        // page.
        UserSession.setCurrentUser(null)
        tab.onResume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.loginPage() != null)
    }
}
