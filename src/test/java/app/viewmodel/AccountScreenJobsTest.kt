package app.viewmodel

import app.request.LoginWithSocialRequest
import com.qualaro.model.UserSession
import factory.AccountViewModelFactory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The account screens' jobs (my account, OTP login, reset password) through their view models. */
class AccountScreenJobsTest : BackendJobs() {
    private val account by lazy { AccountViewModelFactory(context).create(AccountViewModel::class.java) }

    @Before
    fun signIn() {
        UserSession.setCurrentUser(UserSession().apply { id = "u-1"; email = "ann@example.com" })
    }

    @Test
    fun refreshingTheSessionExtendsIt() {
        account.refreshSession()
        // The back end records an expiry for 3101 and this email, and that expiry must lie in the
        // future.
        assertTrue(awaitValue { backend.sessionExpiry("3101", "ann@example.com") } > System.currentTimeMillis())
    }

    @Test
    fun loggingOutEndsTheSession() {
        account.refreshSession()
        awaitValue { backend.sessionExpiry("3101", "ann@example.com") }
        account.logoutUser()
        // The lambda returns true only once the expiry is gone. While the expiry remains, it gives
        // null and polling continues until awaitValue gives up after 10 s.
        awaitValue { if (backend.sessionExpiry("3101", "ann@example.com") == null) true else null }
    }

    @Test
    fun countryListComesBack() {
        val body = answer { done -> account.fetchCountries({ done(it.string()) }, done) }
        assertTrue(JSONObject(body as String).getJSONArray("data").length() > 0)
    }

    @Test
    fun socialLoginCreatesThePlatformUserOnce() {
        var first: String? = null
        // The first login with a new google id creates the user. The same request sent again
        // reports created as false.
        account.loginWithSocial(LoginWithSocialRequest("google", "g-7", "new@example.com"), { first = it!!.string() }, { })
        assertTrue(JSONObject(awaitValue { first }).getBoolean("created"))
        var second: String? = null
        account.loginWithSocial(LoginWithSocialRequest("google", "g-7", "new@example.com"), { second = it!!.string() }, { })
        assertEquals(false, JSONObject(awaitValue { second }).getBoolean("created"))
    }
}
