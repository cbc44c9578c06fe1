/*
 * Checks two sign-in jobs through factory-built view models: the phone code request and the
 * register screen's country-code list.
 */
package app.viewmodel

import factory.LoginViewModelFactory
import factory.RegisterViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import request.LoginWithPhoneRequest

/** The phone code and the register screen's country codes through their view models (the rest: SignInScreensTest, MyAccountScreenTest). */
class SignInJobsTest : BackendJobs() {
    private val login by lazy { LoginViewModelFactory(context).create(LoginViewModel::class.java) }
    private val register by lazy { RegisterViewModelFactory(context).create(RegisterViewModel::class.java) }

    @Test
    fun phoneCodeIsSent() {
        // loginWithPhone is not run through answer; its success callback sets validity, and
        // awaitValue polls until that is non-null.
        var validity: Int? = null
        login.loginWithPhone(LoginWithPhoneRequest("3101", "+14155550101"), { validity = it.validity }, { })
        assertEquals(300, awaitValue { validity })
        // The back end keeps the code it issued for that store and phone; it is expected to be 6
        // characters.
        assertEquals(6, backend.otp("3101", "+14155550101")!!.length)
    }

    @Test
    fun countryCodesComeBack() {
        // The success callback is wrapped so done receives the list inside the response rather
        // than the response.
        val codes = answer { done -> register.fetchCountryCodes({ done(it.data) }, done) }
        assertTrue((codes as List<*>).isNotEmpty())
    }
}
