package app.viewmodel

import android.content.Context
import app.dialog.AlertDialogHelper
import app.product.ApiCallback
import app.resources.StringRes
import com.qualaro.model.Address
import com.qualaro.model.UserSession
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import android.app.Activity

/** The answer to a new address: it joins the customer's addresses (as the default when there is none) and the form hears of it. */
class AddressCallback(
    private val context: Context,
    private val viewModel: AddAddressViewModel,
    private val address: Address,
) : ApiCallback<Address> {
    override fun onSuccess(response: Address) {
        UserSession.getCurrentUser()?.let { user ->
            user.addressList.add(response)
            if (user.defaultAddress == null) user.defaultAddress = response
        }
        viewModel.viewModelScope.launch {
            viewModel.setLoading(false)
            viewModel.addressesLiveData.value = response
        }
    }

    override fun onError(error: String) {
        viewModel.viewModelScope.launch {
            viewModel.setLoading(false)
            AlertDialogHelper().showMessageDialog(context as Activity, context.getString(StringRes.title_message_text), error)
        }
    }
}
