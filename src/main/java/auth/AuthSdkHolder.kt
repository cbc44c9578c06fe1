package auth

import com.qualaro.robin.kotlin.data.manager.DataStore

/** The customer-account sign-in's client: it holds the customer's OpenID token until logout. */
object AuthSdkHolder {
    class AuthClient {
        fun logout() = DataStore.put("ID TOKEN", "")
    }

    private val client = AuthClient()

    fun getAuthClient(): AuthClient = client
}
