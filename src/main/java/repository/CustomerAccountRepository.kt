package repository

import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import helpers.ApiCall
import network.BackendApi
import network.CustomerAccountApi
import network.CustomerTokenResponse
import okhttp3.ResponseBody
import org.json.JSONObject

/** The customer-account API's calls (new customer accounts), and the back end's copy of the customer. */
class CustomerAccountRepository(private val accounts: CustomerAccountApi, private val backend: BackendApi) {

    /** A new access token for the refresh token; the refresh token is spent and a new one comes with it. */
    fun refreshAccessToken(refreshToken: String): ApiCall<CustomerTokenResponse> =
        ApiCall { accounts.token("refresh_token", AppConstants.CUSTOMER_ACCOUNT_CLIENT_ID, refreshToken) }

    /** The customer the access token belongs to; a bad or expired token fails with HTTP 401. */
    fun fetchCustomer(accessToken: String): ApiCall<JSONObject> = ApiCall {
        val answer = JSONObject(accounts.graphql(accessToken, mapOf("query" to CUSTOMER_QUERY)).string())
        answer.optJSONObject("data")?.optJSONObject("customer")
            ?: throw IllegalStateException("No customer in the answer: $answer")
    }

    /** Hands the customer's details to the store's back end. */
    fun syncCustomer(customer: Map<String, String>): ApiCall<ResponseBody> =
        ApiCall { backend.syncCustomer(AppConstants.APP_ID, customer) }

    /** The token owner's orders, newest first, as the app's orders. */
    fun fetchOrders(accessToken: String): ApiCall<List<Order>> = ApiCall {
        val answer = JSONObject(accounts.graphql(accessToken, mapOf("query" to ORDERS_QUERY)).string())
        val nodes = answer.optJSONObject("data")?.optJSONObject("customer")?.optJSONObject("orders")?.optJSONArray("nodes")
            ?: throw IllegalStateException("No orders in the answer: $answer")
        (0 until nodes.length()).map { i ->
            val node = nodes.getJSONObject(i)
            Order().apply {
                orderID = node.optString("id")
                orderNumber = node.optString("number")
                orderDate = node.optString("processedAt")
                orderStatus = node.optString("financialStatus")
                totalPrice = node.optJSONObject("totalPrice")?.optDouble("amount")?.toFloat() ?: 0f
            }
        }
    }

    fun logout(idToken: String): ApiCall<ResponseBody> = ApiCall { accounts.logout(idToken) }

    private companion object {
        const val ORDERS_QUERY =
            "query { customer { orders(first: 10, reverse: true) { nodes { id number processedAt financialStatus totalPrice { amount } } } } }"
        const val CUSTOMER_QUERY =
            "query { customer { id firstName lastName emailAddress { emailAddress } phoneNumber { phoneNumber } } }"
    }
}
