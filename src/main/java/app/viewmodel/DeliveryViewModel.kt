/*
 * Wraps the delivery and discount calls of DeliveryRepository for screens: custom delivery
 * requests and checkout, private delivery options, route product lookup and stacked discounts.
 * Every method checks appInstance.isNetworkAvailable() first. When offline, it reports
 * Throwable("NO INTERNET CONNECTION") to the error path. When online, it folds the repository
 * result, with the first lambda taking the failure and the second the success. No state is kept
 * between calls, so they can be made in any order.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

import com.qualaro.robin.kotlin.appInstance

import delivery.PrivateDeliveryResponse

import discount.StackDiscountRequest

import requests.CustomDeliveryCheckoutData
import requests.CustomDeliveryRequest
import requests.RouteProductRequest

import repositories.DeliveryRepository

import okhttp3.ResponseBody

import stackdiscount.StackDiscountResponse

class DeliveryViewModel(private val repository: DeliveryRepository) : ViewModel() {

    fun requestCustomDelivery(
        customDeliveryRequest: CustomDeliveryRequest,
        onGetCustomDeliverySuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable()) {
            // Success hands over a raw ResponseBody that the caller must parse.
            // checkoutCustomDelivery does the same.
            repository.requestCustomDelivery(customDeliveryRequest).fold(
                { onErrorReturn(it) }, { onGetCustomDeliverySuccess(it) }
            )
        } else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * appId and serviceOption are passed to the repository as given, with no check for blank
     * values here.
     */
    fun requestPrivateDelivery(
        appId: String,
        serviceOption: String,
        onPrivateDeliverySuccess: (PrivateDeliveryResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable())
            repository.getPrivateDelivery(appId, serviceOption).fold(
                { onErrorReturn(it) }, { onPrivateDeliverySuccess(it) }
            )
        else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * Unlike the other methods, this one reports to the RouteResponse listener. Failures and the
     * offline case go to onFailure, and the success value goes to onSuccess.
     */
    fun requestRouteProduct(
        appId: String,
        routeProductRequest: RouteProductRequest,
        routeResponse: RouteResponse
    ) {
        if (appInstance.isNetworkAvailable())
            repository.getRouteProduct(appId, routeProductRequest).fold(
                { routeResponse.onFailure(it) },
                { routeResponse.onSuccess(it) }
            )
        else
            routeResponse.onFailure(Throwable("NO INTERNET CONNECTION"))
    }

    fun checkoutCustomDelivery(
        customDeliveryCheckoutData: CustomDeliveryCheckoutData,
        onGetCustomDeliverySuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable()) {
            repository.checkoutCustomDelivery(customDeliveryCheckoutData).fold(
                { onErrorReturn(it) }, { onGetCustomDeliverySuccess(it) }
            )
        } else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }

    /**
     * appid is passed to the repository apart from the request body. Success gives the parsed
     * StackDiscountResponse.
     */
    fun applyStackDiscount(
        appid: String,
        stackDiscountRequest: StackDiscountRequest,
        onStackDiscountSuccess: (StackDiscountResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (appInstance.isNetworkAvailable())
            repository.applyStackDiscount(appid, stackDiscountRequest).fold(
                { onErrorReturn(it) }, { onStackDiscountSuccess(it) }
            )
        else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }
}
