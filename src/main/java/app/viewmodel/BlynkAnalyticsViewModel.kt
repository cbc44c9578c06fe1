/*
 * Sends four kinds of analytics events to a caller-supplied URL through BlynkRepository, each
 * method pairing one request type with one repository call. All four follow the same pattern:
 * check appInstance for a network, call the repository, then hand d a lambda that forwards to
 * onErrorReturn followed by one that forwards the ResponseBody to onSuccessResponce. With no
 * network, the error callback gets a Throwable reading "NO INTERNET CONNECTION". The class keeps
 * no state, so the calls may come in any order.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

import blynk.BlynkAnalyticsCheckoutClicked
import blynk.BlynkAnalyticsMakePayment
import blynk.BlynkAnalyticsRemoveCartRequest
import blynk.BlynkAnalyticsRequest
import com.qualaro.robin.kotlin.appInstance
import repository.BlynkRepository

import okhttp3.ResponseBody

class BlynkAnalyticsViewModel(private val repository: BlynkRepository) :
    ViewModel() {


    fun sendAnalyticsEvent(
        url: String,
        blynkAnalyticsRequest: BlynkAnalyticsRequest,
        onSuccessResponce: (responseBody: ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        // An exception thrown while checking the network or calling the repository is caught here
        // and only printed. Neither callback runs for it, so a caller waiting on one hears
        // nothing.
        try {
            if (appInstance.isNetworkAvailable()) {
                repository.sendAnalyticsEvent(url, blynkAnalyticsRequest)
                    .d(
                        { onErrorReturn(it) },
                        { onSuccessResponce(it) }
                    )

            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow as sendAnalyticsEvent, carrying a BlynkAnalyticsCheckoutClicked body.
     */
    fun sendCheckoutClickedEvent(
        url: String,
        blynkAnalyticsCheckoutClicked: BlynkAnalyticsCheckoutClicked,
        onSuccessResponce: (responseBody: ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {
            if (appInstance.isNetworkAvailable()) {
                repository.sendCheckoutClickedEvent(url, blynkAnalyticsCheckoutClicked)
                    .d(
                        { onErrorReturn(it) },
                        { onSuccessResponce(it) }
                    )

            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Same flow again for a BlynkAnalyticsMakePayment body; a caught exception is printed and no
     * callback runs.
     */
    fun sendMakePaymentEvent(
        url: String,
        blynkAnalyticsMakePayment: BlynkAnalyticsMakePayment,
        onSuccessResponce: (responseBody: ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {
            if (appInstance.isNetworkAvailable()) {
                repository.sendMakePaymentEvent(url, blynkAnalyticsMakePayment)
                    .d(
                        { onErrorReturn(it) },
                        { onSuccessResponce(it) }
                    )

            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow for removal from the cart; the url and body reach the repository untouched.
     */
    fun sendRemoveFromCartEvent(
        url: String,
        blynkAnalyticsRemoveCartRequest: BlynkAnalyticsRemoveCartRequest,
        onSuccessResponce: (responseBody: ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        try {
            if (appInstance.isNetworkAvailable()) {
                repository.sendRemoveFromCartEvent(url, blynkAnalyticsRemoveCartRequest)
                    .d(
                        { onErrorReturn(it) },
                        { onSuccessResponce(it) }
                    )

            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
