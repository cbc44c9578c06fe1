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
     * Each null or empty token increments retryCount and fetches again. The count starts again
     * from zero after a successful fetch and after the listener is told of the failure.
     */
    fun refreshToken(refreshTokenInterface: ReloadListener) {
        // Gives up once three attempts have been made
        if (retryCount < 3) {
            repository.fetchAccessToken().execute { token ->
                if (token.isNullOrEmpty()) {
                    retryCount++
                    refreshToken(refreshTokenInterface)
                } else {
                    retryCount = 0
                    saveToken(token, true)
                    refreshTokenInterface.onRetry()
                }
            }
        } else {
            retryCount = 0
            refreshTokenInterface.onFailure()
        }
    }

    fun fetchStorefrontToken(listener: ReloadListener) = refreshToken(listener)

    /** The cart's reconnect handler: a new token, then the listener retries or asks for a reload. */
    fun handle(listener: ReloadListener) = refreshToken(listener)

    fun decryptStorefrontToken(tokenText: String) = saveToken(tokenText)

    fun saveToken(
        token: String,
        updateToken: Boolean = false
    ) {
        // AppConstants gets the decrypted token. The text as fetched is saved under "TOKEN_TEXT" only
        // when updateToken is true.
        val encryptToken = EncryptionHelper().crypt(token, false)
        appInstance.setGraphClient(null)
        AppConstants.SHOPIFY_STOREFRONT_ACCESSTOKEN = encryptToken
        if (updateToken)
            DataStore.putString("TOKEN_TEXT", token)
    }
}
