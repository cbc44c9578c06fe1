package app.viewmodel

import android.content.Context
import app.account.StorefrontTesting
import app.account.StorefrontTesting.await
import app.account.StorefrontTesting.login
import backend.Backend
import com.qualaro.model.AppConstants
import factory.AddressViewModelFactory
import kotlinx.coroutines.runBlocking
import network.ApiServices
import network.CustomerAccountApi
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.LaunchDriver

/** AddressViewModel's two deletions: on the customer-account API and on the storefront. */
@RunWith(RobolectricTestRunner::class)
class AddressJobsTest {
    private lateinit var backend: Backend
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val viewModel get() = AddressViewModelFactory(context).create(AddressViewModel::class.java)

    @Before
    fun setUp() {
        backend = Backend(8089).start()
        AppConstants.loadConstants(context)
        StorefrontTesting.reset()
        LaunchDriver().connect()
    }

    @After
    fun tearDown() = backend.stop()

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
