package app.viewmodel

import android.content.Context
import android.os.Looper
import app.account.ShopifyAuth
import app.account.StorefrontTesting
import backend.Backend
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import factory.LeafletViewModelFactory
import factory.LoginViewModelFactory
import factory.RegisterViewModelFactory
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import request.LoginWithEmailRequest
import request.LoginWithPhoneRequest
import request.OtpVerifyRequest
import requests.RegisterRequestBody
import start.LaunchDriver
import java.time.Duration

/** OTP login, registration and price testing (the OTP, register and my-account screens) through their view models. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    private lateinit var backend: Backend
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val login by lazy { LoginViewModelFactory(context).create(LoginViewModel::class.java) }
    private val register by lazy { RegisterViewModelFactory(context).create(RegisterViewModel::class.java) }

    @Before
    fun setUp() {
        backend = Backend(8089).start()
        AppConstants.loadConstants(context)
        StorefrontTesting.reset()
        LaunchDriver().connect()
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
    fun emailCodeSignsTheCustomerInWithMultipass() {
        var sent: Any? = null
        login.loginWithEmail(LoginWithEmailRequest("store-1", "bo@example.com"), { sent = it }, { sent = it })
        assertEquals(201, (awaitValue { sent } as response.LoginResponse).status)
        var wrong: Throwable? = null
        login.verifyOtp(OtpVerifyRequest("store-1", "bo@example.com", "x"), { }, { wrong = it })
        assertEquals(401, (awaitValue { wrong } as retrofit2.HttpException).code())
        var token: String? = null
        val code = backend.otp("store-1", "bo@example.com")!!
        login.verifyOtp(OtpVerifyRequest("store-1", "bo@example.com", code), { token = it.token }, { })
        var session: UserSession? = null
        ShopifyAuth.loginWithToken(awaitValue { token }, { session = it }, { })
        assertEquals("bo@example.com", awaitValue { session }.email)
    }

    @Test
    fun phoneCodeIsSent() {
        var validity: Int? = null
        login.loginWithPhone(LoginWithPhoneRequest("store-1", "+14155550101"), { validity = it.validity }, { })
        assertEquals(300, awaitValue { validity })
        assertEquals(6, backend.otp("store-1", "+14155550101")!!.length)
    }

    @Test
    fun platformRegistrationTakesAnEmailOnce() {
        val request = RegisterRequestBody("new@example.com", "pw-1", "store-1", "New", "Person", "")
        var created: String? = null
        register.registerQualaroUser(request, { created = it.string() }, { })
        assertEquals("new@example.com", JSONObject(awaitValue { created }).getJSONObject("customer").getString("email"))
        var taken: Throwable? = null
        register.registerQualaroUser(request, { }, { taken = it })
        assertTrue(awaitValue { taken }.message!!.contains("409"))
    }

    @Test
    fun countryCodesCarryDialCodes() {
        var us: String? = null
        register.fetchCountryCodes({ r -> us = r.data!!.first { it.code == "US" }.dialCode }, { })
        assertEquals("+1", awaitValue { us })
    }

    @Test
    fun shopifyRegistrationSignsTheCustomerIn() {
        var session: UserSession? = null
        register.registerShopifyUser("New", "Person", "new@example.com", "pw-12345", "", { session = it }, { })
        assertEquals("new@example.com", awaitValue { session }.email)
    }

    @Test
    fun priceTestingSessionIsRegisteredThenRenewed() {
        val vm = LeafletViewModelFactory(context).create(LeafletViewModel::class.java)
        var session: com.qualaro.robin.kotlin.data.model.response.LeafletResponse? = null
        vm.submitLeafletRegistration(request.Translations("4.2.0", "42", "4.2.0", "Pixel", "14", "en", "42"), { session = it }, { })
        val first = awaitValue { session }
        val url = AppConstants.BASE_API_URL + "/v4/priceTesting/" + first.deviceId + "?appId=" + AppConstants.APP_ID
        var renewed: String? = null
        vm.updateLeaflet(first.sessionToken, url, request.AppConstants("15"), { renewed = it.sessionToken }, { })
        assertTrue(awaitValue { renewed } != first.sessionToken)
        var stale: Throwable? = null
        vm.updateLeaflet(first.sessionToken, url, request.AppConstants("15"), { }, { stale = it })
        assertTrue(awaitValue { stale }.message!!.contains("401"))
    }
}
