/*
 * Drives ShopifyAuth through email login, stored-token login, token renewal, multipass login and
 * failure paths, and resets the storefront and the session before each test. Each call goes
 * through await, which returns whichever callback answers first, so a test tells success from
 * failure by casting the result. Token expiry is tested by moving StorefrontStore's clock forward
 * in whole days.
 */
package app.account

import app.account.StorefrontTesting.await
import app.account.StorefrontTesting.login
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront
import com.shopify.buy3.internal.StorefrontStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account jobs through ShopifyAuth, as the screens and the launch call it, against the storefront stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShopifyAuthTest {
    /**
     * A day is 86,400,000 ms. It is a Long because 31 days is 2,678,400,000 ms, which would
     * overflow an Int.
     */
    private val day = 24L * 60 * 60 * 1000

    @Before
    fun setUp() = StorefrontTesting.reset()

    /**
     * The result is Any because both callbacks feed the same done, and callers cast it to
     * UserSession or test it for failure.
     */
    private fun tokenLogin(token: String): Any =
        await { done -> ShopifyAuth.loginWithAccessToken(token, onSuccess = { done(it) }, onFailure = { done(it) }) }

    @Test
    fun emailLoginGivesTheCustomersSessionAndKeepsItsToken() {
        val session = login("ann@example.com", "ann-password")
        assertEquals("ann@example.com", session.email)
        assertEquals("Ann Lee", session.name)
        assertEquals("AL", session.initial)
        assertEquals("San Francisco", session.defaultAddress.city)
        assertTrue(session.accessToken.isNotEmpty())
        // The token must also be stored in DataStore under this key, not only in the session.
        assertEquals(session.accessToken, DataStore.get("USER ACCESS TOKEN", ""))
        assertSame(session, UserSession.getCurrentUser())
    }

    @Test
    fun storedTokenLoginLoadsTheCustomerAgain() {
        val token = login("ann@example.com", "ann-password").accessToken
        // Clearing the current user forces the token login to load the customer from the store
        // instead of reusing the session.
        UserSession.setCurrentUser(null)
        val session = tokenLogin(token) as UserSession
        assertEquals("ann@example.com", session.email)
        assertEquals(token, session.accessToken)
        // A token login records a positive retry timestamp.
        assertTrue(DataStore.get("LAST RETRY TOKEN TIME", 0L) as Long > 0)
    }

    @Test
    fun renewalKeepsTheTokenValidPastItsFirstExpiry() {
        val token = login("ann@example.com", "ann-password").accessToken
        // The clock moves 20 days, the token is renewed, then it moves 20 more. That makes 40 days
        // in all, past the 31 days after which the unrenewed token fails at the end of the last
        // test, so the final login works only because of the renewal.
        StorefrontStore.advanceClock(20 * day)
        val payload = await<Any> { done ->
            ShopifyAuth.renewAccessToken(token, onSuccess = { done(it) }, onFailure = { done(it) })
        } as Storefront.CustomerAccessTokenRenewPayload
        assertEquals(token, payload.customerAccessToken.accessToken)
        StorefrontStore.advanceClock(20 * day)
        assertEquals("ann@example.com", (tokenLogin(token) as UserSession).email)
    }

    @Test
    fun multipassLoginSignsInTheCustomerOfTheToken() {
        val session = await<Any> { done ->
            ShopifyAuth.loginWithToken(StorefrontTesting.multipassToken("cy@example.com"), { done(it) }, { done(it) })
        } as UserSession
        assertEquals("cy@example.com", session.email)
        assertTrue(session.accessToken.isNotEmpty())
    }

    @Test
    fun failuresReachTheCallerAsTheStoresMessage() {
        val wrongPassword = await<Any> { done -> ShopifyAuth.loginWithEmail("ann@example.com", "nope", { done(it) }, { done(it) }) }
        assertEquals("Unidentified customer", (wrongPassword as Throwable).message)

        val taken = await<Any> { done ->
            ShopifyAuth.register("Ann", "Lee", "ann@example.com", "another-password", "", { done(it) }, { done(it) })
        }
        assertEquals("Email has already been taken", (taken as Throwable).message)

        val unknown = await<Any> { done -> ShopifyAuth.resetPassword("nobody@example.com", { done(it) }, { done(it) }) }
        // A reset failure reaches the caller as a plain String, not as a Throwable.
        assertEquals("Could not find customer", unknown)

        val token = login("ann@example.com", "ann-password").accessToken
        // After 31 days without renewal, a token login no longer yields a session.
        StorefrontStore.advanceClock(31 * day)
        val expired = tokenLogin(token)
        assertFalse(expired is UserSession)
    }
}
