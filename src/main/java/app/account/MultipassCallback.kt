package app.account

import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront

/**
 * The answer to a multipass login: the first error goes to onErrorReturn; with an access token
 * the customer is loaded with it, and CustomerLoadCallback builds the session.
 */
internal class MultipassCallback(
    private val onErrorReturn: (Throwable) -> Unit,
    private val onShopifyLoginSuccess: (UserSession) -> Unit
) : (GraphResponse<Storefront.Mutation>) -> Unit {

    override fun invoke(response: GraphResponse<Storefront.Mutation>) {
        val payload = response.data?.customerAccessTokenCreateWithMultipass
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
                    CustomerLoadCallback(token, onErrorReturn, onShopifyLoginSuccess),
                    ErrorForwardCallback(onErrorReturn)
                )
            )
    }
}
