package app.account

import com.qualaro.model.UserSession

/** The answer to a multipass login: a LoginMutationCallback on the multipass payload; CustomerLoadCallback builds the session. */
internal fun MultipassCallback(onErrorReturn: (Throwable) -> Unit, onShopifyLoginSuccess: (UserSession) -> Unit) =
    LoginMutationCallback(
        { it?.customerAccessTokenCreateWithMultipass.let { p -> p?.customerAccessToken to p?.customerUserErrors?.firstOrNull()?.message } },
        onErrorReturn,
        { token -> CustomerLoadCallback(token, onErrorReturn, onShopifyLoginSuccess) }
    )
