package repository

import com.qualaro.model.AppConstants
import com.qualaro.model.Order
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody

/** A customer's past orders on the back end, and ordering one again. */
class AvailabilityRepository(private val api: BackendApi) {

    fun getAvailableServices(appId: String, customerId: String): ApiCall<List<Order>> =
        ApiCall { api.customerOrders(appId, customerId) }

    fun reorder(orderId: String): ApiCall<ResponseBody> =
        ApiCall { api.reorder(AppConstants.APP_ID, orderId) }
}
