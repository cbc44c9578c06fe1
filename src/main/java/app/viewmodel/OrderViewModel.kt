/*
 * Lets order screens check availability and reorder through OrderRepository. Both methods report
 * only through callbacks. When offline, they pass Throwable("NO INTERNET CONNECTION"). Otherwise
 * they pass the folded repository result, which on success is the raw ResponseBody.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel

import com.qualaro.robin.kotlin.appInstance

import repositories.OrderRepository

import okhttp3.ResponseBody

import org.json.JSONObject

class OrderViewModel(private val repository: OrderRepository) : ViewModel() {
    /**
     * url and the JSONObject go to the repository unchanged.
     */
    fun checkAvailability(url: String, obj: JSONObject, onAvailSuccess: (ResponseBody) -> Unit, onErrorReturn: (Throwable) -> Unit) {
        if (appInstance.isNetworkAvailable())
            repository.checkAvailability(url, obj).fold({ onErrorReturn(it) }, { onAvailSuccess(it) })
        else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }

    fun reOrder(orderId: String, onReOrderSuccess: (ResponseBody) -> Unit, onErrorReturn: (Throwable) -> Unit) {
        if (appInstance.isNetworkAvailable())
            repository.reOrder(orderId).fold({ onErrorReturn(it) }, { onReOrderSuccess(it) })
        else
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
    }
}
