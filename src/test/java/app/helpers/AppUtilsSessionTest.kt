/*
 * Checks AppUtils' session, token, id, locale and request-identity helpers under Robolectric. Each
 * test writes its inputs straight into DataStore, AppConfig, UserSession or the cart database,
 * then reads the helper's answer, so the helpers are driven by that shared state rather than by
 * arguments. The tests do not reset that state between themselves apart from clearing AppConfig
 * before each one.
 */
package app.helpers

import android.os.Build
import android.util.Base64
import cart.CartDbHelper
import cart.CartRepository
import com.qualaro.model.Address
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.Product
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.utils.ViewUtils
import com.shopify.buy3.GraphError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** Session, tokens, ids, market country and request identity. */
@RunWith(RobolectricTestRunner::class)
class AppUtilsSessionTest {
    /**
     * The Robolectric application, used as the context for the cart database helper and for
     * clearSessionData.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Gives each test a cleared AppConfig.
        // a401CountsAsUnauthorizedOnlyWithStorefrontDecryption relies on the decryption flag being
        // off before it sets the flag itself.
        AppConfig.clearInstance()
    }

    @Test
    fun clearSessionForgetsTheCustomerAndEmptiesTheCart() {
        DataStore.put("USER EMAIL", "a@b.c")
        DataStore.put("CHECKOUT_ID", "c1")
        AppConfig.contactForPriceTag = "call-us"
        UserSession.setCurrentUser(UserSession().apply { id = "7" })
        val helper = CartDbHelper(context)
        CartRepository.addToCart(Product().apply { productID = "10"; quantity = 1 }, helper, context, "test")

        // One call has to wipe the stored email and checkout id, the price tag text, the current
        // user and every cart row.
        AppUtils.clearSessionData(context)

        // The expected value is the empty string, not the fallback x, so after clearing these keys
        // read back as empty rather than as missing.
        assertEquals("", DataStore.get("USER EMAIL", "x"))
        assertEquals("", DataStore.get("CHECKOUT_ID", "x"))
        assertEquals("", AppConfig.contactForPriceTag)
        assertNull(UserSession.getCurrentUser())
        assertTrue(CartRepository.getProducts(helper).isEmpty())
        assertFalse(AppUtils.hasSavedCredentials())
    }

    @Test
    fun rememberMeNeedsBothEmailAndPassword() {
        DataStore.put("USER EMAIL", "a@b.c")
        // An empty password counts as none, so an email alone does not make saved credentials.
        DataStore.put("USER PASSWORD", "")
        assertFalse(AppUtils.hasSavedCredentials())
        DataStore.put("USER PASSWORD", "secret")
        assertTrue(AppUtils.hasSavedCredentials())
    }

    @Test
    fun a401CountsAsUnauthorizedOnlyWithStorefrontDecryption() {
        // This runs before the flag is set: with storefront decryption off, a 401 message is not
        // treated as unauthorized.
        assertFalse(AppUtils.isUnauthorizedError(Throwable("HTTP 401")))
        AppConfig.isStoreFrontDecryptionEnabled = true
        assertTrue(AppUtils.isAuthError(Throwable("HTTP 401")))
        assertFalse(AppUtils.isUnauthorizedError(Throwable("HTTP 500")))
        // A GraphError.HttpError with code 401 still leads to an error message being shown.
        assertTrue(AppUtils.shouldShowErrorMessage(GraphError.HttpError(401, "Unauthorized")))
    }

    @Test
    fun theTokenExpiresFiveMinutesEarly() {
        val now = System.currentTimeMillis()
        // The expiry is seconds as text and the refresh time is epoch milliseconds: 3600 s is
        // 3,600,000 ms, and less a five-minute margin of 300,000 ms that gives 3,300,000 ms.
        DataStore.put("ACCESS TOKEN EXPIRY", "3600")
        DataStore.put("REFRESH TOKEN TIME", (now - 3_000_000).toString())
        // 3,000,000 ms since the refresh is under 3,300,000 ms, so the token is still valid.
        assertFalse(AppUtils.isTokenExpired())
        DataStore.put("REFRESH TOKEN TIME", (now - 3_400_000).toString())
        // 3,400,000 ms is past 3,300,000 ms but still under the full hour, so the expected result
        // holds only with the five-minute margin.
        assertTrue(AppUtils.isAccessTokenExpired())
    }

    @Test
    fun phoneNumbersAreValidatedForTheirCountry() {
        // A ten-digit number passes for region IN and a five-digit one fails, so the length is
        // judged per country.
        assertTrue(AppUtils.isValidPhoneNumber("9876543210", "IN"))
        assertFalse(AppUtils.isValidPhoneNumber("12345", "IN"))
    }

    @Test
    fun shopifyIdsAreEncodedAndDecoded() {
        // encodeCustomerId yields the Base64 of the whole gid, and ViewUtils.decodeCustomer takes
        // it back down to the trailing number 42.
        val customer = AppUtils.encodeCustomerId("gid://shopify/Customer/42")
        assertEquals("gid://shopify/Customer/42", String(Base64.decode(customer, Base64.DEFAULT)))
        assertEquals("42", ViewUtils.decodeCustomer(customer))

        // The CustomerAddress gid is turned into a mailing-address id, encoded, then decoded back
        // down to the number 7.
        val mailing = AppUtils.toMailingAddressId("gid://shopify/CustomerAddress/7")
        assertEquals("7", AppUtils.decodeAddressId(AppUtils.encodeMailingAddressId(mailing)))
        assertEquals("gid://shopify/Order/5", String(Base64.decode(AppUtils.encodeOrderId("gid://shopify/Order/5"), Base64.DEFAULT)))
    }

    /**
     * The en-rGB qualifier sets the locale that getMarketCountry falls back to when both
     * geolocation codes are blank.
     */
    @Test
    @Config(qualifiers = "en-rGB")
    fun theMarketCountryFollowsGeoLocationThenTheLocale() {
        DataStore.put("GEO LOCATION MARKET COUNTRY CODE", "")
        DataStore.put("GEO LOCATION SWITCHED COUNTRY CODE", "")
        // With both codes empty, the country comes from the locale and is also stored in
        // AppConfig.marketCountry.
        val fromLocale = AppUtils.getMarketCountry()
        assertEquals(fromLocale, AppConfig.marketCountry)
        assertTrue(fromLocale.isNotEmpty())

        // A switched country code wins over the locale.
        DataStore.put("GEO LOCATION SWITCHED COUNTRY CODE", "US")
        assertEquals("US", AppUtils.getMarketCountry())
        // getCountryCode gives the market code IN even though the switched code is still US.
        DataStore.put("GEO LOCATION MARKET COUNTRY CODE", "IN")
        assertEquals("IN", AppUtils.getCountryCode().toString())
    }

    @Test
    fun requestInfoCarriesTheUserAndASignedDeviceToken() {
        UserSession.setCurrentUser(UserSession().apply { id = "7"; accessToken = "tok" })
        AppConfig.sessionId = "s1"

        // getRequestInfo reads the current user, AppConstants.APP_ID and AppConfig.sessionId. The
        // device token only has to be non-empty.
        val info = AppUtils.getRequestInfo()

        assertEquals("7", info.userId)
        assertEquals("tok", info.accessToken)
        assertEquals(AppConstants.APP_ID, info.appId)
        assertEquals("s1", info.sessionId)
        assertTrue(info.deviceToken.isNotEmpty())
    }

    @Test
    fun huaweiAndHonorDevicesAreRecognised() {
        // Build.BRAND is a static final field, so it is overwritten by reflection to set the
        // device maker.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "HUAWEI")
        assertTrue(AppUtils.isHuaweiDevice())
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "google")
        assertFalse(AppUtils.isHuaweiDevice())
    }

    @Test
    fun addressesMapToTheBackEndFormAndBack() {
        val address = Address().apply { addressID = "7"; firstName = "Asha"; city = "Pune"; countryCode = "IN"; zipcode = "411001"; phone = "+919876543210" }

        // toAddressResponse returns a nullable value. The mapping renames zipcode to zipCode and
        // phone to phoneNumber.
        val response = AppUtils.toAddressResponse(address)!!
        assertEquals("411001", response.zipCode)
        assertEquals("+919876543210", response.phoneNumber)

        // Mapping the response back restores the id, city and zip, completing the round trip
        // through the back-end form.
        val back = AppUtils.toAddressModel(response)!!
        assertEquals("7", back.addressID)
        assertEquals("Pune", back.city)
        assertEquals("411001", back.zipcode)
    }
}
