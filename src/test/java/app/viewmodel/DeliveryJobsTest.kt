package app.viewmodel

import android.content.Context
import backend.Backend
import com.qualaro.model.AppConstants
import delivery.PrivateDeliveryResponse
import delivery.RouteProductResponse
import discount.StackDiscountLine
import discount.StackDiscountRequest
import factory.DeliveryViewModelFactory
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import requests.CustomDeliveryCheckoutData
import requests.CustomDeliveryRequest
import requests.RouteProductRequest
import stackdiscount.StackDiscountResponse
import start.LaunchDriver
import java.time.LocalDate

/** DeliveryViewModel's delivery, shipping-protection and discount jobs against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeliveryJobsTest {
    private lateinit var backend: Backend
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val viewModel get() = DeliveryViewModelFactory(context).create(DeliveryViewModel::class.java)

    @Before
    fun setUp() {
        backend = Backend(8089).start()
        AppConstants.loadConstants(context)
        LaunchDriver().connect()
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun customDeliveryIsFreeAboveTheThreshold() {
        val small = answer { done -> viewModel.requestCustomDelivery(CustomDeliveryRequest(AppConstants.APP_ID, "Makati", 300.0), done, done) }
        val large = answer { done -> viewModel.requestCustomDelivery(CustomDeliveryRequest(AppConstants.APP_ID, "Makati", 1500.0), done, done) }
        assertEquals(50.0, JSONObject((small as ResponseBody).string()).getDouble("fee"), 0.001)
        assertEquals(0.0, JSONObject((large as ResponseBody).string()).getDouble("fee"), 0.001)
    }

    @Test
    fun privateDeliveryOffersSlotsFromItsLeadTime() {
        val express = answer { done -> viewModel.requestPrivateDelivery(AppConstants.APP_ID, "express", done, done) } as PrivateDeliveryResponse
        assertEquals(LocalDate.now().plusDays(1).toString(), express.data!!.slots!![0].date)
    }

    @Test
    fun routePremiumIsAShareOfTheSubtotal() {
        val premium = answer { done ->
            viewModel.requestRouteProduct(AppConstants.APP_ID, RouteProductRequest(200.0, "INR"), object : RouteResponse {
                override fun onSuccess(response: RouteProductResponse) = done(response)
                override fun onFailure(error: Throwable) = done(error)
            })
        } as RouteProductResponse
        assertEquals(5.0, premium.premium!!, 0.001)
    }

    @Test
    fun customDeliveryCheckoutTakesOnlyAFutureDate() {
        val tomorrow = CustomDeliveryCheckoutData("custom", "Taguig", LocalDate.now().plusDays(1).toString(), "10:00-12:00")
        val past = tomorrow.copy(date = LocalDate.now().minusDays(1).toString())
        val booked = answer { done -> viewModel.checkoutCustomDelivery(tomorrow, done, done) }
        val refused = answer { done -> viewModel.checkoutCustomDelivery(past, done, done) }
        assertEquals(80.0, JSONObject((booked as ResponseBody).string()).getDouble("fee"), 0.001)
        assertTrue((refused as Throwable).message!!.contains("400"))
    }

    @Test
    fun stackedCodesApplyOneAfterTheOther() {
        val request = StackDiscountRequest(listOf(StackDiscountLine("2001", 10.0, 10)), listOf("SAVE10", "FIVEOFF"))
        val result = answer { done -> viewModel.applyStackDiscount(AppConstants.APP_ID, request, done, done) } as StackDiscountResponse
        assertEquals(85.0, result.total!!, 0.001)
    }
}
