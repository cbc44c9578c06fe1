package app.viewmodel

import androidx.lifecycle.ViewModel
import app.helpers.AppLogger
import com.qualaro.model.AppConstants.EMPTY_STRING
import com.qualaro.model.Address
import com.qualaro.model.Order
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.manager.DataStore
import logging.LogLevel
import metrics.TrackerType
import org.json.JSONObject
import repository.CustomerAccountRepository
import retrofit2.HttpException

/**
 * The customer signed in with a new customer account: keeps its tokens fresh, loads the customer
 * into the session and hands its details to the store's back end.
 */
class CustomerAccountViewModel(private val repository: CustomerAccountRepository) : ViewModel() {

    /**
     * Trades the stored refresh token for a new access token, stores the new tokens (the access
     * token's lifetime from now, see AppUtils.isTokenExpired) and passes the access token on.
     */
    fun refreshAccessToken(onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val refreshToken = DataStore.get("REFRESH TOKEN", EMPTY_STRING).toString()
        when {
            refreshToken.isEmpty() -> onError("No refresh token")
            !MyApplicationKt.isNetworkAvailable() -> onError("NO INTERNET CONNECTION")
            else -> repository.refreshAccessToken(refreshToken).subscribe({ onError(describe(it)) }) { tokens ->
                DataStore.put("NEW CUSTOMER ACCESS TOKEN", tokens.accessToken)
                DataStore.put("ACCESS TOKEN EXPIRY", tokens.expiresIn.toString())
                DataStore.put("REFRESH TOKEN TIME", System.currentTimeMillis())
                DataStore.put("REFRESH TOKEN", tokens.refreshToken)
                tokens.idToken?.let { DataStore.put("ID TOKEN", it) }
                onSuccess(tokens.accessToken)
            }
        }
    }

    /** Loads the token's customer into the session; errors come with the HTTP status in the message. */
    fun fetchCustomer(accessToken: String, onSuccess: () -> Unit, onError: (String, JSONObject) -> Unit) {
        if (!MyApplicationKt.isNetworkAvailable()) {
            onError("NO INTERNET CONNECTION", JSONObject())
            return
        }
        repository.fetchCustomer(accessToken).subscribe({ onError(describe(it), details(it)) }) { customer ->
            val user = UserSession()
            user.id = customer.optString("id")
            user.email = customer.optJSONObject("emailAddress")?.optString("emailAddress").orEmpty()
            UserSession.setCurrentUser(user)
            onSuccess()
        }
    }

    /**
     * Reads the customer with the token and hands its details to the store's back end. A failure is
     * logged under the caller's category before onError gets it.
     */
    fun syncCustomerData(accessToken: String, category: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val failed: (Throwable) -> Unit = { e ->
            AppLogger.logEvent(category, "syncCustomerData", details(e), LogLevel.ERROR, TrackerType.ERROR_TRACKER)
            onError(describe(e))
        }
        repository.fetchCustomer(accessToken).subscribe(failed) { customer ->
            val fields = mapOf(
                "id" to customer.optString("id"),
                "email" to customer.optJSONObject("emailAddress")?.optString("emailAddress").orEmpty(),
                "firstName" to customer.optString("firstName"),
                "lastName" to customer.optString("lastName"),
                "phone" to customer.optJSONObject("phoneNumber")?.optString("phoneNumber").orEmpty()
            )
            repository.syncCustomer(fields).subscribe(failed) { onSuccess() }
        }
    }

    // The account screen's calls.
    fun fetchAccessToken(onSuccess: (String) -> Unit, onError: (String) -> Unit) = refreshAccessToken(onSuccess, onError)

    /** The token owner's orders, newest first. */
    fun fetchCustomerOrders(accessToken: String, onSuccess: (List<Order>) -> Unit, onError: (String) -> Unit) {
        if (!MyApplicationKt.isNetworkAvailable()) return onError("NO INTERNET CONNECTION")
        repository.fetchOrders(accessToken).subscribe({ onError(describe(it)) }, onSuccess)
    }

    /** Saves the address form's address for the customer (new, or the one its addressID names). */
    fun saveCustomerAddress(accessToken: String, address: Address, onSuccess: (Address) -> Unit, onError: (String) -> Unit) {
        if (!MyApplicationKt.isNetworkAvailable()) return onError("NO INTERNET CONNECTION")
        repository.saveAddress(accessToken, address).subscribe({ onError(describe(it)) }, onSuccess)
    }

    /** Ends the customer's sign-in on the customer-account API. */
    fun logoutCustomer(idToken: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        if (!MyApplicationKt.isNetworkAvailable()) return onError("NO INTERNET CONNECTION")
        repository.logout(idToken).subscribe({ onError(describe(it)) }) { onSuccess() }
    }

    private fun describe(e: Throwable): String =
        if (e is HttpException) "HTTP ${e.code()} ${e.response()?.errorBody()?.string().orEmpty()}" else e.toString()

    private fun details(e: Throwable): JSONObject = JSONObject()
        .put("error", e.javaClass.simpleName)
        .put("statusCode", (e as? HttpException)?.code() ?: 0)
}
