/*
 * Starts the whole app through the launch driver, either with a collection link on the splash
 * intent or from Home's collection entry, and checks the collection screen's product cards. names
 * and card read the RecyclerView's attached children, so only cards currently laid out are found.
 * tap waits until the target view is shown before clicking, then lets the app run briefly so the
 * cart change lands. AppConfig is cleared before each test and the out-of-stock image flag reset
 * after, since both are global and would carry into the next test.
 */
package com.qualaro.robin.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cart.CartRepository
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.LaunchedApp

/** A collection's product list, opened from the app's start by a collection link or Home's collection entry. */
class CollectionListTest : LaunchedApp() {
    private lateinit var screen: Activity

    @Before
    fun setUp() {
        AppConfig.clearInstance()
    }

    @After
    fun tearDown() {
        AppConstants.OUT_OF_STOCK_IMAGE = false
    }

    /** The app started by a link to the collection, until its list shows the products. */
    private fun openLink(handle: String, firstProduct: String) {
        driver.launch(Intent(RuntimeEnvironment.getApplication(), SplashActivityKt::class.java)
            .setData(Uri.parse("https://store.example/collections/$handle")))
        // The link goes to the splash, which must hand over to the collection screen rather than
        // Home.
        screen = driver.runUntilNextScreen()!!
        assertTrue(screen is CollectionActivity)
        // Waits until the first product's card is bound, since the list fills only after the
        // collection loads.
        assertTrue(driver.runUntil { card(firstProduct) != null })
    }

    private fun names(): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.collection_products)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvProductName).text.toString() }
    }

    private fun card(name: String): View? {
        val list = screen.findViewById<RecyclerView>(R.id.collection_products)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvProductName).text == name }
    }

    private fun tap(name: String, id: Int) {
        // Waits for the control to be shown, because cards bind after the list scrolls in and a
        // hidden control would ignore the click.
        assertTrue(driver.runUntil { card(name)?.findViewById<View>(id)?.isShown == true })
        card(name)!!.findViewById<View>(id).performClick()
        // A condition that is never true makes runUntil run the app for its full limit of 1 before
        // returning, letting the click's work finish.
        driver.runUntil(1) { false }
    }

    private fun cartQuantity(name: String) =
        CartRepository.getProducts(MyApplicationKt.getApplication().sdkHandler!!).firstOrNull { it.name == name }?.quantity

    @Test
    fun aCollectionLinkListsThatCollectionsProductsAndACardTapOpensTheProduct() {
        openLink("summer", "Classic Tee")
        assertEquals(listOf("Classic Tee", "Canvas Tote"), names())
        card("Canvas Tote")!!.performClick()
        val opened = shadowOf(screen).nextStartedActivity
        // The card opens the product page with the product's id as its productID extra.
        assertEquals("com.qualaro.robin.activity.ProductDetailsActivity", opened.component!!.className)
        assertEquals("1002", opened.getStringExtra("productID"))
    }

    @Test
    fun homesCollectionEntryOpensTheCollection() {
        val entry = driver.homeEntry(R.id.home_collection)
        assertEquals("Summer sale", entry.text.toString())
        entry.performClick()
        // The entry's context is the Home activity, which started the next screen.
        val opened = shadowOf(entry.context as Activity).nextStartedActivity
        assertEquals(CollectionActivity::class.java.name, opened.component!!.className)
        assertEquals("summer", opened.getStringExtra("collection_handle"))
    }

    @Test
    fun plusAddsOneUnitThenTwoAndPopupModeAddsThePickedVariant() {
        openLink("summer", "Classic Tee")
        // The first tap on the stepper card adds one unit and the badge shows 1; plus then raises
        // both to 2.
        tap("Canvas Tote", R.id.plusMinusCard)
        assertEquals(1, cartQuantity("Canvas Tote"))
        assertEquals("1", screen.findViewById<TextView>(R.id.cart_badge).text.toString())
        tap("Canvas Tote", R.id.ivPlus)
        assertEquals(2, cartQuantity("Canvas Tote"))
        assertEquals("2", screen.findViewById<TextView>(R.id.cart_badge).text.toString())

        // With variants as a popup, the card tap shows a list dialog, and picking its first item
        // adds that variant with quantity 1.
        AppConfig.variantsAsPopupEnabled = true
        tap("Classic Tee", R.id.plusMinusCard)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        assertEquals(1, cartQuantity("Classic Tee"))
    }

    @Test
    fun anOutOfStockProductIsCoveredByTheOutOfStockLabel() {
        // Set before the link opens so the cards are bound with the flag on; tearDown resets it.
        AppConstants.OUT_OF_STOCK_IMAGE = true
        openLink("winter", "Wool Scarf")
        assertTrue(card("Wool Scarf")!!.findViewById<View>(R.id.tvOutOfStock).isShown)
        // Ceramic Mug is in stock, so its overlay stays hidden.
        assertFalse(card("Ceramic Mug")!!.findViewById<View>(R.id.outOfStockLayout).isShown)
    }
}
