/*
 * Runs the launch-time view-model calls against the back end: market country from the caller's IP,
 * store lookup by domain, platform login, the encrypted storefront token and the customer-account
 * token refresh. Each test waits on its callbacks with awaitValue. Error callbacks often write
 * into the same variable as success, so a failure shows up as a wrong value rather than a hang.
 */
package app.viewmodel

import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import factory.AuthTokenViewModelFactory
import factory.CustomerAccountViewModelFactory
import factory.SplashViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import request.LoginRequest

/** The launch's back-end jobs that the default store leaves off the splash path, through their view models. */
class LaunchBackendJobsTest : BackendJobs() {

    @Test
    fun marketCountryComesFromTheCallersIp() {
        // Maps the loopback address, where the test's requests come from, to DE.
        backend.setGeo("127.0.0.1", "DE")
        var answer: Any? = null
        SplashViewModelFactory(context).create(SplashViewModel::class.java)
            .fetchMarketCountry({ answer = it }, { answer = it })
        assertEquals("DE", awaitValue { answer })
        // Fetching the country also stores it in AppConfig.marketCountry.
        assertEquals("DE", AppConfig.marketCountry)
    }

    @Test
    fun storeSwitcherResolvesADomainToItsAppId() {
        val vm = SplashViewModelFactory(context).create(SplashViewModel::class.java)
        var known: Any? = null
        var unknown: Throwable? = null
        // Success puts the app id into known, and failure puts the Throwable there instead, which
        // would not equal 3102.
        vm.resolveStoreByDomain("de.store.example", { known = it.appId }, { known = it })
        vm.resolveStoreByDomain("other.example", { }, { unknown = it })
        assertEquals("3102", awaitValue { known })
        // An unknown domain fails with a message containing 404.
        assertTrue(awaitValue { unknown }.message!!.contains("404"))
    }

    @Test
    fun platformLoginChecksThePassword() {
        val vm = SplashViewModelFactory(context).create(SplashViewModel::class.java)
        var customer: String? = null
        var refused: Throwable? = null
        vm.login(LoginRequest("ann@example.com", "ann-password", "3101"), { customer = it.string() }, { })
        // A wrong password is refused with a 401 message.
        vm.login(LoginRequest("ann@example.com", "wrong", "3101"), { }, { refused = it })
        assertTrue(awaitValue { customer }.contains("\"email\":\"ann@example.com\""))
        assertTrue(awaitValue { refused }.message!!.contains("401"))
    }

    @Test
    fun encryptedStorefrontTokenIsFetchedAndDecrypted() {
        // The token is blanked first, so the check below can pass only if the fetched token was
        // written here.
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = ""
        var refreshed: Boolean? = null
        AuthTokenViewModelFactory(context).create(AuthTokenViewModel::class.java)
            .fetchStorefrontToken { refreshed = true }
        assertEquals(true, awaitValue { refreshed })
        assertEquals(backend.storefrontToken(), AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN)
        // The value kept under TOKEN_TEXT differs from the plain token the back end issues.
        assertTrue(DataStore.get("TOKEN_TEXT", "") != backend.storefrontToken())
    }

    @Test
    fun customerAccountTokenIsRefreshedAndLoadsTheCustomer() {
        // The refresh call starts from this stored refresh token.
        DataStore.put("REFRESH TOKEN", "rt-ann-1")
        val vm = CustomerAccountViewModelFactory(context).create(CustomerAccountViewModel::class.java)
        var token: String? = null
        vm.refreshAccessToken({ token = it }, { })
        val accessToken = awaitValue { token }
        // The new access token is also saved under NEW CUSTOMER ACCESS TOKEN.
        assertEquals(accessToken, DataStore.get("NEW CUSTOMER ACCESS TOKEN", ""))
        var loaded: Boolean? = null
        var rejected: String? = null
        vm.fetchCustomer(accessToken, { loaded = true }, { _, _ -> })
        // An unknown token is rejected with a 401 message rather than loading a customer.
        vm.fetchCustomer("expired", { }, { message, _ -> rejected = message })
        assertEquals(true, awaitValue { loaded })
        // A successful fetch sets UserSession's current user.
        assertEquals("ann@example.com", UserSession.getCurrentUser().email)
        assertTrue(awaitValue { rejected }.contains("401"))
    }
}
