/*
 * Wraps each delivery, shipping-protection and stacked-discount endpoint of BackendApi in an
 * ApiCall. Four of the five calls take the app id from the caller or the request, and
 * checkoutCustomDelivery uses the build's AppConstants.APP_ID.
 */
package repositories

import com.qualaro.model.AppConstants
import delivery.PrivateDeliveryResponse
import delivery.RouteProductResponse
import discount.StackDiscountRequest
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody
import requests.CustomDeliveryCheckoutData
import requests.CustomDeliveryRequest
import requests.RouteProductRequest
import stackdiscount.StackDiscountResponse

/** Delivery options, shipping protection and stacked discounts on the back end. */
class DeliveryRepository(private val api: BackendApi) {

    /**
     * The app id comes from the request itself, and a null appid is sent as an empty string.
     */
    fun requestCustomDelivery(request: CustomDeliveryRequest): ApiCall<ResponseBody> =
        ApiCall { api.customDelivery(request.appid.orEmpty(), request) }

    fun getPrivateDelivery(appId: String, serviceOption: String): ApiCall<PrivateDeliveryResponse> =
        ApiCall { api.privateDelivery(appId, serviceOption) }

    fun getRouteProduct(appId: String, request: RouteProductRequest): ApiCall<RouteProductResponse> =
        ApiCall { api.routeProduct(appId, request) }

    /**
     * Unlike the other calls here, the app id is AppConstants.APP_ID rather than one the caller
     * passes.
     */
    fun checkoutCustomDelivery(data: CustomDeliveryCheckoutData): ApiCall<ResponseBody> =
        ApiCall { api.checkoutCustomDelivery(AppConstants.APP_ID, data) }

    fun applyStackDiscount(appid: String, request: StackDiscountRequest): ApiCall<StackDiscountResponse> =
        ApiCall { api.stackDiscount(appid, request) }
}
