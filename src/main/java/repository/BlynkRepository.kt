/*
 * Wraps four live-show analytics events in ApiCall. The methods differ only in their request type,
 * and each sends through the same api.blynkEvent call to the URL the caller gives, so the endpoint
 * is chosen outside this class.
 */
package repository

import blynk.BlynkAnalyticsCheckoutClicked
import blynk.BlynkAnalyticsMakePayment
import blynk.BlynkAnalyticsRemoveCartRequest
import blynk.BlynkAnalyticsRequest
import helpers.ApiCall
import network.BackendApi
import okhttp3.ResponseBody

/** Live-show analytics events; each goes to the URL its caller gives. */
class BlynkRepository(private val api: BackendApi) {

    fun sendAnalyticsEvent(url: String, request: BlynkAnalyticsRequest): ApiCall<ResponseBody> =
        ApiCall { api.blynkEvent(url, request) }

    fun sendCheckoutClickedEvent(url: String, request: BlynkAnalyticsCheckoutClicked): ApiCall<ResponseBody> =
        ApiCall { api.blynkEvent(url, request) }

    fun sendMakePaymentEvent(url: String, request: BlynkAnalyticsMakePayment): ApiCall<ResponseBody> =
        ApiCall { api.blynkEvent(url, request) }

    fun sendRemoveFromCartEvent(url: String, request: BlynkAnalyticsRemoveCartRequest): ApiCall<ResponseBody> =
        ApiCall { api.blynkEvent(url, request) }
}
