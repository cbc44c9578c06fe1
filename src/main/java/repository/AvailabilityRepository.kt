package repository

import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import helpers.ApiCall
import network.BackendApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

/** A customer's past orders on the back end, and ordering one again. */
class AvailabilityRepository(private val api: BackendApi) {

    fun getAvailableServices(appId: String, customerId: String): ApiCall<List<Order>> =
        ApiCall { api.customerOrders(appId, customerId) }

    fun reorder(orderId: String): ApiCall<ResponseBody> =
        ApiCall { api.reorder(AppConstants.APP_ID, orderId) }

    // OrderViewModel's names.
    fun reOrder(orderId: String): ApiCall<ResponseBody> = reorder(orderId)

    /** Whether the store can deliver the order's lines, asked at the given URL with the order's JSON. */
    fun checkAvailability(url: String, obj: JSONObject): ApiCall<ResponseBody> =
        ApiCall { api.checkAvailability(url, obj.toString().toRequestBody("application/json".toMediaType())) }
}
