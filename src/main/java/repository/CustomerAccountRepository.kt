/*
 * Calls the customer-account API with an access token, mostly through GraphQL strings kept in the
 * companion, and turns the JSON answers into a bare JSONObject or the app's Order and Address
 * objects. A missing path in the answer, or a user error on an address save, becomes an
 * IllegalStateException thrown inside the ApiCall. syncCustomer goes to the store's back end
 * instead.
 */
package repository

import com.qualaro.model.AppConstants
import com.qualaro.model.Address
import com.qualaro.model.Order
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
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
        // The body is read as a string and parsed, and the customer sits under data.customer. A
        // missing key at either level throws, with the whole answer in the message.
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
        // Each optJSONObject step yields null when its key is missing, so any gap from data down
        // to nodes ends in the throw below.
        val nodes = answer.optJSONObject("data")?.optJSONObject("customer")?.optJSONObject("orders")?.optJSONArray("nodes")
            ?: throw IllegalStateException("No orders in the answer: $answer")
        (0 until nodes.length()).map { i ->
            val node = nodes.getJSONObject(i)
            Order().apply {
                orderID = node.optString("id")
                orderNumber = node.optString("number")
                orderDate = node.optString("processedAt")
                orderStatus = node.optString("financialStatus")
                // If totalPrice is absent, the price is 0f; otherwise amount is read as a double
                // and narrowed to Float.
                totalPrice = node.optJSONObject("totalPrice")?.optDouble("amount")?.toFloat() ?: 0f
            }
        }
    }

    /** Creates the address for the token owner, or changes the one its addressID names; the saved address comes back. */
    fun saveAddress(accessToken: String, address: Address): ApiCall<Address> = ApiCall {
        // Maps the app's Address fields onto the GraphQL input names, for example state to
        // zoneCode and countryCode to territoryCode. org.json's put with a null value removes the
        // key, so null fields are left out.
        val fields = JSONObject().put("firstName", address.firstName).put("lastName", address.lastName)
            .put("company", address.company).put("address1", address.address1).put("address2", address.address2)
            .put("city", address.city).put("zoneCode", address.state).put("territoryCode", address.countryCode)
            .put("zip", address.zipcode).put("phoneNumber", address.phone)
        val variables = JSONObject().put("address", fields)
        // A null addressID both leaves out addressId and picks the create mutation, which declares
        // no such variable.
        address.addressID?.let { variables.put("addressId", it) }
        val mutation = if (address.addressID == null) ADDRESS_CREATE else ADDRESS_UPDATE
        val request = JSONObject().put("query", mutation).put("variables", variables).toString()
            .toRequestBody("application/json".toMediaType())
        val answer = JSONObject(accounts.graphqlRequest(accessToken, request).string()).optJSONObject("data")
        // The payload is named after the mutation that was sent, so both names are tried.
        val payload = answer?.optJSONObject("customerAddressCreate") ?: answer?.optJSONObject("customerAddressUpdate")
        val errors = payload?.optJSONArray("userErrors")
        // Only the first user error's message is thrown; any later ones are dropped.
        if (errors != null && errors.length() > 0) throw IllegalStateException(errors.getJSONObject(0).optString("message"))
        val saved = payload?.optJSONObject("customerAddress") ?: throw IllegalStateException("No address in the answer: $answer")
        // The caller's own Address object receives the saved id and is returned, so a newly
        // created address carries the id the update mutation needs.
        address.apply { addressID = saved.getString("id") }
    }

    fun logout(idToken: String): ApiCall<ResponseBody> = ApiCall { accounts.logout(idToken) }

    private companion object {
        const val ADDRESS_CREATE =
            "mutation customerAddressCreate(\$address: CustomerAddressInput!) { customerAddressCreate(address: \$address) { customerAddress { id } userErrors { field message } } }"
        const val ADDRESS_UPDATE =
            "mutation customerAddressUpdate(\$addressId: ID!, \$address: CustomerAddressInput!) { customerAddressUpdate(addressId: \$addressId, address: \$address) { customerAddress { id } userErrors { field message } } }"
        /**
         * Asks for the ten most recent orders through first: 10 with reverse: true.
         */
        const val ORDERS_QUERY =
            "query { customer { orders(first: 10, reverse: true) { nodes { id number processedAt financialStatus totalPrice { amount } } } } }"
        const val CUSTOMER_QUERY =
            "query { customer { id firstName lastName emailAddress { emailAddress } phoneNumber { phoneNumber } } }"
    }
}
