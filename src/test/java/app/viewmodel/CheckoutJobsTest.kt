/*
 * Checks that a ShopFlo one-click checkout started from an order charges only the paid units. It
 * does this by reading the total back from the returned checkout page.
 */
package app.viewmodel

import com.qualaro.model.Order
import com.qualaro.model.Product
import com.qualaro.robin.kotlin.data.model.response.CheckoutResponse
import factory.CheckoutViewModelFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import request.ShopFloCheckoutRequest

/** CheckoutViewModel's one-click checkouts from the product page, against the back-end stand-in. */
class CheckoutJobsTest : BackendJobs() {
    /**
     * A getter, so each access builds a new view model through the factory.
     */
    private val viewModel get() = CheckoutViewModelFactory(context).create(CheckoutViewModel::class.java)

    /** Two units at 120 sold for 100, and one more unit given free. */
    private val order = Order().apply {
        checkoutID = "c-1"
        totalPrice = 200f
        orderedItems = listOf(Product().apply {
            name = "Tee"
            optionString = "gid://shopify/ProductVariant/2001"
            sellingPrice = 100f
            original_unit_price = 120f
            quantity = 3
            freeQuantity = 1
        })
    }

    @Test
    fun shopFloCheckoutChargesOnlyThePaidUnits() {
        val checkout = answer { done ->
            viewModel.startShopFloCheckout(order, true, object : ShopFloOccInterface {
                override fun onSuccess(response: CheckoutResponse, request: ShopFloCheckoutRequest) = done(response)
                // Errors also go to done, so a failure comes back as a Throwable and the cast to
                // CheckoutResponse fails.
                override fun onError(error: Throwable) = done(error)
            })
        } as CheckoutResponse
        // The checkout URL is fetched directly, and its JSON body holds the total.
        val page = OkHttpClient().newCall(Request.Builder().url(checkout.checkoutUrl!!).build()).execute()
        // (3 − 1) × 100 = 200. Charging all three units, or charging at the 120 price, would give
        // a different total.
        assertEquals(200.0, JSONObject(page.body!!.string()).getDouble("total"), 0.001)
    }
}
