package app.account

import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront

/**
 * The answer to a token renewal: the payload with the renewed token goes to onSuccess, which
 * stores it; an error, or a token the store no longer knows, goes to onErrorReturn.
 */
internal class RenewTokenCallback(
    private val onErrorReturn: (Throwable) -> Unit,
    private val onSuccess: (Storefront.CustomerAccessTokenRenewPayload) -> Unit
) : (GraphResponse<Storefront.Mutation>) -> Unit {

    override fun invoke(response: GraphResponse<Storefront.Mutation>) {
        val payload = response.data?.customerAccessTokenRenew
        if (response.hasErrors || payload?.customerAccessToken == null) {
            val message = if (response.hasErrors) response.errors[0].message()
            else payload?.userErrors?.firstOrNull()?.message
            onErrorReturn(Throwable(message))
            return
        }
        onSuccess(payload)
    }
}
