package app.account

import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import events.EventAction
import events.EventCategory
import metrics.EventParams

/**
 * The answer to an address deletion: the deleted address's id goes to onSuccessString; a failed
 * call, a GraphQL error or a customer user error goes to onErrorReturn. A mutation that asked for
 * nothing (no signed-in customer) was already reported by StorefrontQueries.
 */
internal class DeleteAddressCallback(
    private val onErrorReturn: (Throwable) -> Unit,
    private val onSuccessString: (String) -> Unit
) : (GraphCallResult<Storefront.Mutation>) -> Unit {

    override fun invoke(result: GraphCallResult<Storefront.Mutation>) {
        EngineeringMetrics.reporter.recordEvent(
            EventCategory.ADDRESS,
            EventAction.ADDRESS_DELETE.label() + EventParams.RESPONSE_TIME.label()
        )
        when (result) {
            is GraphCallResult.Success -> {
                val response = result.response
                if (response.hasErrors) {
                    onErrorReturn(Throwable(response.errors[0].message()))
                    return
                }
                val payload = response.data?.customerAddressDelete ?: return
                if (!payload.customerUserErrors.isNullOrEmpty()) {
                    onErrorReturn(Throwable(payload.customerUserErrors[0].message))
                } else {
                    onSuccessString(payload.deletedCustomerAddressId ?: "")
                }
            }
            is GraphCallResult.Failure -> onErrorReturn(result.error)
        }
    }
}
