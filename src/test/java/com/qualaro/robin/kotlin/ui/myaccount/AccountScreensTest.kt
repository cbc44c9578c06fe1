/*
 * Exercises the address, order, rewards and web address-picker screens that a signed-in customer
 * reaches from My Account, with each screen built directly through Robolectric. Setup signs in
 * through StorefrontTesting before every test. Results are checked on screen and also by signing
 * in again to read the stored customer, so a save or a delete must reach the storefront and not
 * only the local list. The button and allViews helpers find buttons by label prefix anywhere in a
 * view tree, and awaitValue from BackendJobs waits for background replies.
 */
package com.qualaro.robin.kotlin.ui.myaccount

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.account.StorefrontTesting
import app.viewmodel.BackendJobs
import app.viewmodel.awaitValue
import com.qualaro.robin.activity.CartActivity
import com.qualaro.robin.activity.NewAddressActivity
import com.qualaro.robin.activity.OrderSummaryActivity
import com.qualaro.robin.activity.RewardsActivity
import com.qualaro.robin.kotlin.ui.myaddress.activity.MyAddressActivityKt
import com.qualaro.robin.kotlin.ui.myaddress.activity.WebViewAddressActivity
import com.qualaro.robin.kotlin.ui.myorders.activity.MyOrdersActivityKt
import app.viewmodel.AddressViewModel
import app.viewmodel.CustomerAccountViewModel
import app.viewmodel.answer
import com.qualaro.model.AppConfig
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import factory.AddressViewModelFactory
import factory.CustomerAccountViewModelFactory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.LaunchDriver

/** The screens my account opens, signed in as a seed customer of the storefront stand-in. */
class AccountScreensTest : BackendJobs() {

    @Before
    fun signIn() {
        StorefrontTesting.login("ann@example.com", "ann-password")
    }

    /**
     * first() throws if no button's text starts with the prefix; prefix matching lets "Save" or
     * "Reorder" match longer labels.
     */
    private fun button(root: View, text: String): Button =
        allViews(root).filterIsInstance<Button>().first { it.text.toString().startsWith(text) }

    /**
     * Walks the tree depth first, listing each group before its children.
     */
    private fun allViews(view: View): List<View> =
        if (view is android.view.ViewGroup) listOf(view) + (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else listOf(view)

    private fun newAddress(source: String): NewAddressActivity {
        // Waits for the countries list to load, since saving before then would leave the form
        // without its country data.
        val form = Robolectric.buildActivity(NewAddressActivity::class.java, Intent().putExtra("source", source)).setup().get()
        awaitValue { form.viewModel.countriesLiveData.value }
        return form
    }

    @Test
    fun anEmptyRequiredFieldShowsTheFormsErrorAndAFilledFormSavesTheAddress() {
        val form = newAddress("myaccount")
        // firstName is left out on purpose, so the first save must fail validation; !! fails if
        // the form has no field under a given key.
        mapOf("lastName" to "Lee", "address1" to "5 Pine Road", "city" to "Oakland", "zipcode" to "94607")
            .forEach { (field, value) -> form.fields[field]!!.setText(value) }
        button(form.window.decorView, "Save").performClick()
        // Idling the main looper lets the validation dialog show before its message is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please enter your first name",
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())

        form.fields["firstName"]!!.setText("Ann")
        button(form.window.decorView, "Save").performClick()
        // takeIf turns false into null, so awaitValue keeps waiting until the form is finishing.
        awaitValue { form.isFinishing.takeIf { it } }

        val again = StorefrontTesting.login("ann@example.com", "ann-password")
        assertTrue(again.addressList.any { it.address1 == "5 Pine Road" && it.city == "Oakland" })
        val addresses = Robolectric.buildActivity(MyAddressActivityKt::class.java).setup().get()
        assertTrue(LaunchDriver.texts(addresses.window.decorView).any { it.contains("5 Pine Road") })
    }

    @Test
    fun anAddressSavedFromTheCartContinuesToTheOrderSummary() {
        val form = newAddress("cart")
        // The current order is set before saving, so that the save can copy the address into it as
        // the shipping address.
        AppConfig.setCurrentOrder(com.qualaro.model.Order())
        mapOf("firstName" to "Ann", "lastName" to "Lee", "address1" to "5 Pine Road", "city" to "Oakland", "zipcode" to "94607")
            .forEach { (field, value) -> form.fields[field]!!.setText(value) }
        button(form.window.decorView, "Save").performClick()
        val next = awaitValue { shadowOf(form).nextStartedActivity }
        assertEquals(OrderSummaryActivity::class.java.name, next.component!!.className)
        assertEquals("5 Pine Road", AppConfig.getCurrentOrder().shippingAddress.address1)
    }

    @Test
    fun deletingAnAddressRemovesItFromTheStorefront() {
        val screen = Robolectric.buildActivity(MyAddressActivityKt::class.java).setup().get()
        // Deletes through the first Delete button; the storefront check afterwards expects the
        // customer to have no addresses left.
        button(screen.list, "Delete").performClick()
        awaitValue { LaunchDriver.texts(screen.list).none { it.contains("1 Market Street") }.takeIf { it } }
        assertTrue(StorefrontTesting.login("ann@example.com", "ann-password").addressList.isEmpty())
    }

    @Test
    fun ordersAreListedAndReorderOpensTheNewCart() {
        val screen = Robolectric.buildActivity(MyOrdersActivityKt::class.java).setup().get()
        awaitValue { screen.list.childCount.takeIf { it > 0 } }
        assertTrue(LaunchDriver.texts(screen.list).first().startsWith("#1001"))
        button(screen.list, "Reorder").performClick()
        val cart = awaitValue { shadowOf(screen).nextStartedActivity }
        assertEquals(CartActivity::class.java.name, cart.component!!.className)
        assertTrue(cart.getStringExtra("cartId")!!.startsWith("cart-"))
    }

    @Test
    fun rewardsShowThePointsAndRedeemingSpendsThem() {
        val screen = Robolectric.buildActivity(RewardsActivity::class.java).setup().get()
        awaitValue { screen.rewards.childCount.takeIf { it > 0 } }
        // Starts at 80 points, and redeeming free shipping leaves 20, so that reward costs 60.
        assertEquals("80 points", awaitValue { screen.points.text.toString().takeIf { it.isNotEmpty() } })
        button(screen.rewards, "Free shipping").performClick()
        awaitValue { screen.points.text.toString().takeIf { it == "20 points" } }

        screen.birthdate.setText("1990-04-01")
        // Clearing the label first means the wait sees a fresh refresh after the birthdate save,
        // which leaves the total at 20.
        screen.points.text = ""
        button(screen.window.decorView, "Save birthdate").performClick()
        awaitValue { screen.points.text.toString().takeIf { it == "20 points" } }
        // Earning the newsletter rule adds 20 points, taking the total from 20 to 40.
        screen.ruleType.setText("newsletter")
        button(screen.window.decorView, "Earn").performClick()
        awaitValue { screen.points.text.toString().takeIf { it == "40 points" } }
    }

    @Test
    fun withCustomerAccountsTheAddressIsSavedOnTheCustomerAccountApi() {
        AppConfig.newCustomerAccountEnabled = true
        DataStore.put("REFRESH TOKEN", "rt-ann-1")
        // Trades the stored refresh token for an access token; answer waits for either callback
        // and returns its value.
        val accounts = CustomerAccountViewModelFactory(context).create(CustomerAccountViewModel::class.java)
        val token = answer { done -> accounts.refreshAccessToken(done, done) } as String
        val form = newAddress("myaccount")
        mapOf("firstName" to "Ann", "lastName" to "Lee", "address1" to "5 Pine Road", "city" to "Oakland", "zipcode" to "94607")
            .forEach { (field, value) -> form.fields[field]!!.setText(value) }
        button(form.window.decorView, "Save").performClick()
        awaitValue { form.isFinishing.takeIf { it } }

        // single() fails unless exactly one of the customer's addresses matches.
        val saved = UserSession.getCurrentUser().addressList.single { it.address1 == "5 Pine Road" }
        val addresses = AddressViewModelFactory(context).create(AddressViewModel::class.java)
        // Deleting the saved id through the customer account API, and getting that same id back,
        // shows the form stored the address on that API.
        val deleted = answer { done -> addresses.deleteAddress(token, saved.addressID, done, done) }
        assertEquals(saved.addressID, JSONObject(deleted.toString()).getJSONObject("data")
            .getJSONObject("customerAddressDelete").getString("deletedAddressId"))
    }

    @Test
    fun theWebAddressPickerSavesThePickedAddress() {
        AppConfig.webViewAddressPickerHtml = "<p>Pick an address</p>"
        val picker = Robolectric.buildActivity(WebViewAddressActivity::class.java).setup().get()
        // Calls the picker's address callback directly with the JSON a picked address would carry.
        picker.onAddressSelected("""{"firstName": "Ann", "lastName": "Lee", "address1": "9 Bay Street", "city": "Oakland",
            "zipcode": "94607", "country": "United States", "countryCode": "US"}""")
        awaitValue { picker.isFinishing.takeIf { it } }
        assertTrue(StorefrontTesting.login("ann@example.com", "ann-password").addressList.any { it.address1 == "9 Bay Street" })
    }
}
