package app.account

import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront

/**
 * Splits a Storefront call's result: the response goes to onSuccess, a failed call's message to
 * onFailure.
 */
internal class ResultCallback<T>(
    private val onSuccess: (GraphResponse<T>) -> Unit,
    private val onFailure: (String) -> Unit
) : (GraphCallResult<T>) -> Unit {

    override fun invoke(result: GraphCallResult<T>) {
        when (result) {
            is GraphCallResult.Success -> onSuccess(result.response)
            is GraphCallResult.Failure -> onFailure(result.error.message ?: result.error.toString())
        }
    }
}

internal typealias MutationCallback = ResultCallback<Storefront.Mutation>

internal typealias QueryCallback = ResultCallback<Storefront.QueryRoot>
