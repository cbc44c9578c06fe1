package app.account

import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront

/**
 * The answer to an email login: the first error goes to onErrorReturn; with an access token the
 * customer is loaded with it, and EmailLoginCallback builds the session.
 */
internal class LoginMutationCallback(
    private val email: String,
    private val onErrorReturn: (Throwable) -> Unit,
    private val onShopifyLoginSuccess: (UserSession) -> Unit
) : (GraphResponse<Storefront.Mutation>) -> Unit {

    override fun invoke(response: GraphResponse<Storefront.Mutation>) {
        val payload = response.data?.customerAccessTokenCreate
        val token = payload?.customerAccessToken
        if (response.hasErrors || token == null) {
            val message = if (response.hasErrors) response.errors[0].message()
            else payload?.customerUserErrors?.firstOrNull()?.message
            onErrorReturn(Throwable(message))
            return
        }
        MyApplicationKt.createGraphClient().queryGraph(StorefrontQueries.instance.customerQuery(token.accessToken))
            .enqueue(
                QueryCallback(
                    EmailLoginCallback(onErrorReturn, email, token, onShopifyLoginSuccess),
                    ErrorForwardCallback(onErrorReturn)
                )
            )
    }
}
