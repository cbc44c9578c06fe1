/*
 * Forwards service-availability lookups and reorder requests to AvailabilityRepository and returns
 * the results through callbacks. Each method checks connectivity first; when offline it calls
 * onErrorReturn synchronously with a fixed message and never touches the repository.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.model.Order
import com.qualaro.robin.kotlin.MyApplicationKt
import okhttp3.ResponseBody
import repository.AvailabilityRepository

class AvailabilityViewModel(private val repository: AvailabilityRepository) : ViewModel() {
    fun fetchAvailableServices(
        appId: String,
        customerId: String,
        onAvailSuccess: (List<Order>) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()){
            repository.getAvailableServices(appId, customerId)
                .subscribe(
                    { onErrorReturn(it) },
                    { onAvailSuccess(it) },
                )
        }else{
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun reorder(
        orderId: String,
        onReOrderSuccess: (ResponseBody) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isNetworkAvailable()){
            // The first lambda given to subscribe receives failures and the second receives the
            // ResponseBody, which is passed on unread.
            repository.reorder(orderId)
                .subscribe(
                    { onErrorReturn(it) },
                    { onReOrderSuccess(it) },
                )
        }else {
            onErrorReturn(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
