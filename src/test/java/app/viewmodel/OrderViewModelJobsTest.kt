/*
 * Calls OrderViewModel's availability check with a JSON body of line items and reads the answer as
 * JSON. answer passes done as both callbacks, so the cast to ResponseBody fails the test if an
 * error arrives instead.
 */
package app.viewmodel

import com.qualaro.model.AppConstants
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import network.ApiServices
import network.BackendApi
import repositories.OrderRepository

/** OrderViewModel's availability check against the back-end stand-in (its reorder is AvailabilityViewModel's, see AccountScreensTest). */
class OrderViewModelJobsTest : BackendJobs() {
    private val vm by lazy { OrderViewModel(OrderRepository(ApiServices.create(BackendApi::class.java))) }

    @Test
    fun availabilityComparesEachLineWithTheStock() {
        val url = AppConstants.BASE_API_URL + "/v1/apps/" + AppConstants.APP_ID + "/orders/availability"
        // One line of 10 units of one variant; the back end's answer is expected to say available,
        // so its stock covers 10.
        val answered = answer { done ->
            vm.checkAvailability(url, JSONObject().put("lineItems", JSONArray().put(
                JSONObject().put("variantId", "gid://shopify/ProductVariant/2002").put("quantity", 10))), done, done)
        } as ResponseBody
        assertTrue(JSONObject(answered.string()).getBoolean("available"))
    }
}
