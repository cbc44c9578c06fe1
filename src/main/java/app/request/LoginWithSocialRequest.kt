package app.request

/** A sign-in through a social provider: the provider's user id and the e-mail it vouches for. */
data class LoginWithSocialRequest(
    val provider: String,
    val socialId: String,
    val email: String,
    val firstName: String = "",
    val lastName: String = ""
)
