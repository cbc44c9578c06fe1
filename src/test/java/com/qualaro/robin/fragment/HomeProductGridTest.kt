/*
 * Drives the app from its launcher to Home under Robolectric and checks the product grid's cards
 * against the catalogue the backend serves. Each test first turns on store features with
 * backend.setFeature or AppConfig fields, then calls openHome, which waits until a known card is
 * laid out. card finds a card among the grid's laid-out children by its name text. tap waits for a
 * control to show, clicks it, then lets the driver run so the grid can rebind. Results are read
 * back from the cart repository, the latest toast, the cart badge, dialogs and the intents Home
 * starts.
 */
package com.qualaro.robin.fragment

import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cart.CartRepository
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.activity.ProductDetailsActivity
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.PriceFormatter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.LaunchDriver
import start.LaunchedApp
import translations.CartStrings

/** Home's product grid from the app's start: the store's products as cards, and what each control on a card does. */
/** A tall screen, so that the whole grid is laid out above the bottom bar. */
@Config(qualifiers = "h1200dp")
class HomeProductGridTest : LaunchedApp() {
    /**
     * Set by openHome, and every helper below reads views from it, so openHome must run first in
     * each test.
     */
    private lateinit var home: Activity

    @Before
    fun setUp() {
        // Tests below change AppConfig fields directly, so the shared instance is cleared before
        // each test and one test's settings are not read by the next.
        AppConfig.clearInstance()
    }

    @After
    fun tearDown() {
        // The wishlist test signs a customer in through UserSession; clearing the user afterwards
        // keeps the following tests signed out.
        UserSession.setCurrentUser(null)
    }

    /** The app from its launcher to Home, until the grid shows the catalogue's products. */
    private fun openHome() {
        driver.launch()
        // A null screen fails here at once instead of at a later view lookup.
        home = driver.runUntilNextScreen()!!
        // Waiting for one known card means the catalogue has loaded and been bound, not only that
        // Home was created.
        assertTrue(driver.runUntil { card("Canvas Tote") != null })
    }

    private fun card(name: String): View? {
        val grid = home.findViewById<RecyclerView>(R.id.home_products)
        // Only laid-out children are searched, so a card that is off screen or not yet bound gives
        // null; the tall-screen qualifier keeps all cards in view.
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvProductName).text == name }
    }

    /** Taps a control of a product's card, once the grid has drawn the card again after the last tap. */
    private fun tap(name: String, id: Int) {
        // A click can make the adapter rebind and replace the card's views, so the card is looked
        // up afresh both in the wait and for the click.
        assertTrue(driver.runUntil { card(name)?.findViewById<View>(id)?.isShown == true })
        card(name)!!.findViewById<View>(id).performClick()
        // The condition is never true, so the driver runs until the bound of 1, letting the
        // click's work and the rebinding happen before the caller asserts.
        driver.runUntil(1) { false }
    }

    /**
     * Fails with a null-pointer error if the named card is not laid out.
     */
    private fun text(name: String, id: Int) = card(name)!!.findViewById<TextView>(id)

    /**
     * Reads the cart through the application's sdkHandler; null means the product has no line in
     * the cart.
     */
    private fun cartLine(name: String): Product? =
        CartRepository.getProducts(MyApplicationKt.getApplication().sdkHandler!!).firstOrNull { it.name == name }

    /**
     * The expected text goes through LanguageUtils.fetchTranslation with the same key and resource
     * string, so the assertion matches whichever text the app picks.
     */
    private fun translated(key: String, id: Int) = LanguageUtils.fetchTranslation(key, home.getString(id))

    /**
     * nextStartedActivity consumes the intent, so two calls in one test check two separate taps;
     * with no intent this returns null instead of failing.
     */
    private fun openedProduct(): String? = shadowOf(home).nextStartedActivity?.let {
        assertEquals("com.qualaro.robin.activity.ProductDetailsActivity", it.component!!.className)
        it.getStringExtra("productID")
    }

    @Test
    fun homeShowsTheCatalogueAndPlusPutsOneUnitThenTwoInTheCart() {
        openHome()
        val texts = LaunchDriver.texts(home.window.decorView)
        // The price is built with PriceFormatter, so the assertion does not depend on the currency
        // format.
        assertTrue(texts.containsAll(listOf("Welcome to Robin", "Classic Tee", "Canvas Tote", "Ceramic Mug", PriceFormatter.formatPrice(24.5f, false))))

        tap("Canvas Tote", R.id.addButton)
        assertEquals(1, cartLine("Canvas Tote")!!.quantity)
        // The first add goes through addButton and shows the added toast; the badge then counts
        // one unit.
        assertEquals(translated(CartStrings.productAddedText(), R.string.toast_cart_product_added), ShadowToast.getTextOfLatestToast())
        assertEquals("1", home.findViewById<TextView>(R.id.cart_badge).text.toString())

        tap("Canvas Tote", R.id.ivPlus)
        assertEquals(2, cartLine("Canvas Tote")!!.quantity)
        assertEquals("2", home.findViewById<TextView>(R.id.cart_badge).text.toString())

        // Minus at quantity 1 removes the line entirely, so cartLine gives null and the removed
        // toast is the latest.
        tap("Canvas Tote", R.id.ivMinus)
        assertEquals(1, cartLine("Canvas Tote")!!.quantity)
        tap("Canvas Tote", R.id.ivMinus)
        assertEquals(null, cartLine("Canvas Tote"))
        assertEquals(translated(CartStrings.productRemovedText(), R.string.toast_cart_product_removed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cardAndPictureTapsOpenTheProductPage() {
        openHome()
        card("Classic Tee")!!.performClick()
        // Tapping the whole card and tapping the first picture of another card each start the
        // product page with that product's id.
        assertEquals("1001", openedProduct())
        (card("Canvas Tote")!!.findViewById<RecyclerView>(R.id.rvProductImages)).getChildAt(0).performClick()
        assertEquals("1002", openedProduct())
    }

    @Test
    fun withTheStoresInstantPageACardOpensThePageFromTheProductItCarries() {
        // With loadInstantPdp on, the intent carries the product itself under productObject.
        backend.setFeature("3101", "loadInstantPdp", true)
        openHome()
        card("Canvas Tote")!!.performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertTrue(intent.hasExtra("productObject"))
        // The page is built from the intent Home started, so the name and price it shows come from
        // that intent.
        val page = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get()
        assertTrue(driver.runUntil { LaunchDriver.texts(page.window.decorView).containsAll(listOf("Canvas Tote", "₹24.50")) })
    }

    @Test
    fun thePopupAddsThePickedVariantAndAVariantButtonOpensThePopup() {
        backend.setFeature("3101", "variantsAsPopupEnabled", true)
        openHome()
        tap("Classic Tee", R.id.addButton)
        val popup = ShadowDialog.getLatestDialog() as AlertDialog
        // The popup lists the variants in order; clicking position 1 picks L, which becomes the
        // cart line's option with quantity 1.
        assertEquals(listOf("M", "L"), (0 until popup.listView.adapter.count).map { popup.listView.adapter.getItem(it).toString() })
        popup.listView.performItemClick(null, 1, 1)
        assertEquals("L", cartLine("Classic Tee")!!.optionTitle)
        assertEquals(1, cartLine("Classic Tee")!!.quantity)

        // With variants as buttons, a variant's button on the card chooses it and opens the popup for it.
        AppConfig.variantsAsButtonsEnabled = true
        // Setting the flag does not rebind the cards by itself; notifyDataSetChanged makes the
        // grid draw them again with the chooser.
        home.findViewById<RecyclerView>(R.id.home_products).adapter!!.notifyDataSetChanged()
        assertTrue(driver.runUntil { card("Classic Tee")?.findViewById<View>(R.id.gridVariantChooser)?.isShown == true })
        val chooser = card("Classic Tee")!!.findViewById<ViewGroup>(R.id.gridVariantChooser)
        (0 until chooser.childCount).map { chooser.getChildAt(it) }.first { (it as? Button)?.text == "M" }.performClick()
        // A dialog that is new and showing proves that the variant button opened the popup again.
        assertTrue(ShadowDialog.getLatestDialog() !== popup && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun addToCartButtonAddsTheStepperCountAndChooseOptionsOpensTheProduct() {
        backend.setFeature("3101", "addToCartButtonViewEnabled", true)
        openHome()
        // With addToCartButtonViewEnabled the button's label follows the state: add to cart, then
        // in cart after adding, then update once the stepper differs.
        assertEquals(translated(CartStrings.addToCartText(), R.string.add_to_cart), text("Canvas Tote", R.id.btnAddToCart).text)
        tap("Canvas Tote", R.id.btnAddToCart)
        assertEquals(1, cartLine("Canvas Tote")!!.quantity)
        assertEquals(translated(CartStrings.inCartText(), R.string.in_cart), text("Canvas Tote", R.id.btnAddToCart).text)

        // The stepper is clicked directly instead of through tap; only the card's count changes
        // until the button is pressed again.
        card("Canvas Tote")!!.findViewById<View>(R.id.ivIncreaseQuantity).performClick()
        assertEquals("2", text("Canvas Tote", R.id.tvQuantity).text)
        assertEquals(translated(CartStrings.updateCartText(), R.string.upate_cart), text("Canvas Tote", R.id.btnAddToCart).text)
        tap("Canvas Tote", R.id.btnAddToCart)
        assertEquals(2, cartLine("Canvas Tote")!!.quantity)

        // Classic Tee has variants, and for it the same button opens its product page.
        tap("Classic Tee", R.id.btnAddToCart)
        assertEquals("1001", openedProduct())
    }

    @Test
    fun heartKeepsTheProductInTheLocalWishlistOrTheSignedInCustomersOne() {
        backend.setFeature("3101", "productWishlistFlagEnabled", true)
        openHome()
        val helper = MyApplicationKt.getApplication().sdkHandler
        // Without a signed-in customer the heart toggles the product in the local wishlist: one
        // tap adds it, the second removes it.
        tap("Classic Tee", R.id.wishlistLayoutCenter)
        assertTrue(CartRepository.isInWishlist("1001", helper))
        tap("Classic Tee", R.id.wishlistLayoutCenter)
        assertFalse(CartRepository.isInWishlist("1001", helper))

        // With growaveEnabled and a signed-in customer the heart goes to the backend wishlist for
        // that email, and the local check follows once the backend has it.
        AppConfig.growaveEnabled = true
        UserSession.setCurrentUser(UserSession().apply { email = "ann@example.com" })
        tap("Canvas Tote", R.id.wishlistLayoutCenter)
        assertTrue(driver.runUntil { backend.wishlist(AppConstants.APP_ID, "ann@example.com").containsKey("1002") })
        assertTrue(driver.runUntil { CartRepository.isInWishlist("1002", helper) })
    }

    @Test
    fun aProductTaggedForContactForPriceShowsTheContactWidgetInsteadOfPricesAndCart() {
        backend.setFeature("3101", "contactForPriceEnabled", true)
        openHome()
        assertTrue(driver.runUntil { card("Ceramic Mug") != null })
        // With contactForPriceEnabled the tagged product shows the contact widget and hides its
        // selling price and stepper, while an untagged card keeps its price.
        assertTrue(text("Ceramic Mug", R.id.contactForPriceWidget).isShown)
        assertFalse(text("Ceramic Mug", R.id.tvSellingPrice).isShown)
        assertFalse(card("Ceramic Mug")!!.findViewById<View>(R.id.plusMinusContainer).isShown)
        assertTrue(text("Classic Tee", R.id.tvSellingPrice).isShown)
    }

    @Test
    fun discountedCardsShowTheStruckPriceAndDiscountOrTheMemberPrice() {
        openHome()
        assertEquals(PriceFormatter.formatPrice(12f, false), text("Classic Tee", R.id.tvRetailPrice).text)
        // The retail price is drawn struck through.
        assertTrue(text("Classic Tee", R.id.tvRetailPrice).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        // The figures fit a selling price of 10: (12 − 10) / 12 is about 16.7%, shown as 17%.
        assertEquals("17% OFF", text("Classic Tee", R.id.tvDiscountPercentage).text)
        // A product without a retail price shows no struck price.
        assertFalse(text("Canvas Tote", R.id.tvRetailPrice).isShown)

        AppConfig.membershipPriceEnabled = true
        AppConfig.membershipPercentage = 10f
        // The grid is rebound so the cards read the new membership settings.
        home.findViewById<RecyclerView>(R.id.home_products).adapter!!.notifyDataSetChanged()
        assertTrue(driver.runUntil { text("Classic Tee", R.id.tvMembershipPrice).isShown })
        // 10% off a selling price of 10 gives the member price of 9, and it replaces the discount
        // badge.
        assertEquals(PriceFormatter.formatPrice(9f, false), text("Classic Tee", R.id.tvMembershipPrice).text)
        assertFalse(text("Classic Tee", R.id.tvDiscountPercentage).isShown)
    }
}
