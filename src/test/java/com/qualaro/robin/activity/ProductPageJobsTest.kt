/*
 * Exercises the product page end to end: the driver launches the app, Home fires a product open,
 * and the page that open starts is built with Robolectric and run until its product loads. Store
 * features and page flags are set on the back end before start, so the app reads them at launch.
 * find walks the view tree for a TextView with an exact text, texts collects a screen's strings,
 * and idle runs the app until a condition holds, which is how every load, dialog and cart write is
 * awaited. Cart checks read the lines through the application's sdkHandler.
 */
package com.qualaro.robin.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cart.CartRepository
import com.qualaro.model.Product
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.integration.sharebottomsheet.ShareBottomSheet
import com.qualaro.utils.EventTracker
import com.qualaro.robin.kotlin.ui.productdetails.activity.AskQuestionActivity
import com.qualaro.robin.kotlin.ui.productreview.activity.ProductReviewActivityKt
import com.qualaro.robin.kotlin.ui.reviewlist.activity.ReviewActivityKt
import com.qualaro.robin.kotlin.ui.reviewlist.fragment.ReviewFragmentKt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import start.LaunchDriver
import start.LaunchedApp
import android.content.Intent
import android.net.Uri
import com.qualaro.robin.kotlin.ui.splash.activity.SplashActivityKt
import org.robolectric.RuntimeEnvironment

/** The product page's jobs, opened from the app's Home as the app opens it, against the stand-ins. */
class ProductPageJobsTest : LaunchedApp() {
    /**
     * Set by start; open and the other helpers fire their product opens from it.
     */
    private lateinit var home: Activity

    private fun start() {
        driver.launch()
        home = driver.runUntilNextScreen()!!
    }

    private fun idle(until: () -> Boolean) {
        driver.runUntil(condition = until)
    }

    private fun texts(activity: Activity) = LaunchDriver.texts(activity.window.decorView)

    /** Builds the product page that the last opener started and lets it load its product. */
    private fun page(from: Activity, name: String): ProductDetailsActivity {
        // nextStartedActivity takes the intent off Robolectric's queue, so each started screen can
        // be built only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get()
        // The name appearing marks the product as loaded.
        idle { texts(activity).contains(name) }
        return activity
    }

    /** Classic Tee's page from Home, with the store's [feature] on. */
    private fun teeWith(feature: String): ProductDetailsActivity {
        // Must be set before start so the launch reads the store's features with it on.
        backend.setFeature("3101", feature, true)
        start()
        return open("1001", "Classic Tee")
    }

    private fun open(id: String, name: String): ProductDetailsActivity {
        // Fires the open the way Home's cards do, with only the id set; the page is started on
        // home.
        EventTracker.trackProductOpen(home, Product().apply { productID = id }, "Home", "")
        return page(home, name)
    }

    /**
     * Depth first, returning the first exact match; variant buttons such as M and L are found this
     * way by their label.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun cartLines() = CartRepository.getProducts(MyApplicationKt.getInstance().sdkHandler!!)

    @Test
    fun opensFromHomeById() {
        start()
        assertTrue(texts(open("1001", "Classic Tee")).contains("Classic Tee"))
    }

    @Test
    fun aDeepLinkOpensThePageThroughTheSplash() {
        // A driver of its own, connected before launching with a deep link instead of the Home
        // launch.
        val driver = LaunchDriver()
        driver.connect()
        driver.launch(Intent(RuntimeEnvironment.getApplication(), SplashActivityKt::class.java)
            .setData(Uri.parse("https://store.example/products/canvas-tote?id=1002")))
        val page = driver.runUntilNextScreen() as ProductDetailsActivity
        idle { texts(page).contains("Canvas Tote") }
        // The link's id picks Canvas Tote; its price shows the whole product loaded, not just the
        // name.
        assertTrue(texts(page).contains("₹24.50"))
    }

    @Test
    fun unknownProductShowsNotFound() {
        start()
        // Id 9999 is unknown, so the page loads nothing and shows a Product not found dialog.
        EventTracker.trackProductOpen(home, Product().apply { productID = "9999" }, "Home", "")
        val intent = shadowOf(home).nextStartedActivity
        Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup()
        idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(LaunchDriver.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Product not found"))
    }

    @Test
    fun rendersVendorPricesAndDiscount() {
        start()
        val shown = texts(open("1001", "Classic Tee"))
        // The default variant shows 10.00 and a higher 12.00; (12 − 10) / 12 ≈ 16.7%, shown as 17%
        // OFF.
        assertTrue(shown.toString(), shown.containsAll(listOf("Example Goods", "₹10.00", "₹12.00", "17% OFF")))
    }

    @Test
    fun choosingAVariantChangesThePrice() {
        start()
        val page = open("1001", "Classic Tee")
        idle { find(page.window.decorView, "L") != null }
        find(page.window.decorView, "L")!!.performClick()
        // Choosing L changes the prices to 12.00 and 14.00; the wait is for the new price.
        idle { texts(page).contains("₹14.00") }
        val shown = texts(page)
        assertTrue(shown.toString(), shown.containsAll(listOf("₹12.00", "₹14.00")))
    }

    @Test
    fun addToCartStoresTheLineAndOpensTheCartWithIt() {
        start()
        val page = open("1001", "Classic Tee")
        idle { find(page.window.decorView, "M") != null }
        // A variant must be chosen before buy; M is variant 2001, which the stored line records as
        // optionString.
        find(page.window.decorView, "M")!!.performClick()
        page.findViewById<View>(com.qualaro.robin.R.id.buy_button).performClick()
        idle { cartLines().isNotEmpty() }
        assertEquals(listOf("1001" to "2001"), cartLines().map { it.productID to it.optionString })
        val toCart = shadowOf(page).nextStartedActivity
        assertEquals(CartActivity::class.java.name, toCart.component!!.className)
        val cart = Robolectric.buildActivity(CartActivity::class.java, toCart).setup().get()
        // The cart built from the started intent shows the new line with quantity 1.
        assertTrue(texts(cart).any { it.startsWith("Classic Tee × 1") })
    }

    @Test
    fun stepperChangesTheCartLineAndTheBadge() {
        start()
        val page = open("1001", "Classic Tee")
        idle { find(page.window.decorView, "M") != null }
        find(page.window.decorView, "M")!!.performClick()
        // The first tap on the buy card adds one unit and swaps the card for the plus/minus
        // stepper.
        page.findViewById<View>(com.qualaro.robin.R.id.plus_minus_buy_buttoncardview).performClick()
        idle { cartLines().isNotEmpty() }
        assertEquals(listOf(1), cartLines().map { it.quantity })
        assertEquals("1", page.findViewById<TextView>(com.qualaro.robin.R.id.quantity_textview).text.toString())
        assertTrue(page.findViewById<View>(com.qualaro.robin.R.id.plus_minus_cardview).isShown)
        assertFalse(page.findViewById<View>(com.qualaro.robin.R.id.plus_minus_buy_buttoncardview).isShown)
        // Plus raises the line to 2 and the badge follows.
        page.findViewById<View>(com.qualaro.robin.R.id.plus_container).performClick()
        idle { cartLines().first().quantity == 2 }
        assertEquals(listOf(2), cartLines().map { it.quantity })
        assertEquals("2", page.findViewById<TextView>(com.qualaro.robin.R.id.cart_badge).text.toString())
        page.findViewById<View>(com.qualaro.robin.R.id.minus_container).performClick()
        // Two minus taps go 2 → 1 → 0, and at 0 the line is removed rather than kept with quantity
        // 0.
        page.findViewById<View>(com.qualaro.robin.R.id.minus_container).performClick()
        idle { cartLines().isEmpty() }
        assertEquals(emptyList<Int>(), cartLines().map { it.quantity })
    }

    /** Classic Tee's page from Home with its L chosen, and the page's quantity field. */
    private fun teeInL(): Pair<ProductDetailsActivity, TextView> {
        start()
        val page = open("1001", "Classic Tee")
        idle { find(page.window.decorView, "L") != null }
        find(page.window.decorView, "L")!!.performClick()
        return page to page.findViewById(com.qualaro.robin.R.id.quantity_edittext)
    }

    @Test
    fun theStoresCartLimitClampsTheQuantityField() {
        // Both keys are needed: the switch and the limit of 3.
        backend.setFeature("3101", "restrictCartLimitEnabled", true)
        backend.setFeature("3101", "restricted_cart_limit", 3)
        val (_, field) = teeInL()
        // The field clamps as the text is set: 5 becomes the store limit of 3.
        field.text = "5"
        assertEquals("3", field.text.toString())
    }

    @Test
    fun quantityFieldIsClampedToTheVariantsStockAndTheTypedQuantityIsStored() {
        val (page, field) = teeInL()
        // L's stock is 10, so 99 becomes 10, and 0 is raised to 1.
        field.text = "99"
        assertEquals("10", field.text.toString())
        field.text = "0"
        assertEquals("1", field.text.toString())
        field.text = "2"
        page.findViewById<View>(com.qualaro.robin.R.id.buy_button).performClick()
        idle { cartLines().isNotEmpty() }
        assertEquals(listOf(2), cartLines().map { it.quantity })
        // Changing the field once the line exists turns buy into Update cart, and the tap replaces
        // the stored 2 with 5 rather than adding to it.
        field.text = "5"
        idle { texts(page).contains("Update cart") }
        page.findViewById<View>(com.qualaro.robin.R.id.buy_button).performClick()
        assertEquals(listOf(5), cartLines().map { it.quantity })
    }

    @Test
    fun buyNowOnTheSeedStoreOpensTheShopFloCheckoutWithTheVariantAndQuantity() {
        start()
        val page = open("1001", "Classic Tee")
        idle { find(page.window.decorView, "L") != null }
        find(page.window.decorView, "L")!!.performClick()
        page.findViewById<View>(com.qualaro.robin.R.id.plus_minus_buy_buttoncardview).performClick()
        page.findViewById<View>(com.qualaro.robin.R.id.plus_container).performClick()
        idle { cartLines().firstOrNull()?.quantity == 2 }
        val buyNow = page.findViewById<TextView>(com.qualaro.robin.R.id.third_occ_button)
        assertTrue(buyNow.isShown && buyNow.text.toString() == "Buy now")
        buyNow.performClick()
        var next: android.content.Intent? = null
        idle { next = shadowOf(page).nextStartedActivity; next != null }
        assertEquals(BrowserActivity::class.java.name, next!!.component!!.className)
        // Reads the checkout JSON straight from the url in the intent, as the browser would load
        // it.
        val checkout = org.json.JSONObject(java.net.URL(next!!.getStringExtra("url")).readText())
        val line = checkout.getJSONArray("lineItems").getJSONObject(0)
        assertEquals("2002" to 2, line.getString("id") to line.getInt("quantity"))
    }

    /** The page opened from Home without a product id. */
    private fun openWith(name: String): ProductDetailsActivity {
        // No product id in the intent; the page is expected to show the product set through
        // setSelectedProduct.
        home.startActivity(Intent(home, ProductDetailsActivity::class.java))
        return page(home, name)
    }

    /** The catalogue product as the storefront stand-in serves it. */
    private fun fetched(id: String): Product {
        var product: Product? = null
        // Calls the API client directly; the error branch is empty, so a failed fetch leaves
        // product null and idle waits out its limit before the !! fails.
        app.product.ApiClient.fetchProduct("productID", id, object : app.product.ApiCallback<Product> {
            override fun onSuccess(result: Product) { product = result }
            override fun onError(error: String) {}
        })
        idle { product != null }
        return product!!
    }

    @Test
    fun aLinkWithoutAnIdOpensThePageByItsHandleThroughTheSplash() {
        // The link has a handle but no id, so the page must find the product by canvas-tote.
        driver.launch(Intent(RuntimeEnvironment.getApplication(), SplashActivityKt::class.java)
            .setData(Uri.parse("https://store.example/products/canvas-tote")))
        val page = driver.runUntilNextScreen() as ProductDetailsActivity
        idle { texts(page).contains("₹24.50") }
        assertTrue(texts(page).toString(), texts(page).containsAll(listOf("Canvas Tote", "₹24.50")))
    }

    @Test
    fun opensTheSelectedProduct() {
        start()
        com.qualaro.model.AppConfig.setSelectedProduct(fetched("1002"))
        try {
            val shown = texts(openWith("Canvas Tote"))
            assertTrue(shown.toString(), shown.containsAll(listOf("Canvas Tote", "₹24.50")))
        } finally {
            // Reset in finally because the selected product is global and would leak into later
            // tests.
            com.qualaro.model.AppConfig.setSelectedProduct(null)
        }
    }

    /** With ShopFlo off, chooses size L, puts it in the cart and taps buy now; gives the screen that buy now starts. */
    private fun buyNow(): Intent {
        // Turned off so buy now goes by the checkout settings each caller sets on the back end
        // before calling this.
        backend.setFeature("3101", "shopFloEnabled", false)
        start()
        val page = open("1001", "Classic Tee")
        idle { find(page.window.decorView, "L") != null }
        find(page.window.decorView, "L")!!.performClick()
        page.findViewById<View>(com.qualaro.robin.R.id.plus_minus_buy_buttoncardview).performClick()
        // The cart line must exist before buy now is tapped.
        idle { cartLines().isNotEmpty() }
        page.findViewById<View>(com.qualaro.robin.R.id.third_occ_button).performClick()
        var next: Intent? = null
        idle { next = shadowOf(page).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun buyNowOpensTheRazorpayPayPage() {
        backend.setOccConfig("3101", "Razorpay", "")
        val next = buyNow()
        assertEquals(BrowserActivity::class.java.name, next.component!!.className)
        // With this payment option configured, the browser screen's value extra carries L's price,
        // 12.00.
        assertTrue(next.getStringExtra("value")!!.contains("12.00"))
        // Nothing on the way may have logged a NullPointerException to the app's logger.
        assertTrue(ShadowLog.getLogsForTag("AppLogger").none { it.throwable is NullPointerException })
    }

    @Test
    fun buyNowOpensTheGoKwikCheckout() {
        backend.setFeature("3101", "gokwikCheckoutEnabled", true)
        val next = buyNow()
        assertEquals(Intent.ACTION_VIEW, next.action)
        // The checkout opens as an ACTION_VIEW whose address has a checkouts path and variant
        // 2002.
        assertTrue(next.dataString!!, next.dataString!!.contains("/checkouts/") && next.dataString!!.contains("variant=2002"))
    }

    @Test
    fun buyNowOpensTheOneClickUrlWithTheVariant() {
        backend.setFeature("3101", "oneClickCheckoutEnabled", true)
        backend.setOccConfig("3101", "ShopFlo", "https://store.example/cart/{{variantId}}:1?p={{handle}}")
        val next = buyNow()
        assertEquals(BrowserActivity::class.java.name, next.component!!.className)
        // The template's {{variantId}} and {{handle}} are filled with 2002 and classic-tee.
        assertEquals("https://store.example/cart/2002:1?p=classic-tee", next.getStringExtra("url"))
    }

    @Test
    fun wishlistToggleStoresAndRemovesTheProductLocally() {
        start()
        val page = open("1001", "Classic Tee")
        val helper = MyApplicationKt.getInstance().sdkHandler
        page.findViewById<View>(com.qualaro.robin.R.id.btnAddToFavPDP).performClick()
        // With no customer signed in the wishlist is kept in the local store, checked through
        // isProductInCart; the second tap removes the entry.
        assertTrue(CartRepository.isProductInCart("1001", helper))
        page.findViewById<View>(com.qualaro.robin.R.id.btnAddToFavPDP).performClick()
        assertFalse(CartRepository.isProductInCart("1001", helper))
    }

    @Test
    fun shareSendsTheNameAndStoreLink() {
        start()
        val page = open("1001", "Classic Tee")
        page.findViewById<View>(com.qualaro.robin.R.id.shareButton).performClick()
        val chooser = shadowOf(page).nextStartedActivity
        // The share goes through a chooser; the send intent itself is the chooser's EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The text begins with the product name and a newline, the store link coming after.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Classic Tee\n"))
    }

    @Test
    fun withResellingOnShareShowsTheDescriptionSheetWhichComesBackWhenThePageIsRecreated() {
        backend.setFeature("3101", "resellingEnabled", true)
        start()
        EventTracker.trackProductOpen(home, Product().apply { productID = "1001" }, "Home", "")
        // Kept as a controller so the page can be recreated below.
        val page = Robolectric.buildActivity(ProductDetailsActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        idle { texts(page.get()).contains("Classic Tee") }
        page.get().findViewById<View>(com.qualaro.robin.R.id.shareButton).performClick()
        fun sheet() = page.get().supportFragmentManager.fragments.filterIsInstance<ShareBottomSheet>().singleOrNull()?.view as TextView?
        idle { sheet() != null }
        // sheet reads the sheet fragment's root view, a TextView holding the description; it stays
        // null until the sheet is attached.
        val shown = sheet()!!.text.toString()
        // The description is shown as markup, body tag included.
        assertTrue(shown.contains("<body>"))
        // After recreation the fragment manager restores the sheet, which must show the same text.
        page.recreate()
        idle { sheet() != null }
        assertEquals(shown, sheet()!!.text.toString())
    }

    @Test
    fun backInStockAlertChecksTheEmailAndPostsIt() {
        backend.setFeature("3101", "bactToStockFlagEnabled", true)
        start()
        // Wool Scarf is out of stock, which is when the notify form is shown.
        val page = open("1004", "Wool Scarf")
        val email = page.findViewById<TextView>(com.qualaro.robin.R.id.notify_email_edittext)
        email.text = "not-an-email"
        page.findViewById<View>(com.qualaro.robin.R.id.email_button).performClick()
        idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val invalid = LaunchDriver.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        // The invalid-address dialog is dismissed so the later wait can only match the new dialog.
        ShadowDialog.getLatestDialog().dismiss()
        email.text = "ann@example.com"
        page.findViewById<View>(com.qualaro.robin.R.id.email_button).performClick()
        val message = "We will e-mail ann@example.com when Wool Scarf is back in stock"
        idle { ShadowDialog.getLatestDialog()?.let { it.isShowing && LaunchDriver.texts(it.window!!.decorView).contains(message) } == true }
        assertTrue(invalid.toString(), !invalid.contains(message))
        assertTrue(LaunchDriver.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(message))
    }

    @Test
    fun ratingAndWriteReviewOpenTheReviewsWhereAReviewIsWritten() {
        backend.setFeature("3101", "showWriteReview", true)
        val page = teeWith("productReviewsEnabled")
        // Waits for the review summary beside the rating, spaces included.
        idle { texts(page).contains(" (3 reviews) ") }
        val button = page.findViewById<TextView>(com.qualaro.robin.R.id.write_review)
        assertTrue(button.isShown && button.text.toString() == "Write a review")
        // Both the rating bar and the write button must open the review list screen.
        val opened = listOf(page.findViewById<View>(com.qualaro.robin.R.id.rating_bar), button).map { it.performClick(); shadowOf(page).nextStartedActivity }
        assertEquals(listOf(ReviewActivityKt::class.java.name, ReviewActivityKt::class.java.name), opened.map { it.component?.className })
        val reviews = Robolectric.buildActivity(ReviewActivityKt::class.java, opened[1]).setup().get()
        // An average of 4.0 over 3 reviews.
        idle { texts(reviews).contains("4.0 ★ · 3 reviews") }
        assertTrue(texts(reviews).toString(), texts(reviews).contains("5 ★ Great tee\nSoft and fits well.\nBo"))
        find(reviews.window.decorView, "Write a review")!!.performClick()
        val write = shadowOf(reviews).nextStartedActivity
        val writer = Robolectric.buildActivity(ProductReviewActivityKt::class.java, write).setup().get()
        // Filled in view-tree order: name, e-mail, rating, title, body; the iterator throws if the
        // form has more than five edit texts.
        val fields = listOf("Ann", "ann@example.com", "5", "Lovely", "Fits well").iterator()
        fun fill(view: View) {
            if (view is android.widget.EditText) view.setText(fields.next())
            if (view is ViewGroup) (0 until view.childCount).forEach { fill(view.getChildAt(it)) }
        }
        fill(writer.window.decorView)
        find(writer.window.decorView, "Submit")!!.performClick()
        // Submitting finishes the writer with RESULT_OK.
        idle { writer.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(writer).resultCode)
        // More reviews loads the next page, which holds the older review and the one just written.
        find(reviews.window.decorView, "More reviews")!!.performClick()
        idle { texts(reviews).contains("5 ★ Lovely\nFits well\nAnn") }
        assertTrue(texts(reviews).toString(), texts(reviews).containsAll(listOf("4 ★ Good\nNice colour.\nDi", "5 ★ Lovely\nFits well\nAnn")))
        val mug = open("1003", "Ceramic Mug")
        idle { mug.findViewById<View>(com.qualaro.robin.R.id.write_review).isShown }
        mug.findViewById<View>(com.qualaro.robin.R.id.write_review).performClick()
        val first = Robolectric.buildActivity(ReviewActivityKt::class.java, shadowOf(mug).nextStartedActivity).setup().get()
        // Opening the mug's reviews must move the selected product to 1003 rather than keep the
        // tee's.
        assertEquals("1003", ReviewFragmentKt.selectedProduct?.productID)
        idle { find(first.window.decorView, "Write a review") != null }
        assertTrue(texts(first).toString(), find(first.window.decorView, "Write a review") != null)
    }

    @Test
    fun askAQuestionPostsItAndListsIt() {
        val page = teeWith("askQuestionEnabled")
        page.findViewById<View>(com.qualaro.robin.R.id.rlAskQuestion).performClick()
        // The ask screen first lists the existing question with its answer.
        val ask = Robolectric.buildActivity(AskQuestionActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        idle { texts(ask).contains("Q: Is it true to size?\nA: Yes, it is.") }
        val fields = ArrayList<android.widget.EditText>()
        fun collect(view: View) {
            if (view is android.widget.EditText) fields.add(view)
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(ask.window.decorView)
        // Edit texts in tree order: name, e-mail, question.
        fields[0].setText("Ann")
        fields[1].setText("ann@example.com")
        fields[2].setText("Does it shrink?")
        find(ask.window.decorView, "Ask")!!.performClick()
        // The posted question appears in the list, with no answer yet.
        idle { texts(ask).contains("Q: Does it shrink?") }
        assertTrue(texts(ask).toString(), texts(ask).containsAll(listOf("Q: Is it true to size?\nA: Yes, it is.", "Q: Does it shrink?")))
    }

    @Test
    fun descriptionTogglesAndOpensInFull() {
        start()
        val page = open("1001", "Classic Tee")
        val description = page.findViewById<View>(com.qualaro.robin.R.id.desc_webview)
        val shown = description.isShown
        page.findViewById<View>(com.qualaro.robin.R.id.expand_desc).performClick()
        // Whatever the starting state, one tap on expand flips the description's visibility.
        assertEquals(!shown, description.isShown)
        page.findViewById<View>(com.qualaro.robin.R.id.view_full_description_layout).performClick()
        // View full description opens an HTML screen holding the description text.
        val full = Robolectric.buildActivity(HTMLActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertTrue(texts(full).toString(), texts(full).any { it.contains("A soft cotton t-shirt.") })
    }

    @Test
    fun pincodeCheckShowsTheDeliveryOrTheError() {
        start()
        // A saved pincode is checked as the page opens, before anything is typed.
        com.qualaro.utils.ViewUtils.savePincode(home, "94601")
        val page = open("1001", "Classic Tee")
        idle { texts(page).contains("Delivery is available") }
        assertTrue(texts(page).toString(), texts(page).contains("Delivery is available"))
        // A pincode without delivery brings the enter-valid-pincode dialog.
        page.findViewById<TextView>(com.qualaro.robin.R.id.pincode_edittext).text = "110001"
        page.findViewById<View>(com.qualaro.robin.R.id.check_button).performClick()
        idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val shown = LaunchDriver.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown.toString(), shown.contains(page.getString(com.qualaro.robin.R.string.enter_validpincode_text)))
    }

    /** A tap at the top left of a list's first item, as the finger's down and up. */
    private fun tapFirstItem(list: ViewGroup) {
        val item = list.getChildAt(0)
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            // Down then up at the same point, sent through the list, one pixel right of the first
            // item's left edge and at its top, as a finger tap arrives.
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, item.left + 1f, item.top.toFloat(), 0))
        }
    }

    @Test
    fun deliveryPromiseParagraphsAndBannerComeFromThePageWidgets() {
        // All three widgets are switched on for the product page before start.
        for (flag in listOf("deliveryPromise", "customPara", "btm_banner_enabled")) backend.setPageFlag("3101", "product-page", flag, true)
        start()
        val page = open("1001", "Classic Tee")
        val shown = texts(page)
        assertTrue(shown.toString(), shown.containsAll(listOf("Free delivery on orders over ₹500", "Easy 7-day returns", "Care", "Offers")))
        val banner = page.findViewById<ViewGroup>(com.qualaro.robin.R.id.lv_banner)
        // The banner's list must be its only BannerImageListview child; single fails if there are
        // none or several.
        val list = (0 until banner.childCount).map { banner.getChildAt(it) }
            .filterIsInstance<com.qualaro.widget.verticallist.smartbanner.BannerImageListview>().single()
        // The list gets its items only after the banner loads.
        idle { list.childCount > 0 }
        tapFirstItem(list)
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(CollectionActivity::class.java.name, opened.component!!.className)
        // The first banner item links to the summer collection.
        assertEquals("summer", opened.getStringExtra("collection_handle"))
    }

    @Test
    fun stickyAddButtonAddsTheChosenVariant() {
        backend.setPageFlag("3101", "product-page", "stickeyAddBtnEnabled", true)
        start()
        val page = open("1001", "Classic Tee")
        val sticky = page.findViewById<ViewGroup>(com.qualaro.robin.R.id.stickeyAddBtn)
        assertTrue(sticky.isShown)
        // Disabled until a variant is picked; choosing M enables it.
        assertFalse(find(sticky, "Add to cart")!!.isEnabled)
        idle { find(page.window.decorView, "M") != null }
        find(page.window.decorView, "M")!!.performClick()
        assertTrue(find(sticky, "Add to cart")!!.isEnabled)
        find(sticky, "Add to cart")!!.performClick()
        idle { cartLines().isNotEmpty() }
        assertEquals(listOf("1001" to "2001"), cartLines().map { it.productID to it.optionString })
    }

    @Test
    fun lowCodeBannerAndStylesShowOnThePage() {
        val page = teeWith("isQualaroScriptsActive")
        // Waits for the text the script adds; the banner and styles come with it.
        idle { texts(page).contains("incl. of all taxes") }
        val content = page.findViewById<ViewGroup>(com.qualaro.robin.R.id.llParentLayout)
        val banner = (0 until content.childCount).map { content.getChildAt(it) }
            .filterIsInstance<com.qualaro.robin.kotlin.customWidget.webviewbanner.WebviewBannerWidget>().single()
        // The banner web view is loaded with HTML data, not an address.
        assertEquals("<p>Free tote with every tee</p>", shadowOf(banner).lastLoadDataWithBaseURL.data)
        assertTrue(texts(page).contains("incl. of all taxes"))
        val green = android.graphics.Color.parseColor("#2E7D32")
        // The buy button's background is a GradientDrawable whose colour the script sets; a null
        // colour gives null.
        fun buyColour() = (page.findViewById<View>(com.qualaro.robin.R.id.buy_button).background as android.graphics.drawable.GradientDrawable).color?.defaultColor
        idle { buyColour() == green }
        assertEquals(green, buyColour())
    }

    @Test
    fun boldSubscriptionPlanGoesWithTheCartLine() {
        val page = teeWith("boldSubscriptionEnabled")
        idle { find(page.window.decorView, "M") != null }
        find(page.window.decorView, "M")!!.performClick()
        // Picking the monthly plan turns the buy label into Complete Subscription.
        find(page.window.decorView, "Deliver every month")!!.performClick()
        idle { texts(page).contains("Complete Subscription") }
        assertTrue(texts(page).toString(), texts(page).contains("Complete Subscription"))
        page.findViewById<View>(com.qualaro.robin.R.id.buy_button).performClick()
        idle { cartLines().isNotEmpty() }
        val attributes = cartLines().single().customAttributes
        // The plan goes on the cart line as custom attributes: every 1 month, group 101.
        assertEquals(listOf("1", "month", "101"), listOf("frequency_num", "frequency_type", "group_id").map { attributes.getString(it) })
    }

    /**
     * All EditTexts in tree order; the form's fields are filled by position.
     */
    private fun editTexts(view: View): List<android.widget.EditText> = when (view) {
        is android.widget.EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * True only while the latest dialog is showing and contains the text, so an earlier dialog
     * doesn't count.
     */
    private fun latestDialogShows(text: String) =
        ShadowDialog.getLatestDialog()?.let { it.isShowing && LaunchDriver.texts(it.window!!.decorView).contains(text) } == true

    @Test
    fun contactForPriceOpensTheFormWhichSendsThePriceRequest() {
        backend.setFeature("3101", "contactForPriceEnabled", true)
        start()
        val page = open("1003", "Ceramic Mug")
        // With contact for price on, buy opens the form instead of adding to the cart, as the
        // empty cart at the end confirms.
        page.findViewById<View>(com.qualaro.robin.R.id.buy_button).performClick()
        idle { page.supportFragmentManager.findFragmentByTag("DynamicFormDialog")?.view != null }
        val form = page.supportFragmentManager.findFragmentByTag("DynamicFormDialog")!!.requireView()
        assertTrue(texts(page).toString(), LaunchDriver.texts(form).contains("Ceramic Mug"))
        // The e-mail given first has no dot after its @ and is refused.
        editTexts(form).zip(listOf("Ann", "ravi.k@example", "Is there a bulk price?")).forEach { (field, value) -> field.setText(value) }
        find(form, "Send")!!.performClick()
        idle { latestDialogShows("The e-mail address is not valid") }
        assertTrue(latestDialogShows("The e-mail address is not valid"))
        editTexts(form)[1].setText("ann@example.com")
        find(form, "Send")!!.performClick()
        val message = "Thank you, Ann. The store will write to ann@example.com with the price of Ceramic Mug"
        idle { latestDialogShows(message) }
        assertTrue(latestDialogShows(message))
        assertEquals(emptyList<String>(), cartLines().map { it.productID })
    }

    @Test
    fun aFormVariantOpensTheStoresWebForm() {
        backend.setPageFlag("3101", "product-page", "variant_webview_form_enabled", true)
        start()
        val page = open("1001", "Classic Tee")
        // Waits for L but taps M: M has no form, so its line goes in the cart and no form dialog
        // is made.
        idle { find(page.window.decorView, "L") != null }
        find(page.window.decorView, "M")!!.performClick()
        page.findViewById<View>(com.qualaro.robin.R.id.buy_button).performClick()
        idle { cartLines().isNotEmpty() }
        assertEquals(null, page.supportFragmentManager.findFragmentByTag("DynamicPDPWebViewFormDialog"))
        // L's buy opens the store's web form in a WebView dialog and adds no line, so only 2001
        // remains.
        find(page.window.decorView, "L")!!.performClick()
        page.findViewById<View>(com.qualaro.robin.R.id.buy_button).performClick()
        idle { page.supportFragmentManager.findFragmentByTag("DynamicPDPWebViewFormDialog")?.view != null }
        val form = page.supportFragmentManager.findFragmentByTag("DynamicPDPWebViewFormDialog")!!.requireView() as android.webkit.WebView
        assertEquals("https://store.example/pages/tee-engraving-form", shadowOf(form).lastLoadedUrl)
        assertEquals(listOf("2001"), cartLines().map { it.optionString })
    }

    @Test
    fun sevenQuickTapsOnTheNameSwitchSandboxModeOn() {
        val page = teeWith("isQualaroScriptsActive")
        val name = page.findViewById<View>(com.qualaro.robin.R.id.product_name)
        repeat(6) { name.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // Six taps do nothing: no dialog, and the page is still open.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true && !page.isFinishing)
        name.performClick()
        // The seventh opens a confirm dialog; accepting stores the sandbox flag and finishes the
        // page.
        idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle { page.isFinishing }
        assertTrue(storage.PrefStore.getFlag("sandbox_mode_enabled"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun theVendorOpensTheVendorsProducts() {
        // One flag shows the vendor name, the other makes it open the vendor's products.
        for (flag in listOf("show_vendor", "enableVendorRedirection")) backend.setPageFlag("3101", "product-page", flag, true)
        start()
        val page = open("1001", "Classic Tee")
        page.findViewById<View>(com.qualaro.robin.R.id.vendor_name).performClick()
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(CollectionActivity::class.java.name, intent.component!!.className)
        val list = Robolectric.buildActivity(CollectionActivity::class.java, intent).setup().get()
        idle { texts(list).contains("Canvas Tote") }
        val shown = texts(list)
        // The vendor's list shows its name and its two products, but not the mug.
        assertTrue(shown.toString(), shown.containsAll(listOf("Example Goods", "Classic Tee", "Canvas Tote")) && !shown.contains("Ceramic Mug"))
    }

    @Test
    fun payLaterShowsTheVariantsInstalmentsAndItsPopup() {
        val page = teeWith("isShopifyEmiEnabled")
        // M's 10.00 is below every plan: the back end answers 404 and the row stays hidden.
        val refusals = { ShadowLog.getLogsForTag("AppLogger").map { it.msg }.filter { it.contains("integration/") } }
        // refusals collects the app logger's messages that mention an integration path; each plan
        // request refused for M adds one.
        idle { refusals().isNotEmpty() }
        // Every such refusal must be a 404.
        assertTrue(refusals().toString(), refusals().isNotEmpty() && refusals().all { it.contains("\"message\":\"404 ") })
        assertEquals(View.GONE, page.findViewById<View>(com.qualaro.robin.R.id.rlQuadPay).visibility)
        idle { find(page.window.decorView, "L") != null }
        find(page.window.decorView, "L")!!.performClick()
        // L at 12.00 over two payments is 6.00 each.
        idle { texts(page).contains("or 2 interest-free payments of 6.00") }
        assertTrue(texts(page).toString(), texts(page).contains("or 2 interest-free payments of 6.00"))
        page.findViewById<View>(com.qualaro.robin.R.id.rlQuadPay).performClick()
        idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Tapping the row opens the popup with its image.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(com.qualaro.robin.R.id.imgQuadPayPop) != null)
    }

    /** The card of a product strip that shows the text; a tap on it is the card's tap. */
    private fun card(page: Activity, text: String): View? {
        var view: View = find(page.window.decorView, text) ?: return null
        // Climbs from the text to the nearest ancestor whose id is parent, the card's root, whose
        // tap opens the product.
        while (view.id != com.qualaro.robin.R.id.parent) view = view.parent as View
        return view
    }

    /** With the store's [feature] on, Classic Tee's strip under [heading] lists Canvas Tote and Ceramic Mug; returns the page that Canvas Tote's card opens. */
    private fun stripOpensCanvasTote(feature: String, heading: String): ProductDetailsActivity {
        val page = teeWith(feature)
        idle { card(page, "Ceramic Mug") != null }
        assertTrue(texts(page).toString(), texts(page).containsAll(listOf(heading, "Canvas Tote", "Ceramic Mug")))
        card(page, "Canvas Tote")!!.performClick()
        // The product's page is built from the intent the card started.
        return page(page, "Canvas Tote")
    }

    @Test
    fun relatedProductsOpenTheirPage() {
        assertTrue(texts(stripOpensCanvasTote("relatedProductsEnabled", "Related products")).contains("₹24.50"))
    }

    @Test
    fun recentlyViewedListsEachProductOnceNewestFirstAndOpensIt() {
        start()
        // Opened in the order Mug, Scarf, then Tote.
        open("1003", "Ceramic Mug")
        open("1004", "Wool Scarf")
        val page = open("1002", "Canvas Tote")
        idle { card(page, "Ceramic Mug") != null }
        val label = find(page.window.decorView, "Recently viewed")!!
        // The strip is the view right after the label in the same parent.
        val strip = (label.parent as ViewGroup).let { it.getChildAt(it.indexOfChild(label) + 1) }
        val names = listOf("Classic Tee", "Canvas Tote", "Ceramic Mug", "Wool Scarf")
        // The Tote's strip shows the other two newest first and leaves out the current product;
        // the tee, never opened here, is absent.
        assertEquals(listOf("Wool Scarf", "Ceramic Mug"), LaunchDriver.texts(strip).filter { it in names })
        card(page, "Ceramic Mug")!!.performClick()
        assertTrue(texts(page(page, "Ceramic Mug")).contains("Ceramic Mug"))
    }

    @Test
    fun crossSellOpensAnOfferWhoseAddToCartIsReported() {
        val offer = stripOpensCanvasTote("crossSellEnabled", "You may also like:")
        offer.findViewById<View>(com.qualaro.robin.R.id.plus_minus_buy_buttoncardview).performClick()
        // Adding from the offer's page reports one addtocart event for 1002.
        idle { backend.crossSellEvents().isNotEmpty() }
        assertEquals(listOf("addtocart 1002"), backend.crossSellEvents().map { "${it.get("eventtype").asString} ${it.get("productid").asString}" })
    }

    @Test
    fun wishlistToggleOfASignedInCustomerAddsAndRemovesOnTheBackEnd() {
        backend.setFeature("3101", "isWishlistEnabled", true)
        backend.setFeature("3101", "growaveEnabled", true)
        start()
        // A session with just an e-mail set counts as signed in here; finally clears it.
        com.qualaro.model.UserSession.setCurrentUser(com.qualaro.model.UserSession().apply { email = "ann@example.com" })
        try {
            val page = open("1001", "Classic Tee")
            // Read fresh on every call so each idle sees the back end's current list.
            val wishlist = { backend.wishlist(com.qualaro.model.AppConstants.APP_ID, "ann@example.com").keys }
            page.findViewById<View>(com.qualaro.robin.R.id.btnAddToFavPDP).performClick()
            idle { wishlist().isNotEmpty() }
            assertEquals(setOf("1001"), wishlist())
            page.findViewById<View>(com.qualaro.robin.R.id.btnAddToFavPDP).performClick()
            idle { wishlist().isEmpty() }
            assertEquals(emptySet<String>(), wishlist())
            // The signed-in toggle leaves no local entry.
            assertFalse(CartRepository.isProductInCart("1001", MyApplicationKt.getInstance().sdkHandler))
        } finally {
            com.qualaro.model.UserSession.setCurrentUser(null)
        }
    }

    @Test
    fun offlineOpenShowsNoNetworkAndTheRetryLoadsTheProduct() {
        start()
        val connectivity = shadowOf(home.getSystemService(android.net.ConnectivityManager::class.java))
        val network = home.getSystemService(android.net.ConnectivityManager::class.java).activeNetworkInfo
        // The active network is saved above, then cleared so the app sees no connection.
        connectivity.setActiveNetworkInfo(null)
        EventTracker.trackProductOpen(home, Product().apply { productID = "1001" }, "Home", "")
        val page = Robolectric.buildActivity(ProductDetailsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(LaunchDriver.texts(dialog.window!!.decorView).contains(page.getString(com.qualaro.robin.R.string.no_internet_message)))
        assertFalse(texts(page).contains("Classic Tee"))
        // Restored before the retry, which then loads the product.
        connectivity.setActiveNetworkInfo(network)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle { texts(page).contains("Classic Tee") }
        assertTrue(texts(page).contains("Classic Tee"))
    }

    @Test
    fun aProductPushOpensItsPageThroughTheSplashAndBackOpensHome() {
        driver.launch(Intent(RuntimeEnvironment.getApplication(), SplashActivityKt::class.java)
            .putExtra("name", "Canvas Tote").putExtra("type", "product").putExtra("value", "1002"))
        val page = driver.runUntilNextScreen() as ProductDetailsActivity
        idle { texts(page).contains("Canvas Tote") }
        assertTrue(texts(page).contains("₹24.50"))
        // Opened from a push with no Home behind it, back starts Home and finishes the page.
        page.onBackPressed()
        assertEquals(HomeActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }

    @Test
    fun withTheStoresInstantPageAProductPushOpensItsPage() {
        backend.setFeature("3101", "loadInstantPdp", true)
        driver.launch(Intent(RuntimeEnvironment.getApplication(), SplashActivityKt::class.java)
            .putExtra("name", "Ceramic Mug").putExtra("type", "product").putExtra("value", "1003"))
        val page = driver.runUntilNextScreen() as ProductDetailsActivity
        // With the instant page on, the wait is for the price.
        idle { texts(page).contains("₹8.00") }
        assertTrue(texts(page).toString(), texts(page).containsAll(listOf("Ceramic Mug", "₹8.00")))
    }

    @Test
    fun resumingAfterTheCartChangedShowsTheCartsQuantity() {
        start()
        EventTracker.trackProductOpen(home, Product().apply { productID = "1001" }, "Home", "")
        // Kept as a controller to drive the page's lifecycle below.
        val controller = Robolectric.buildActivity(ProductDetailsActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val page = controller.get()
        idle { find(page.window.decorView, "M") != null }
        find(page.window.decorView, "M")!!.performClick()
        page.findViewById<View>(com.qualaro.robin.R.id.plus_minus_buy_buttoncardview).performClick()
        idle { cartLines().isNotEmpty() }
        val quantity = page.findViewById<TextView>(com.qualaro.robin.R.id.quantity_edittext)
        assertTrue(quantity.text.toString() != "3")
        // The line's quantity is changed in storage while the page is stopped; on resume the field
        // shows 3.
        controller.pause().stop()
        CartRepository.updateCartItem(cartLines().first().apply { this.quantity = 3 })
        controller.restart().resume()
        assertEquals("3", quantity.text.toString())
    }

    @Test
    fun zipcodeValidatorChecksThePostcodeOnTheBackEnd() {
        val page = teeWith("zipcodeValidatorEnabledinPDP")
        val widget = page.findViewById<ViewGroup>(com.qualaro.robin.R.id.zipcodeValidator)
        // Waits until Check has a click listener, which marks the widget as ready.
        idle { find(widget, "Check")!!.hasOnClickListeners() }
        assertTrue(widget.isShown)
        // The widget's first child is its input field.
        val field = widget.getChildAt(0) as android.widget.EditText
        field.setText("94601")
        find(widget, "Check")!!.performClick()
        idle { LaunchDriver.texts(widget).contains("Delivery is available") }
        assertTrue(LaunchDriver.texts(widget).toString(), LaunchDriver.texts(widget).contains("Delivery is available"))
        field.setText("110001")
        find(widget, "Check")!!.performClick()
        idle { LaunchDriver.texts(widget).contains(page.getString(com.qualaro.robin.R.string.enter_validpincode_text)) }
        assertTrue(LaunchDriver.texts(widget).contains(page.getString(com.qualaro.robin.R.string.enter_validpincode_text)))
    }

    /** A PNG the customer picks, written to a file that a content Uri of the picker serves. */
    private fun pickedPng(): Uri {
        val file = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "picked.png")
        // An 8 × 8 bitmap compressed as PNG gives a small non-empty file.
        file.outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val uri = Uri.parse("content://picked.images/picked.png")
        // The provider lets the resolver know the authority and answer getType with image/png.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("picked.images", object : android.content.ContentProvider() {
            override fun onCreate() = true
            override fun getType(uri: Uri) = "image/png"
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
            override fun insert(uri: Uri, values: android.content.ContentValues?) = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
        })
        // The app's read of the Uri gets the PNG bytes written above.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri
    }

    @Test
    fun uploadOptionSendsThePickedImageAndTheCartLineCarriesItsUrl() {
        backend.setFeature("3101", "customProductOptionsEnabled", true)
        // Camera permission is granted first so the picker opens with no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        start()
        val page = open("1003", "Ceramic Mug")
        idle { find(page.window.decorView, "Upload image") != null }
        find(page.window.decorView, "Upload image")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(page).nextStartedActivityForResult
        // The picker was started for a result; receiveResult delivers the content Uri as if the
        // customer had chosen it.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(pickedPng()))
        // The file-linked label shows once the upload is done.
        idle { texts(page).contains(page.getString(com.qualaro.robin.R.string.label_file_linked)) }
        page.findViewById<View>(com.qualaro.robin.R.id.buy_button).performClick()
        idle { cartLines().isNotEmpty() }
        // The line's image attribute is an address on the back end; fetching it returns JSON
        // describing the stored upload, its type and size.
        val url = cartLines().single().customAttributes.getString("image")
        val stored = org.json.JSONObject(java.net.URL(url).readText())
        assertEquals("png", stored.getString("imageType"))
        assertTrue(stored.getInt("size") > 0)
    }
}
