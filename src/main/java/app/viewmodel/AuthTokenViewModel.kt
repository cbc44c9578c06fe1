package app.viewmodel

import androidx.lifecycle.ViewModel

import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.appInstance
import com.qualaro.robin.kotlin.data.manager.DataStore
import helpers.EncryptionHelper
import helpers.execute
import repository.TokenRepository

class AuthTokenViewModel(private val repository: TokenRepository) : ViewModel() {

    var retryCount = 0
    /**
     * Each null or empty token increments retryCount and fetches again. Only a successful fetch
     * resets the count, so after onRefreshFailed every later call fails without fetching until
     * retryCount is set back.
     */
    fun refreshToken(refreshTokenInterface: RefreshTokenInterface) {
        // Gives up once three attempts have been made
        if (retryCount < 3) {
            repository.fetchAccessToken().execute { token ->
                if (token.isNullOrEmpty()) {
                    retryCount++
                    refreshToken(refreshTokenInterface)
                } else {
                    retryCount = 0
                    saveToken(token, true)
                    refreshTokenInterface.onTokenRefreshed()
                }
            }
        } else {
            refreshTokenInterface.onRefreshFailed()
        }
    }

    fun saveToken(
        token: String,
        updateToken: Boolean = false
    ) {
        // AppConstants gets the encrypted token. The plain token is saved under "TOKEN_TEXT" only
        // when updateToken is true.
        val encryptToken = EncryptionHelper().crypt(token, false)
        appInstance.accessToken = null
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = encryptToken
        if (updateToken)
            DataStore.putString("TOKEN_TEXT", token)
    }
}
