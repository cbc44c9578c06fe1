package app.viewmodel

import app.request.ZipcodeValidatorRequest
import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import factory.AvailabilityViewModelFactory
import factory.ZipcodeViewModelFactory
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The postcode check and a customer's past orders (ZipcodeViewModel, AvailabilityViewModel) against the back-end stand-in. */
class OrderJobsTest : BackendJobs() {

    @Test
    fun postcodeCheckTellsWhetherTheStoreDelivers() {
        val vm = ZipcodeViewModelFactory(context).create(ZipcodeViewModel::class.java)
        val inside = answer { done -> vm.validateZipcode(ZipcodeValidatorRequest(AppConstants.APP_ID, "IN", "560034"), done, done) }
        val outside = answer { done -> vm.validateZipcode(ZipcodeValidatorRequest(AppConstants.APP_ID, "IN", "110001"), done, done) }
        assertEquals(true, JSONObject((inside as ResponseBody).string()).getBoolean("serviceable"))
        assertEquals(false, JSONObject((outside as ResponseBody).string()).getBoolean("serviceable"))
    }

    @Test
    fun customersOrdersAreListed() {
        val vm = AvailabilityViewModelFactory(context).create(AvailabilityViewModel::class.java)
        val orders = answer { done -> vm.fetchAvailableServices(AppConstants.APP_ID, "gid://shopify/Customer/3001", done, done) }
        @Suppress("UNCHECKED_CAST")
        val order = (orders as List<Order>).single()
        assertEquals("order-5001", order.orderID)
        assertEquals(2, order.orderedItems[0].quantity)
    }

    @Test
    fun reorderPutsTheOrdersLinesInANewCart() {
        val vm = AvailabilityViewModelFactory(context).create(AvailabilityViewModel::class.java)
        val cart = JSONObject((answer { done -> vm.reorder("order-5001", done, done) } as ResponseBody).string())
        assertEquals(2, cart.getJSONArray("lineItems").length())
        assertEquals(240.0, cart.getDouble("totalPrice"), 0.001)
        assertTrue(cart.getString("cartId").startsWith("cart-"))
    }
}
