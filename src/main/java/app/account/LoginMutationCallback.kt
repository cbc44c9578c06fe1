package app.account

import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront

/**
 * The answer to a login mutation: the first error goes to onErrorReturn; with an access token the
 * customer is loaded with it, and the callback that customerCallback makes builds the session.
 * tokenOf reads the mutation's payload: its access token and its first customer error.
 */
internal class LoginMutationCallback(
    private val tokenOf: (Storefront.Mutation?) -> Pair<Storefront.CustomerAccessToken?, String?>,
    private val onErrorReturn: (Throwable) -> Unit,
    private val customerCallback: (Storefront.CustomerAccessToken) -> (GraphResponse<Storefront.QueryRoot>) -> Unit
) : (GraphResponse<Storefront.Mutation>) -> Unit {

    /** An email login: EmailLoginCallback builds the session. */
    constructor(email: String, onErrorReturn: (Throwable) -> Unit, onShopifyLoginSuccess: (UserSession) -> Unit) : this(
        { it?.customerAccessTokenCreate.let { p -> p?.customerAccessToken to p?.customerUserErrors?.firstOrNull()?.message } },
        onErrorReturn,
        { token -> EmailLoginCallback(onErrorReturn, email, token, onShopifyLoginSuccess) }
    )

    override fun invoke(response: GraphResponse<Storefront.Mutation>) {
        val (token, userError) = tokenOf(response.data)
        if (response.hasErrors || token == null) {
            onErrorReturn(Throwable(if (response.hasErrors) response.errors[0].message() else userError))
            return
        }
        MyApplicationKt.createGraphClient().queryGraph(StorefrontQueries.instance.customerQuery(token.accessToken))
            .enqueue(QueryCallback(customerCallback(token), ErrorForwardCallback(onErrorReturn)))
    }
}
