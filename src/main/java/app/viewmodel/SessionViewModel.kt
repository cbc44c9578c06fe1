package app.viewmodel

import androidx.lifecycle.ViewModel
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt

/** The previewed store's session in the preview app. */
class SessionViewModel : ViewModel() {

    /** Ends it: the store's signed-in customer, its storefront client and its storefront token go. */
    fun clearSession() {
        UserSession.logoutUser()
        MyApplicationKt.setGraphClient(null)
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = AppConstants.EMPTY_STRING
    }
}
