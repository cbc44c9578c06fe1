/*
 * Tests HorizontalListViewAdapter as a screen uses it. showStrip puts the adapter, with one
 * product and a listener that records opened positions, into a horizontal RecyclerView of a bare
 * activity, lays it out at 1080 by 1920 and returns the first card. Each test sets AppConfig flags
 * or strip settings, taps one control, and reads the result from one of three places: the
 * listener, CartRepository through the CartDbHelper also installed as the application's
 * sdkHandler, or the local back end's wishlist table.
 */
package com.qualaro.widget.horizontalview

import android.view.View
import app.viewmodel.awaitValue
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import cart.CartDbHelper
import cart.CartRepository
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import resources.IdRes
import start.LaunchDriver

/** A horizontal product strip as a screen shows it: its cards, and what a tap on each control does. */
@RunWith(RobolectricTestRunner::class)
class HorizontalListViewAdapterTest {
    private val backend = Backend(8089)
    /**
     * JUnit builds a new instance for each test, so this list and the product start fresh every
     * time; tappingTheCardOpensItsProduct expects exactly one entry in it.
     */
    private val opened = ArrayList<Int>()
    private lateinit var helper: CartDbHelper
    /**
     * Quantity 0 with 5 available means the plus and add-to-cart tests expect a cart quantity of
     * exactly 1 after one tap; selling 20 and retail 25 are the numbers the price test looks for
     * in the card's texts.
     */
    private val product = Product().apply {
        productID = "1001"; name = "Linen shirt"; imageUrl = ""
        optionTitle = ""; sellingPrice = 20f; retailPrice = 25f; quantity = 0; availableQuantity = 5
    }

    @Before
    fun setUp() {
        AppConfig.clearInstance()
        backend.start()
        LaunchDriver().connect()
        helper = CartDbHelper(MyApplicationKt.getApplication())
        MyApplicationKt.getApplication().sdkHandler = helper
    }

    @After
    fun tearDown() {
        // UserSession's current user is static, so the customer signed in by one test would
        // otherwise carry over into the next.
        UserSession.setCurrentUser(null)
        backend.stop()
    }

    /** The strip in a RecyclerView of an activity, laid out; returns the first card. */
    private fun showStrip(settings: JSONObject): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = HorizontalListViewAdapter(activity, listOf(product), 0, settings)
        adapter.setActionListener(object : HorizontalListViewAdapter.ProductActionListener {
            override fun onItemClick(position: Int) { opened.add(position) }
            override fun onQuantityChanged(position: Int) {}
            override fun onCartUpdated(product: Product, addProductToCart: Boolean) {}
            override fun onVariantsRequested(product: Product) {}
            override fun onWishlistChanged(position: Int) {}
        })
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        activity.setContentView(list)
        // Measuring and laying out by hand binds the first card now, without waiting for a frame,
        // so getChildAt(0) returns it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.getChildAt(0)
    }

    private fun text(card: View, id: Int) = card.findViewById<TextView>(id).text.toString()


    @Test
    fun cardShowsTheProductsNameAndPrices() {
        val card = showStrip(JSONObject().put("showDiscount", true).put("showMrp", true))
        assertEquals("Linen shirt", text(card, IdRes.product_text))
        assertTrue(text(card, IdRes.selling_price), text(card, IdRes.selling_price).contains("20"))
        assertTrue(text(card, IdRes.retail_price), text(card, IdRes.retail_price).contains("25"))
    }

    @Test
    fun aContactForPriceCardKeepsItsPricesHidden() {
        AppConfig.contactForPriceEnabled = true
        AppConfig.contactForPriceTag = "quote"
        product.tags = "quote"
        val card = showStrip(JSONObject().put("show_contact_for_price", true))
        // INVISIBLE rather than GONE: the price layout keeps its space on the card while its
        // prices are hidden.
        assertEquals(View.INVISIBLE, card.findViewById<View>(IdRes.price_layout).visibility)
    }

    @Test
    fun tappingTheCardOpensItsProduct() {
        showStrip(JSONObject()).findViewById<View>(IdRes.parent).performClick()
        assertEquals(listOf(0), opened)
    }

    @Test
    fun plusTriggerPutsOneInTheCart() {
        showStrip(JSONObject().put("show_plus_minus", true)).findViewById<View>(IdRes.plus_minus_trigger_layout_bottom).performClick()
        assertEquals(1, CartRepository.getCartQuantity(product, helper))
    }

    @Test
    fun addToCartButtonPutsTheProductInTheCart() {
        AppConfig.addToCartButtonViewEnabled = true
        showStrip(JSONObject()).findViewById<View>(IdRes.AddBtn).performClick()
        assertEquals(1, CartRepository.getCartQuantity(product, helper))
    }

    @Test
    fun heartSavesTheProductInTheWishlist() {
        AppConfig.productWishlistFlagEnabled = true
        showStrip(JSONObject()).findViewById<View>(IdRes.wishlist_layout_bottom).performClick()
        assertTrue(CartRepository.isInWishlist("1001", helper))
    }

    @Test
    fun heartOfASignedInCustomerSavesTheProductOnTheirRemoteWishlist() {
        AppConfig.productWishlistFlagEnabled = true
        AppConfig.growaveEnabled = true
        UserSession.setCurrentUser(UserSession().apply { email = "ann@example.com" })
        showStrip(JSONObject()).findViewById<View>(IdRes.wishlist_layout_bottom).performClick()
        // ifEmpty turns an empty wishlist into null, so only a recorded product yields a value;
        // the result compared is the set of product ids saved for this app and e-mail.
        assertEquals(setOf("1001"), awaitValue { backend.wishlist(AppConstants.APP_ID, "ann@example.com").keys.ifEmpty { null } })
        // The local wishlist is checked in the same form: true once CartRepository holds the
        // product, null before.
        awaitValue { if (CartRepository.isInWishlist("1001", helper)) true else null }
    }
}
