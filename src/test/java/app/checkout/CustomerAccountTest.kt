/*
 * Checks CustomerAccount's profile jobs and the session's profile fields after login, with
 * storefront state reset before each test. storedCustomer logs in again with an access token, so a
 * test can compare the in-memory session with what the store now holds.
 */
package app.checkout

import app.account.StorefrontTesting
import app.account.StorefrontTesting.await
import app.account.StorefrontTesting.login
import app.account.ShopifyAuth
import app.product.ApiCallback
import com.qualaro.model.UserSession
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile jobs of CustomerAccount against the storefront stand-in. */
@RunWith(RobolectricTestRunner::class)
class CustomerAccountTest {
    @Before
    fun setUp() = StorefrontTesting.reset()

    private fun storedCustomer(token: String): UserSession =
        await<Any> { done -> ShopifyAuth.loginWithAccessToken(token, { done(it) }, { done(it) }) } as UserSession

    @Test
    fun loginGivesAProfileWithoutPhoneTheFirstAddressPhone() {
        // Bo has no phone; his address has 4165550102 in Canada.
        val session = login("bo@example.com", "bo-password")
        // The address number gains the +1 country prefix, and the same value comes back when the
        // customer is reloaded by token.
        assertEquals("+14165550102", session.phoneNumber)
        assertEquals("+14165550102", storedCustomer(session.accessToken).phoneNumber)
    }

    @Test
    fun nameUpdateChangesTheAccountAndTheSession() {
        val session = login("ann@example.com", "ann-password")
        val answer = await<Any?> { done ->
            CustomerAccount.updateName("Anne", "Lane", object : ApiCallback<Boolean> {
                override fun onSuccess(response: Boolean?) = done(response)
                override fun onError(error: String?) = done(error)
            })
        }
        // updateName answers true on success, and the new name must show both in the current
        // session and in the stored account.
        assertEquals(true, answer)
        assertEquals("Anne Lane", UserSession.getCurrentUser().name)
        assertEquals("Anne Lane", storedCustomer(session.accessToken).name)
    }
}
