package app.account

import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront
import events.EventAction
import events.EventCategory
import metrics.EventParams

/**
 * The answer to a password recovery request. A failed call, a GraphQL error or a customer user
 * error (unknown e-mail, too many requests) goes to onFailure as its message; otherwise the
 * store has sent the e-mail and the response goes to onSuccess.
 */
internal class ResetPasswordCallback(
    private val onFailure: (String) -> Unit,
    private val onSuccess: (GraphResponse<Storefront.Mutation>) -> Unit
) : (GraphCallResult<Storefront.Mutation>) -> Unit {

    override fun invoke(result: GraphCallResult<Storefront.Mutation>) {
        EngineeringMetrics.reporter.recordEvent(
            EventCategory.RESET_PASSWORD,
            EventAction.RESET_PASSWORD.label() + EventParams.RESPONSE_TIME.label()
        )
        when (result) {
            is GraphCallResult.Success -> {
                val response = result.response
                val userErrors = response.data?.customerRecover?.customerUserErrors
                when {
                    response.hasErrors -> onFailure(response.errors[0].message())
                    !userErrors.isNullOrEmpty() -> onFailure(userErrors[0].message)
                    else -> onSuccess(response)
                }
            }
            is GraphCallResult.Failure -> onFailure(result.error.message ?: result.error.toString())
        }
    }
}
