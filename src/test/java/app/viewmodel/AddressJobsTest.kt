package app.viewmodel

import app.account.StorefrontTesting
import app.account.StorefrontTesting.await
import app.account.StorefrontTesting.login
import com.qualaro.model.AppConstants
import factory.AddressViewModelFactory
import kotlinx.coroutines.runBlocking
import network.ApiServices
import network.CustomerAccountApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** AddressViewModel's two deletions: on the customer-account API and on the storefront. */
class AddressJobsTest : BackendJobs() {
    private val viewModel get() = AddressViewModelFactory(context).create(AddressViewModel::class.java)

    @Test
    fun customerAccountDeletionRemovesTheAddressOnce() {
        val token = runBlocking {
            ApiServices.create(CustomerAccountApi::class.java, AppConstants.CUSTOMER_ACCOUNT_API_URL)
                .token("refresh_token", AppConstants.CUSTOMER_ACCOUNT_CLIENT_ID, "rt-ann-1").accessToken
        }
        val id = "gid://shopify/CustomerAddress/4001"
        val first = await<String> { done -> viewModel.deleteAddress(token, id, done, done) }
        val again = await<String> { done -> viewModel.deleteAddress(token, id, done, done) }
        assertEquals(id, JSONObject(first).getJSONObject("data").getJSONObject("customerAddressDelete").getString("deletedAddressId"))
        assertEquals(1, JSONObject(again).getJSONObject("data").getJSONObject("customerAddressDelete").getJSONArray("userErrors").length())
    }

    @Test
    fun storefrontRemovalDeletesTheAddress() {
        val addressId = login("ann@example.com", "ann-password").addressList[0].addressID
        val deleted = await<Any> { done -> viewModel.removeAddress(addressId, { done(it) }, { done(it) }) }
        assertEquals(addressId, deleted)
    }
}
