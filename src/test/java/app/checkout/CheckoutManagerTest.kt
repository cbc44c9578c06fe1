/*
 * Exercises CheckoutManager's cart creation, line changes, reservation repair, discount codes,
 * cart attributes and error mapping, with storefront state reset before each test. answer wraps an
 * ApiCallback: success returns the response, and onError returns a Failure holding the message, so
 * assertEquals can compare error text directly. checkout builds an Order from lines whose
 * optionString is a variant id, makes it the current order and creates a web checkout. The
 * resulting checkoutID is the cart id that the other calls take.
 */
package app.checkout

import android.content.Context
import app.account.StorefrontTesting
import app.account.StorefrontTesting.await
import app.product.ApiCallback
import app.viewmodel.CustomerAccountViewModel
import com.qualaro.model.AppConfig
import com.qualaro.model.Order
import com.qualaro.model.Product
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import backend.Backend
import com.qualaro.robin.kotlin.MyApplicationKt
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphError
import com.shopify.graphql.support.ID
import org.json.JSONArray
import org.json.JSONObject
import com.shopify.buy3.Storefront
import factory.CustomerAccountViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The cart and checkout jobs through CheckoutManager, as the cart, product page and reservation tab call it. */
@RunWith(RobolectricTestRunner::class)
class CheckoutManagerTest {
    /** An error handed to ApiCallback.onError. */
    private data class Failure(val message: String?)

    /**
     * This is a getter, so the Robolectric application is looked up on each access.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = StorefrontTesting.reset()

    /**
     * The result is Any? because success and Failure share one done, and callers cast it.
     */
    private fun <T> answer(start: (ApiCallback<T>) -> Unit): Any? = await { done ->
        start(object : ApiCallback<T> {
            override fun onSuccess(response: T) = done(response)
            override fun onError(error: String?) = done(Failure(error))
        })
    }

    /**
     * optionString carries the variant id and quantity the line count, which is all these cart
     * calls read from a Product here.
     */
    private fun item(variantId: String, quantity: Int) = Product().apply {
        optionString = variantId
        this.quantity = quantity
    }

    /** The cart screen's checkout of its current order. */
    private fun checkout(vararg items: Product): Order {
        val order = Order()
        order.orderedItems = items.toMutableList()
        AppConfig.setCurrentOrder(order)
        val accounts = CustomerAccountViewModelFactory(context).create(CustomerAccountViewModel::class.java)
        return answer<Order> { CheckoutManager.createWebCheckout(false, order, false, false, false, "", accounts, it) } as Order
    }

    private fun fetch(items: List<Product>, cartId: String, reservation: Boolean = false) =
        answer<Storefront.Cart> { CheckoutManager.fetchCart(reservation, items, cartId, it) }

    private fun quantities(cart: Storefront.Cart) =
        cart.lines.edges.map { (it.node.merchandise as Storefront.ProductVariant).id.toString() to it.node.quantity }

    @Test
    fun webCheckoutCreatesTheCartOfTheOrder() {
        AppConfig.trackEvents = true
        // Two units of variant 2001 total 20.0, so one unit costs 10 in the seeded catalogue.
        val order = checkout(item("2001", 2))
        assertTrue(order.checkoutID.startsWith("gid://shopify/Cart/"))
        assertTrue(order.shopifyWebCheckoutURL.contains("/cart/c/"))
        assertEquals(20.0f, order.totalPrice)
        assertEquals(order.checkoutID, DataStore.get("CHECKOUT_ID", ""))
        assertTrue(ShadowLog.getLogsForTag("AppLogger").any { it.msg.contains("checkout_created") && it.msg.contains(order.checkoutID.substringAfterLast('/')) })
    }

    @Test
    fun cartAttributesAreWrittenToTheStorefrontCart() {
        // Attribute writes need the local backend on port 8089, and it is stopped in finally so a
        // failed assertion cannot leave the port bound.
        val backend = Backend(8089).start()
        try {
            val order = checkout(item("2001", 1))
            CheckoutManager.updateCartAttributes(order.checkoutID,
                JSONArray().put(JSONObject().put("key", "_reservation").put("value", "r-1")))
            // The cart is read back through a new graph client that asks only for attributes. A
            // failed call yields null, which makes the !! below fail.
            val cart = await<Storefront.Cart?> { done ->
                MyApplicationKt.createGraphClient()
                    .queryGraph(Storefront.query { it.cart(ID(order.checkoutID)) { c -> c.attributes { a -> a.key().value() } } })
                    .enqueue { r -> done((r as? GraphCallResult.Success)?.response?.data?.cart) }
            }
            assertEquals("r-1", cart!!.attributes.single { it.key == "_reservation" }.value)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun addingLinesToTheCartMergesTheVariant() {
        val cartId = checkout(item("2001", 2)).checkoutID
        // Adding one more unit of the same variant merges into a single line of 3 rather than
        // adding a second line, and 3 × 10 gives the 30.00 total.
        val cart = answer<Storefront.Cart> { CheckoutManager.addCartLines(false, listOf(item("2001", 1)), cartId, it) } as Storefront.Cart
        assertEquals(listOf("gid://shopify/ProductVariant/2001" to 3), quantities(cart))
        val fetched = fetch(listOf(item("2001", 3)), cartId) as Storefront.Cart
        assertEquals("30.00", fetched.cost.totalAmount.amount)

        val lineId = cart.lines.edges[0].node.id
        // Removing the only line id leaves the cart with no lines.
        val emptied = answer<Storefront.Cart> { CheckoutManager.removeCartLinesFrom(listOf(lineId), cartId, it, false) } as Storefront.Cart
        assertTrue(emptied.lines.edges.isEmpty())
    }

    @Test
    fun reservationCartIsRepairedToTheReservedItemsOnItsOwn() {
        val mainCart = checkout(item("2001", 2)).checkoutID
        val reservation = checkout(item("2004", 1)).checkoutID
        // The second checkout overwrote CHECKOUT_ID, so it is set back to the main cart to show
        // that the reservation fetch leaves it alone.
        DataStore.put("CHECKOUT_ID", mainCart)
        // The reservation cart holds 2004 × 1, and fetching with reservation true and the items
        // 2003 × 2 rewrites it to exactly those lines.
        val cart = fetch(listOf(item("2003", 2)), reservation, reservation = true) as Storefront.Cart
        assertEquals(listOf("gid://shopify/ProductVariant/2003" to 2), quantities(cart))
        assertEquals(mainCart, DataStore.get("CHECKOUT_ID", ""))
    }

    @Test
    fun discountCodeIsAppliedOnlyWhenTheStoreKnowsIt() {
        val cartId = checkout(item("2001", 2)).checkoutID
        val unknown = answer<Order> { CheckoutManager.applyStoreCreditsCoupon("NOPE", cartId, it) }
        // An unknown code fails with the store's message and leaves the cart as it is.
        assertEquals(Failure("Discount code NOPE is not applicable"), unknown)

        assertTrue(answer<Order> { CheckoutManager.applyStoreCreditsCoupon("SAVE10", cartId, it) } is Order)
        val cart = fetch(listOf(item("2001", 2)), cartId) as Storefront.Cart
        // SAVE10 takes 10% off: 2 × 10 = 20.00 becomes 18.00.
        assertEquals("18.00", cart.cost.totalAmount.amount)
    }

    @Test
    fun cartIsStillSentWhenTheAccountTokenCannotBeRefreshed() {
        // The new-account flag, an expired token and a signed-in session together take the
        // token-refresh path, and checkout must still produce a cart.
        AppConfig.newCustomerAccountEnabled = true
        DataStore.put("NEW CUSTOMER ACCESS TOKEN", "expired-token")
        UserSession.setCurrentUser(UserSession().apply { email = "ann@example.com" })
        assertTrue(checkout(item("2001", 1)).checkoutID.startsWith("gid://shopify/Cart/"))
    }

    @Test
    fun transportErrorsBecomeTheTextsTheScreensShow() {
        // The decryption flag is set before mapping. A 401 keeps its status and message, a 503 and
        // a network error both become "Connection lost", and a parse error becomes "generic".
        AppConfig.isStoreFrontDecryptionEnabled = true
        fun mapped(error: GraphError) = answer<Order> { CheckoutManager.handleGraphError(error, it, "cart", "createWebCheckout") }
        assertEquals(Failure("HTTP(401) Unauthorized"), mapped(GraphError.HttpError(401, "Unauthorized")))
        assertEquals(Failure("Connection lost"), mapped(GraphError.HttpError(503, "Service Unavailable")))
        assertEquals(Failure("Connection lost"), mapped(GraphError.NetworkError(java.io.IOException("down"))))
        assertEquals(Failure("generic"), mapped(GraphError.ParseError("bad", null)))
    }
}
