package requests

/** A platform registration (stores not on Shopify). */
data class RegisterRequestBody(
    val email: String,
    val password: String,
    val appId: String,
    val firstName: String,
    val lastName: String,
    val phone: String
)
