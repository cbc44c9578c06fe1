package request

/** The platform login (stores not on Shopify): the customer's e-mail and password for the app's store. */
data class LoginRequest(val email: String, val password: String, val appId: String)

/** The name SplashViewModel gives the same request. */
typealias LoginRequestBody = LoginRequest
