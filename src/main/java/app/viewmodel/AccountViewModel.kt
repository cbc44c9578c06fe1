/*
 * Wraps account server calls behind a connectivity check and turns each result into a callback,
 * keeping no state between calls. Methods either fold the repository's result or forward
 * ShopifyAuth.instance's callbacks, handing the outcome to a success handler or to onErrorReturn.
 * When offline, methods that have an error callback make no request and pass it a Throwable whose
 * message is "NO INTERNET CONNECTION", while logoutUser and refreshSession simply return.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.account.ShopifyAuth
import app.repository.AccountRepository
import app.request.LoginWithSocialRequest
import app.request.QualaroLoginRequestBody
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.UserDeleteResponse
import okhttp3.ResponseBody

class AccountViewModel(private val repository: AccountRepository) : ViewModel() {

    fun deleteUser(
        appId: String,
        customerId: String,
        userDeleteSuccess: ((UserDeleteResponse) -> Unit),
        onErrorReturn: ((Throwable) -> Unit)
    ) {

        if (MyApplicationKt.isNetworkAvailable()) {
            // The result is folded as soon as deleteUser returns: failures go to onErrorReturn and
            // the UserDeleteResponse goes to userDeleteSuccess. Nothing here catches exceptions,
            // so one thrown by the repository or by a callback reaches the caller.
            repository.deleteUser(appId, customerId)
                .fold({ onErrorReturn(it) },
                    { userDeleteSuccess(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun fetchCountries(
        getCountryList: ((ResponseBody) -> Unit),
        onErrorReturn: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.getCountryList()
                .fold({ onErrorReturn(it) },
                    { getCountryList(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun logoutUser() {

        // When offline, logout is skipped with no signal, so callers cannot tell whether the
        // server was contacted.
        if (MyApplicationKt.isNetworkAvailable()) {
            // the outcome of the call is ignored
            repository.logoutUser()
                .fold({ },
                    { })
        }
    }

    fun loginWithShopify(
        email: String,
        password: String,
        onLoginWithShopifySuccess: ((UserSession) -> Unit),
        onErrorReturn: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // Login uses the shared ShopifyAuth.instance instead of the injected repository, and
            // the lambdas only forward the UserSession or the error.
            ShopifyAuth.instance.loginWithShopify(email,
                password,
                { onLoginWithShopifySuccess(it) },
                { onErrorReturn(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun loginWithSocial(
        loginWithSocial: LoginWithSocialRequest,
        onLoginWithSocialSuccess: ((ResponseBody?) -> Unit),
        onErrorReturn: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            repository.loginWithSocial(loginWithSocial)
                .fold({ onErrorReturn(it) },
                    { onLoginWithSocialSuccess(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun refreshSession() {
        // As with logoutUser, being offline ends the call silently.
        if (MyApplicationKt.isNetworkAvailable()) {
            // the outcome of the call is ignored
            repository.refreshSession()
                .fold({ },
                    { })
        }
    }

    fun loginQualaro(
        qualaroLoginRequestBody: QualaroLoginRequestBody,
        onQualaroLoginSuccess: ((ResponseBody?) -> Unit),
        onErrorReturn: ((Throwable) -> Unit)
    ) {
        if (MyApplicationKt.isNetworkAvailable()) {
            // onQualaroLoginSuccess is typed to accept a null body, so it must be able to handle
            // one.
            repository.qualaroLogin(qualaroLoginRequestBody)
                .fold({ onErrorReturn(it) },
                    { onQualaroLoginSuccess(it) })
        } else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
