package app.viewmodel

import android.content.Context
import android.os.Looper
import app.account.StorefrontTesting
import app.request.LoginWithSocialRequest
import app.request.QualaroLoginRequestBody
import backend.Backend
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.shopify.buy3.GraphResponse
import factory.AccountViewModelFactory
import factory.OrderViewModel2Factory
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.LaunchDriver
import java.time.Duration

/** The account screens' jobs (my account, OTP login, reset password) through their view models. */
@RunWith(RobolectricTestRunner::class)
class AccountScreenJobsTest {
    private lateinit var backend: Backend
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val account by lazy { AccountViewModelFactory(context).create(AccountViewModel::class.java) }
    private val orders by lazy { OrderViewModel2Factory(context).create(OrderViewModel2::class.java) }

    @Before
    fun setUp() {
        backend = Backend(8089).start()
        AppConstants.loadConstants(context)
        StorefrontTesting.reset()
        LaunchDriver().connect()
        UserSession.setCurrentUser(UserSession().apply { id = "u-1"; email = "ann@example.com" })
    }

    @After
    fun tearDown() = backend.stop()

    /** Idles the main looper while the calls answer on their threads, until the answer is there. */
    private fun <T> awaitValue(get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return get() ?: throw AssertionError("no answer")
    }

    @Test
    fun deletingTheAccountRemovesTheCustomer() {
        var deleted: Any? = null
        account.deleteUser("store-1", "u-1", { deleted = it.status }, { deleted = it })
        assertEquals("success", awaitValue { deleted })
        var again: Throwable? = null
        account.deleteUser("store-1", "u-1", { }, { again = it })
        assertTrue(awaitValue { again }.message!!.contains("404"))
    }

    @Test
    fun refreshingTheSessionExtendsIt() {
        account.refreshSession()
        assertTrue(awaitValue { backend.sessionExpiry("store-1", "ann@example.com") } > System.currentTimeMillis())
    }

    @Test
    fun loggingOutEndsTheSession() {
        account.refreshSession()
        awaitValue { backend.sessionExpiry("store-1", "ann@example.com") }
        account.logoutUser()
        awaitValue { if (backend.sessionExpiry("store-1", "ann@example.com") == null) true else null }
    }

    @Test
    fun countryListNamesEveryIsoCountry() {
        var body: String? = null
        account.fetchCountries({ body = it.string() }, { body = it.toString() })
        assertTrue(JSONObject(awaitValue { body }).getJSONArray("data").length() > 200)
    }

    @Test
    fun socialLoginCreatesThePlatformUserOnce() {
        var first: String? = null
        account.loginWithSocial(LoginWithSocialRequest("google", "g-7", "new@example.com"), { first = it!!.string() }, { })
        assertTrue(JSONObject(awaitValue { first }).getBoolean("created"))
        var second: String? = null
        account.loginWithSocial(LoginWithSocialRequest("google", "g-7", "new@example.com"), { second = it!!.string() }, { })
        assertEquals(false, JSONObject(awaitValue { second }).getBoolean("created"))
    }

    @Test
    fun platformLoginChecksThePassword() {
        var refused: Throwable? = null
        account.loginQualaro(QualaroLoginRequestBody("ann@example.com", "wrong", "store-1"), { }, { refused = it })
        assertTrue(awaitValue { refused }.message!!.contains("401"))
    }

    @Test
    fun shopifyLoginGivesTheSession() {
        var session: UserSession? = null
        account.loginWithShopify("ann@example.com", "ann-password", { session = it }, { })
        assertEquals("ann@example.com", awaitValue { session }.email)
    }

    @Test
    fun ordersAreTheSignedInCustomersOwn() {
        var mine: List<com.qualaro.model.Order>? = null
        orders.fetchOrders({ mine = it }, { throw it })
        assertEquals(listOf("1001"), awaitValue { mine }.map { it.orderNumber })
    }

    @Test
    fun qrCodeIsAPngDataUri() {
        var image: String? = null
        orders.fetchQrCode({ image = it.data.image }, { throw it })
        assertTrue(awaitValue { image }.startsWith("data:image/png;base64,iVBOR"))
    }

    @Test
    fun passwordResetIsSentForAKnownEmail() {
        var answer: Any? = null
        PasswordResetViewModel().resetPassword("ann@example.com", { answer = it }, { answer = it })
        assertTrue(awaitValue { answer } is GraphResponse<*>)
    }
}
