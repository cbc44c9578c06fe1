package factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AdminViewModel
import network.ApiServices
import network.BackendApi
import repositories.AdminRepository

/** Makes the client profile's AdminViewModel with its repository over the back end's Retrofit service. */
class ClientViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        require(modelClass.isAssignableFrom(AdminViewModel::class.java)) { "$modelClass is not made here" }
        @Suppress("UNCHECKED_CAST")
        return AdminViewModel(AdminRepository(ApiServices.create(BackendApi::class.java))) as T
    }
}
