/*
 * Opens the cart activity through Robolectric over two lines already written to the local cart,
 * then checks the listing, clearing, checkout and the checkout's error handling. setUp keeps an
 * order: reset the storefront test state, start the back end on port 8089, connect the launch
 * driver, load the constants, build the cart database helper and install it as the application's
 * sdkHandler, and only then add lines. Helpers wait for asynchronous results: newDialog polls for
 * a fresh showing dialog and cartOf blocks on the storefront cart of an order. tearDown signs the
 * customer out and stops the back end so the next test starts clean.
 */
package com.qualaro.robin.activity

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.account.StorefrontTesting
import app.checkout.CheckoutManager
import app.product.ApiCallback
import app.viewmodel.awaitValue
import backend.Backend
import cart.CartDbHelper
import cart.CartRepository
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import com.qualaro.model.Product
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import start.LaunchDriver

/** The cart screen as its openers start it, over the lines the product lists put in the local cart. */
@RunWith(RobolectricTestRunner::class)
class CartActivityTest {
    /**
     * Port 8089 is also the one the reserved cart's checkout address uses below.
     */
    private val backend = Backend(8089)
    private lateinit var helper: CartDbHelper

    @Before
    fun setUp() {
        StorefrontTesting.reset()
        backend.start()
        LaunchDriver().connect()
        AppConstants.loadConstants(MyApplicationKt.getApplication())
        helper = CartDbHelper(MyApplicationKt.getApplication())
        // Installed on the application before any line is added, so the helper the tests read with
        // is the one the app holds.
        MyApplicationKt.getApplication().sdkHandler = helper
        // 2 × 10 + 1 × 8 gives the 28 total the tests expect.
        add("1001", "Classic Tee", "2001", 10f, 2)
        add("1003", "Ceramic Mug", "2004", 8f, 1)
    }

    @After
    fun tearDown() {
        UserSession.setCurrentUser(null)
        backend.stop()
    }

    /** A line as the product lists add it. */
    private fun add(id: String, name: String, variant: String, price: Float, quantity: Int) {
        val product = Product().apply { productID = id; this.name = name; optionString = variant; sellingPrice = price; this.quantity = quantity }
        // Goes through the same repository call the product lists make, with the adapter name they
        // pass.
        CartRepository.addToCart(product, MyApplicationKt.appInstance.getDatabase().getCartDao(), MyApplicationKt.getApplication(), "HorizontalListViewAdapter")
    }

    /**
     * By default the cart opens as after a finished login, through the source extra; setup runs it
     * through to resumed.
     */
    private fun open(intent: Intent = Intent(MyApplicationKt.getApplication(), CartActivity::class.java).putExtra("source", "loginComplete")) =
        Robolectric.buildActivity(CartActivity::class.java, intent).setup().get()

    /** The address of the page the cart opened. */
    private fun openedUrl(cart: CartActivity, seconds: Long = 10) =
        awaitValue(seconds) { shadowOf(cart).nextStartedActivity }.also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString!!

    /**
     * Waits for a showing dialog other than seen, so newDialog(null) takes the latest showing one;
     * the cast fails the test if it is not an AlertDialog.
     */
    private fun newDialog(seen: Dialog?): AlertDialog = awaitValue { ShadowDialog.getLatestDialog()?.takeIf { it !== seen && it.isShowing } } as AlertDialog

    private fun texts(dialog: Dialog) = LaunchDriver.texts(dialog.window!!.decorView)

    /**
     * Blocks until the storefront cart for the order's items and checkout id arrives; an error
     * fails the test with its message.
     */
    private fun cartOf(order: Order): Storefront.Cart = StorefrontTesting.await { done ->
        CheckoutManager.fetchCart(false, order.orderedItems, order.checkoutID, object : ApiCallback<Storefront.Cart> {
            override fun onSuccess(response: Storefront.Cart) = done(response)
            override fun onError(error: String?) = throw AssertionError(error)
        })
    }

    @Test
    fun cartListsTheLinesWithTheirTotal() {
        val texts = LaunchDriver.texts(open().window.decorView)
        // Each line shows name × quantity and its line total: 2 × 10 = 20, 1 × 8 = 8.
        assertTrue(texts.toString(), texts.any { it.startsWith("Classic Tee × 2") && it.contains("20") })
        assertTrue(texts.toString(), texts.any { it.startsWith("Ceramic Mug × 1") && it.contains("8") })
        assertTrue(texts.toString(), texts.any { it.startsWith("Total") && it.contains("28") })
    }

    @Test
    fun clearCartEmptiesTheCartAndShowsTheEmptyView() {
        val cart = open()
        cart.findViewById<View>(R.id.clear_cart_button).performClick()
        // The clear button asks first; the positive button confirms, and idling the main looper
        // lets the clearing finish before the checks.
        newDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(CartRepository.getCartItems(helper, "").isEmpty())
        assertEquals(listOf("Your cart is empty"), LaunchDriver.texts(cart.window.decorView))
    }

    @Test
    fun checkoutOpensTheStorefrontCheckoutOfTheLines() {
        val cart = open()
        cart.findViewById<View>(R.id.checkout_button).performClick()
        val url = openedUrl(cart)
        val order = AppConfig.getCurrentOrder()
        // The order keeps the web checkout address that was opened, the 28 total, and a storefront
        // cart with quantities 2 and 1 in cart order.
        assertEquals(order.shopifyWebCheckoutURL, url)
        assertEquals(28f, order.totalPrice)
        assertEquals(listOf(2, 1), cartOf(order).lines.edges.map { it.node.quantity })
    }

    @Test
    fun withStoreCreditAndTheTermsTheCreditIsTakenOffFirst() {
        // With this flag on and a signed-in customer who has store credit, checkout turns the
        // credit into a discount code that cartError then holds.
        AppConfig.flitsEnabled = true
        UserSession.setCurrentUser(StorefrontTesting.login("ann@example.com", "ann-password"))
        val cart = open()
        // The terms box must be ticked for the credit to be taken.
        cart.termsCheckBox.isChecked = true
        cart.findViewById<View>(R.id.checkout_button).performClick()
        openedUrl(cart)
        // Ann's whole store credit (25) pays for part of the 28.
        assertTrue(cart.cartError, cart.cartError.startsWith("CREDIT-"))
        val storefrontCart = StorefrontTesting.await<Storefront.Cart?> { done ->
            MyApplicationKt.createGraphClient()
                .queryGraph(Storefront.query { it.cart(ID(AppConfig.getCurrentOrder().checkoutID)) { c -> c.discountCodes { d -> d.code().applicable() } } })
                .enqueue { r -> done((r as? GraphCallResult.Success)?.response?.data?.cart) }
        }
        // The storefront cart must carry exactly that one code, marked applicable.
        assertEquals(listOf(cart.cartError to true), storefrontCart!!.discountCodes.map { it.code to it.applicable })
    }

    @Test
    fun anExpiredStorefrontTokenIsRenewedAndTheCheckoutRunAgain() {
        AppConfig.isStoreFrontDecryptionEnabled = true
        // A token the storefront rejects, so the first checkout fails.
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = "expired"
        val cart = open()
        cart.findViewById<View>(R.id.checkout_button).performClick()
        // The storefront refuses the token (the checkout's retries take about 16 s), the reconnect
        // handler fetches a new one from the back end, and the checkout runs again.
        val url = openedUrl(cart, 40)
        assertEquals(AppConfig.getCurrentOrder().shopifyWebCheckoutURL, url)
    }

    @Test
    fun withoutANewTokenTheAppAsksForAReload() {
        AppConfig.isStoreFrontDecryptionEnabled = true
        // With the back end down no new token can be fetched.
        backend.stop()
        val cart = open()
        // The callback is called directly with a 401 message instead of going through a real
        // checkout.
        WebCheckoutCallback(cart, false, Order()).onError("HTTP(401) Unauthorized")
        val dialog = newDialog(null)
        assertTrue(texts(dialog).contains("The app needs to reload to continue."))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming the reload starts the splash activity.
        assertEquals(SplashActivityKt::class.java.name, shadowOf(cart).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLostConnectionOffersToTryAgain() {
        val cart = open()
        // Reuses the current order or makes one, and gives it the cart's items so the retry has
        // lines to check out.
        val order = AppConfig.getCurrentOrder() ?: Order().also { AppConfig.setCurrentOrder(it) }
        order.orderedItems = cart.cartItems
        WebCheckoutCallback(cart, false, order).onError("Connection lost")
        val dialog = newDialog(null)
        assertTrue(texts(dialog).contains("The connection was lost. Please try again."))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val url = openedUrl(cart)
        // The retried checkout opens a cart address and stores that same address on the order.
        assertTrue(url, url.contains("/cart/c/") && url == order.shopifyWebCheckoutURL)
    }

    @Test
    fun anErrorNamingAMissingAddressFieldShowsTheAddressMessage() {
        val cart = open()
        WebCheckoutCallback(cart, false, Order()).onError("Zip is missing in the address")
        // The message is taken from the address_missing_field_message resource, so rewording it
        // doesn't break this test.
        assertTrue(texts(newDialog(null)).contains(cart.getString(R.string.address_missing_field_message)))
    }

    @Test
    fun theReservedCartsCheckoutUrlOpens() {
        val url = "http://127.0.0.1:8089/checkouts/cart/c/abc?key=k&locale=en"
        val cart = open(Intent(MyApplicationKt.getApplication(), CartActivity::class.java)
            .putExtra("checkoutUrl", url).putExtra("source", "reservation"))
        // A checkoutUrl from a reservation is opened as given, with no new checkout built.
        assertEquals(url, openedUrl(cart))
    }
}
