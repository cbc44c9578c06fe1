/*
 * Loads orders and a QR code from OrderRepository and hands the results to callbacks. fetchOrders
 * checks connectivity first, while fetchQrCode calls the repository regardless.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.model.Order
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.data.model.response.QrCodeResponse
import repository.OrderRepository

class OrderViewModel2(private val repository: OrderRepository) : ViewModel() {
    fun fetchOrders(
        onGetOrderSuccess: (List<Order>) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        // The try catches only exceptions thrown while starting the request. Those are passed to
        // reportException, and onErrorReturn is not called for them.
        try {
            if (MyApplicationKt.isNetworkAvailable()) {
                repository.getOrders()
                    .subscribe(
                        { onErrorReturn(it) },
                        { onGetOrderSuccess(it) },
                    )
            } else {
                onErrorReturn(Throwable("NO INTERNET CONNECTION"))
            }
        } catch (e: Exception) {
            MyApplicationKt.reportException(e, true)
        }
    }

    fun fetchQrCode(
        onQrCodeSuccess: (QrCodeResponse) -> Unit,
        onErrorReturn: (Throwable) -> Unit
    ) {
        repository.getQrCode()
            .subscribe(
                { onErrorReturn(it) },
                { onQrCodeSuccess(it) },
            )
    }
}
