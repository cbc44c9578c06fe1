package app.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import backend.Backend
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import factory.AuthTokenViewModelFactory
import factory.CustomerAccountViewModelFactory
import factory.SplashViewModelFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import request.LoginRequest
import java.time.Duration

/** The launch's back-end jobs that the default store leaves off the splash path, through their view models. */
@RunWith(RobolectricTestRunner::class)
class LaunchBackendJobsTest {
    private lateinit var backend: Backend
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = Backend(8089).start()
        AppConstants.loadConstants(context)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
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
    fun marketCountryComesFromTheCallersIp() {
        backend.setGeo("127.0.0.1", "DE")
        var answer: Any? = null
        SplashViewModelFactory(context).create(SplashViewModel::class.java)
            .fetchMarketCountry({ answer = it }, { answer = it })
        assertEquals("DE", awaitValue { answer })
        assertEquals("DE", AppConfig.marketCountry)
    }

    @Test
    fun storeSwitcherResolvesADomainToItsAppId() {
        val vm = SplashViewModelFactory(context).create(SplashViewModel::class.java)
        var known: Any? = null
        var unknown: Throwable? = null
        vm.resolveStoreByDomain("de.store.example", { known = it.appId }, { known = it })
        vm.resolveStoreByDomain("other.example", { }, { unknown = it })
        assertEquals("store-2", awaitValue { known })
        assertTrue(awaitValue { unknown }.message!!.contains("404"))
    }

    @Test
    fun platformLoginChecksThePassword() {
        val vm = SplashViewModelFactory(context).create(SplashViewModel::class.java)
        var customer: String? = null
        var refused: Throwable? = null
        vm.login(LoginRequest("ann@example.com", "ann-password", "store-1"), { customer = it.string() }, { })
        vm.login(LoginRequest("ann@example.com", "wrong", "store-1"), { }, { refused = it })
        assertTrue(awaitValue { customer }.contains("\"email\":\"ann@example.com\""))
        assertTrue(awaitValue { refused }.message!!.contains("401"))
    }

    @Test
    fun encryptedStorefrontTokenIsFetchedAndDecrypted() {
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = ""
        var refreshed: Boolean? = null
        AuthTokenViewModelFactory(context).create(AuthTokenViewModel::class.java)
            .fetchStorefrontToken { refreshed = true }
        assertEquals(true, awaitValue { refreshed })
        assertEquals(backend.storefrontToken(), AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN)
        assertTrue(DataStore.get("TOKEN_TEXT", "") != backend.storefrontToken())
    }

    @Test
    fun customerAccountTokenIsRefreshedAndLoadsTheCustomer() {
        DataStore.put("REFRESH TOKEN", "rt-ann-1")
        val vm = CustomerAccountViewModelFactory(context).create(CustomerAccountViewModel::class.java)
        var token: String? = null
        vm.refreshAccessToken({ token = it }, { })
        val accessToken = awaitValue { token }
        assertEquals(accessToken, DataStore.get("NEW CUSTOMER ACCESS TOKEN", ""))
        var loaded: Boolean? = null
        var rejected: String? = null
        vm.fetchCustomer(accessToken, { loaded = true }, { _, _ -> })
        vm.fetchCustomer("expired", { }, { message, _ -> rejected = message })
        assertEquals(true, awaitValue { loaded })
        assertEquals("ann@example.com", UserSession.getCurrentUser().email)
        assertTrue(awaitValue { rejected }.contains("401"))
    }
}
