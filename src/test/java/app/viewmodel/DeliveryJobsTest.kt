/*
 * Runs DeliveryViewModel's custom and private delivery, Route premium, delivery booking and
 * stacked discount calls against the back end, each one through answer. Success and error
 * callbacks both hand their value to done, so a failure shows up as a failed cast or assertion
 * rather than a hang.
 */
package app.viewmodel

import com.qualaro.model.AppConstants
import delivery.PrivateDeliveryResponse
import delivery.RouteProductResponse
import discount.StackDiscountLine
import discount.StackDiscountRequest
import factory.DeliveryViewModelFactory
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import requests.CustomDeliveryCheckoutData
import requests.CustomDeliveryRequest
import requests.RouteProductRequest
import stackdiscount.StackDiscountResponse
import java.time.LocalDate

/** DeliveryViewModel's delivery, shipping-protection and discount jobs against the back-end stand-in. */
class DeliveryJobsTest : BackendJobs() {
    private val viewModel get() = DeliveryViewModelFactory(context).create(DeliveryViewModel::class.java)

    @Test
    fun customDeliveryQuotesTheAreasFee() {
        // Both callbacks are done, so an error arrives as a Throwable and the ResponseBody cast
        // fails.
        val quote = answer { done -> viewModel.requestCustomDelivery(CustomDeliveryRequest(AppConstants.APP_ID, "Makati", 300.0), done, done) }
        assertTrue(JSONObject((quote as ResponseBody).string()).has("fee"))
    }

    @Test
    fun privateDeliveryOffersSlots() {
        val express = answer { done -> viewModel.requestPrivateDelivery(AppConstants.APP_ID, "express", done, done) } as PrivateDeliveryResponse
        // The express option has to return at least one slot.
        assertTrue(express.data!!.slots!!.isNotEmpty())
    }

    @Test
    fun routePremiumIsQuoted() {
        val premium = answer { done ->
            viewModel.requestRouteProduct(AppConstants.APP_ID, RouteProductRequest(200.0, "INR"), object : RouteResponse {
                override fun onSuccess(response: RouteProductResponse) = done(response)
                override fun onFailure(error: Throwable) = done(error)
            })
        } as RouteProductResponse
        assertNotNull(premium.premium)
    }

    @Test
    fun customDeliveryIsBooked() {
        // The date is today plus one day, so the booking stays in the future whenever the test
        // runs.
        val tomorrow = CustomDeliveryCheckoutData("custom", "Taguig", LocalDate.now().plusDays(1).toString(), "10:00-12:00")
        val booked = answer { done -> viewModel.checkoutCustomDelivery(tomorrow, done, done) }
        assertTrue(JSONObject((booked as ResponseBody).string()).has("deliveryId"))
    }

    @Test
    fun stackedCodesAreApplied() {
        // Two codes are applied together to a single line. The response only has to carry a total.
        val request = StackDiscountRequest(listOf(StackDiscountLine("2001", 10.0, 10)), listOf("SAVE10", "FIVEOFF"))
        val result = answer { done -> viewModel.applyStackDiscount(AppConstants.APP_ID, request, done, done) } as StackDiscountResponse
        assertNotNull(result.total)
    }
}
