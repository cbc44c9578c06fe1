/*
 * Gives ViewModelProvider an OrderViewModel2, built on every create call over a new
 * OrderRepository that wraps the BackendApi service from ApiServices.create.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.OrderViewModel2
import network.ApiServices
import network.BackendApi
import repository.OrderRepository

/** Makes the OrderViewModel2 with its repository over the back end's Retrofit service. */
class OrderViewModel2Factory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for OrderViewModel2 or any supertype such as ViewModel; any other class throws
        // IllegalArgumentException.
        require(modelClass.isAssignableFrom(OrderViewModel2::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return OrderViewModel2(OrderRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
