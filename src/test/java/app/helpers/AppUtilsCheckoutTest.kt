/*
 * Runs AppUtils' one-click checkout and wishlist sync against a local Backend on port 8089. The
 * backend is started before each test and stopped after it, and LaunchDriver().connect() runs
 * first. Both calls finish asynchronously, so results are polled with awaitValue until they
 * appear.
 */
package app.helpers

import android.content.Intent
import app.viewmodel.awaitValue
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import app.repository.WishlistRepository
import app.viewmodel.WishlistViewModel
import backend.Backend
import cart.CartDbHelper
import cart.CartRepository
import com.qualaro.model.ProductVariant
import network.ApiServices
import network.BackendApi
import org.robolectric.RuntimeEnvironment
import start.LaunchDriver
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The back-end calls of AppUtils, against the back-end stand-in: one-click checkout from the
 * product page, and the wishlist sync after a login.
 */
@RunWith(RobolectricTestRunner::class)
class AppUtilsCheckoutTest {
    private val backend = Backend(8089)

    @Before
    fun setUp() {
        // Config is cleared first so flags set by other tests, such as the auto-coupon flag, do
        // not carry over.
        AppConfig.clearInstance()
        backend.start()
        LaunchDriver().connect()
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    @Test
    fun oneClickCheckoutSendsTheProductAndOpensTheCheckout() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val product = Product().apply { productID = "10"; optionString = "222"; quantity = 2 }
        AppConfig.autoApplyCouponEnabled = true
        // The auto-coupon flag together with coupon_code in the addon config makes the URL end in
        // discount=WELCOME, after variant=222 from optionString and qty=2 from quantity.
        AppConfig.addonConfigJson = JSONObject().put("auto_coupon", JSONObject().put("coupon_code", "WELCOME"))

        AppUtils.instance.sendOneClickCheckout(activity, product, true)

        // awaitValue polls until the activity shadow reports a started intent.
        val opened = awaitValue { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!, opened.dataString!!.endsWith("?variant=222&qty=2&discount=WELCOME"))
    }

    @Test
    fun wishlistSyncSendsTheSavedProductsToTheCustomersWishlist() {
        val context = RuntimeEnvironment.getApplication()
        val product = Product().apply { productID = "1001"; quantity = 1 }
        product.variants = arrayListOf(ProductVariant().apply { variantId = "2001" })
        // The saved product pairs product 1001 with variant 2001, and the sync must store that
        // pair in the customer's wishlist.
        CartRepository.addToCart(product, CartDbHelper(context), context, "test")

        AppUtils.sendWishlistRequest(context, "ann@example.com",
            WishlistViewModel(WishlistRepository(ApiServices.create(BackendApi::class.java))))

        // ifEmpty { null } keeps awaitValue polling until the backend holds at least one entry.
        assertEquals(mapOf("1001" to "2001"), awaitValue { backend.wishlist(AppConstants.APP_ID, "ann@example.com").ifEmpty { null } })
    }

}
