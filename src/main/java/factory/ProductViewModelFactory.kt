/*
 * Gives ViewModelProvider a ProductViewModel, built on every create call over a new
 * ProductRepository that wraps the BackendApi service from ApiServices.create.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ProductViewModel
import network.ApiServices
import network.BackendApi
import repository.ProductRepository

/** Makes the ProductViewModel with its repository over the back end's Retrofit service. */
class ProductViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes for ProductViewModel or any supertype such as ViewModel; any other class throws
        // IllegalArgumentException.
        require(modelClass.isAssignableFrom(ProductViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return ProductViewModel(ProductRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
