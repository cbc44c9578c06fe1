/*
 * Builds the CustomerAccountViewModel for a ViewModelProvider. Its repository gets two services: a
 * CustomerAccountApi at CUSTOMER_ACCOUNT_API_URL and the BackendApi service.
 */
package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.CustomerAccountViewModel
import com.qualaro.model.AppConstants
import network.ApiServices
import network.BackendApi
import network.CustomerAccountApi
import repository.CustomerAccountRepository

/** Makes the CustomerAccountViewModel with its repository over the back end's Retrofit service. */
class CustomerAccountViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Other classes throw IllegalArgumentException, which keeps the cast below sound.
        require(modelClass.isAssignableFrom(CustomerAccountViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return CustomerAccountViewModel(
            CustomerAccountRepository(
                ApiServices.create(CustomerAccountApi::class.java, AppConstants.CUSTOMER_ACCOUNT_API_URL),
                ApiServices.create(BackendApi::class.java)
            )
        ) as T
    }
}
