/*
 * Handles the result of the customer-create mutation. It first stops the REGISTER response-time
 * trace. On a clean success it logs in by email, using the returned customer email and the stored
 * password, and forwards both callbacks. Otherwise it logs the error and reports one message to
 * onFailure: the first GraphQL error, else the first customer user error. For transport failures,
 * the raw message is passed on only for unauthorized errors, and a localized generic message is
 * used for everything else.
 */
package app.account

import app.analytics.EventParams
import app.events.EventAction
import app.events.EventCategory
import app.helpers.AppLogger
import app.helpers.AppUtils
import app.resources.StringRes
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt

class CustomerRegisterCallback(
    private val password: String,
    private val onSuccess: (UserSession) -> Unit,
    private val onFailure: (Throwable) -> Unit,
    private val logTag: String
) : (GraphCallResult<Storefront.Mutation>) -> Unit {

    override fun invoke(result: GraphCallResult<Storefront.Mutation>) {
        // The trace stops before any branching, so response time is recorded for every outcome.
        EngineeringMetrics.stopTrace(
            EventCategory.REGISTER,
            EventAction.REGISTER.value + EventParams.RESPONSE_TIME.value
        )

        if (result is GraphCallResult.Success) {
            try {
                val customerUserErrors =
                    (result.response.data as Storefront.Mutation?)?.customerCreate?.customerUserErrors
                // Both conditions must hold for a success. In the else branch, GraphQL errors take
                // precedence over customer user errors.
                if (customerUserErrors.isNullOrEmpty() && !result.response.hasErrors) {
                    val email = (result.response.data as Storefront.Mutation).customerCreate.customer.email
                    ShopifyAuth.loginWithEmail(email, password, onSuccess, onFailure)
                } else {
                    if (result.response.hasErrors) {
                        // Only the first error reaches the caller, while any others are dropped.
                        val error = result.response.errors[0].message()
                        AppLogger.logError(EventCategory.REGISTER.value, logTag, Throwable(error.toString()))
                        onFailure(Throwable(error))
                    } else {
                        val error = (result.response.data as Storefront.Mutation).customerCreate.customerUserErrors[0].message
                        AppLogger.logError(EventCategory.REGISTER.value, logTag, Throwable(error.toString()))
                        onFailure(Throwable(error))
                    }
                }
            } catch (ex: Exception) {
                AppLogger.logError(EventCategory.REGISTER.value, logTag, Throwable(ex.toString()))
                onFailure(Throwable(MyApplicationKt.instance.getAppContext().getResources().getString(StringRes.generic_error_message)))
            }
        } else if (result is GraphCallResult.Failure) {
            AppLogger.logError(EventCategory.REGISTER.value, logTag, Throwable(result.error.message))
            // Unauthorized messages pass through unchanged, while other failure messages are
            // replaced.
            if (AppUtils.isUnauthorizedError(Throwable(result.error.message))) {
                onFailure(Throwable(result.error.message))
            } else {
                onFailure(Throwable(MyApplicationKt.instance.getAppContext().getResources().getString(StringRes.generic_error_message)))
            }
        }
    }
}
