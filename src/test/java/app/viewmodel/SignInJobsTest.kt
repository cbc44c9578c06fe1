package app.viewmodel

import app.account.ShopifyAuth
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import factory.LeafletViewModelFactory
import factory.LoginViewModelFactory
import factory.RegisterViewModelFactory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import request.LoginWithEmailRequest
import request.LoginWithPhoneRequest
import request.OtpVerifyRequest
import requests.RegisterRequestBody

/** OTP login, registration and price testing (the OTP, register and my-account screens) through their view models. */
class SignInJobsTest : BackendJobs() {
    private val login by lazy { LoginViewModelFactory(context).create(LoginViewModel::class.java) }
    private val register by lazy { RegisterViewModelFactory(context).create(RegisterViewModel::class.java) }

    @Test
    fun emailCodeSignsTheCustomerInWithMultipass() {
        var sent: Any? = null
        login.loginWithEmail(LoginWithEmailRequest("3101", "bo@example.com"), { sent = it }, { sent = it })
        assertEquals(201, (awaitValue { sent } as response.LoginResponse).status)
        var wrong: Throwable? = null
        login.verifyOtp(OtpVerifyRequest("3101", "bo@example.com", "x"), { }, { wrong = it })
        assertEquals(401, (awaitValue { wrong } as retrofit2.HttpException).code())
        var token: String? = null
        val code = backend.otp("3101", "bo@example.com")!!
        login.verifyOtp(OtpVerifyRequest("3101", "bo@example.com", code), { token = it.token }, { })
        var session: UserSession? = null
        ShopifyAuth.loginWithToken(awaitValue { token }, { session = it }, { })
        assertEquals("bo@example.com", awaitValue { session }.email)
    }

    @Test
    fun phoneCodeIsSent() {
        var validity: Int? = null
        login.loginWithPhone(LoginWithPhoneRequest("3101", "+14155550101"), { validity = it.validity }, { })
        assertEquals(300, awaitValue { validity })
        assertEquals(6, backend.otp("3101", "+14155550101")!!.length)
    }

    @Test
    fun platformRegistrationTakesAnEmailOnce() {
        val request = RegisterRequestBody("new@example.com", "pw-1", "3101", "New", "Person", "")
        var created: String? = null
        register.registerQualaroUser(request, { created = it.string() }, { })
        assertEquals("new@example.com", JSONObject(awaitValue { created }).getJSONObject("customer").getString("email"))
        var taken: Throwable? = null
        register.registerQualaroUser(request, { }, { taken = it })
        assertTrue(awaitValue { taken }.message!!.contains("409"))
    }

    @Test
    fun countryCodesComeBack() {
        val codes = answer { done -> register.fetchCountryCodes({ done(it.data) }, done) }
        assertTrue((codes as List<*>).isNotEmpty())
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
