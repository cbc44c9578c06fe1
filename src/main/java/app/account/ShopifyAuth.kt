package app.account

import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import metrics.EventParams
import events.EventAction
import events.EventCategory
import org.json.JSONObject

/**
 * Entry points for Storefront account calls. Most start a response-time metric, then enqueue a
 * GraphQL call whose result arrives later through the passed lambdas, never as a return value.
 */
class ShopifyAuth {

    companion object {
        val instance: Companion get() = this

        fun loginWithMultipass(
            multiPassToken: String,
            onShopifyLoginSuccess: (UserSession) -> Unit,
            onErrorReturn: (Throwable) -> Unit
        ) {

            // The metric label is the action label plus the response-time label. The response side
            // has to record the same category and label, as LoginQueryCallback does for LOGIN.
            EngineeringMetrics.reporter.startEvent(
                EventCategory.LOGIN,
                EventAction.LOGIN.label() + EventParams.RESPONSE_TIME.label()
            )

            // Failures from building the client or enqueueing are only printed inside
            // enqueueMutation, so neither lambda runs in that case.
            enqueueMutation(
                StorefrontQueries.instance.multipassMutation(
                    multiPassToken
                ),
                MultipassCallback(onErrorReturn, onShopifyLoginSuccess),
                MultipassFailureCallback(onErrorReturn)
            )
        }


        fun loginWithEmail(
            email: String, password: String,
            onSuccess: (UserSession) -> Unit,
            onFailure: (Throwable) -> Unit
        ) {

            EngineeringMetrics.reporter.startEvent(
                EventCategory.LOGIN,
                EventAction.LOGIN.label() + EventParams.RESPONSE_TIME.label()
            )

            val mutationQuery = StorefrontQueries.instance.loginMutation(email, password)
            enqueueMutation(
                mutationQuery,
                LoginMutationCallback(email, onFailure, onSuccess),
                LoginFailureCallback(email, onFailure)
            )
        }

        fun resetPassword(
            email: String,
            onResetPasswordCallSuccess: (GraphResponse<Storefront.Mutation>) -> Unit,
            onResetPasswordCallFailure: (String) -> Unit
        ) {
            EngineeringMetrics.reporter.startEvent(
                EventCategory.RESET_PASSWORD,
                EventAction.RESET_PASSWORD.label() + EventParams.RESPONSE_TIME.label()
            )

            MyApplicationKt.createGraphClient().mutateGraph(
                StorefrontQueries.instance.resetPasswordMutation(
                    email
                )
            ).enqueue(ResetPasswordCallback(onResetPasswordCallFailure, onResetPasswordCallSuccess))
        }

        fun register(
            firstName: String, lastName: String, email: String, password: String, phone: String,
            onShopifyRegisterSuccess: (UserSession) -> Unit,
            onErrorReturn: (Throwable) -> Unit
        ) {

            EngineeringMetrics.reporter.startEvent(
                EventCategory.REGISTER,
                EventAction.REGISTER.label() + EventParams.RESPONSE_TIME.label()
            )

            // Profile fields for the register callback. The password is left out of this JSON and
            // passed to the callback as its own argument.
            val obj = JSONObject()
            obj.put("firstName", firstName)
            obj.put("lastName", lastName)
            obj.put("email", email)
            obj.put("phone", phone)
            val params: String = obj.toString()

            // This call has no try/catch, so an exception while building or enqueueing reaches the
            // caller instead of onErrorReturn.
            MyApplicationKt.createGraphClient().mutateGraph(
                StorefrontQueries.instance.registerMutation(
                    firstName, lastName, email, password, phone
                )
            ).enqueue(
                CustomerRegisterCallback(
                    password,
                    onShopifyRegisterSuccess,
                    onErrorReturn,
                    params
                )
            )
        }

        fun deleteAddress(
            addressId: String,
            onSuccessString: (String) -> Unit,
            onErrorReturn: (Throwable) -> Unit
        ) {
            EngineeringMetrics.reporter.startEvent(
                EventCategory.ADDRESS,
                EventAction.ADDRESS_DELETE.label() + EventParams.RESPONSE_TIME.label()
            )

            // The error lambda also goes to the mutation builder, so a failure can be reported
            // before any request is sent.
            MyApplicationKt.createGraphClient().mutateGraph(
                StorefrontQueries.instance.deleteAddressMutation(
                    addressId, onErrorReturn
                )
            ).enqueue(DeleteAddressCallback(onErrorReturn, onSuccessString))
        }

        /**
         * This method starts no metric event, yet LoginQueryCallback records a LOGIN response time
         * when the reply arrives.
         */
        fun loginWithAccessToken(
            accessToken: String,
            onSuccess: (UserSession) -> Unit,
            onFailure: (Throwable) -> Unit
        ) {
            enqueueQuery(
                StorefrontQueries.instance.customerQuery(accessToken),
                LoginQueryCallback(onFailure.run { onFailure }, accessToken, onSuccess), ErrorForwardCallback(
                    onFailure.run { onFailure }
                )
            )
        }

        fun renewAccessToken(
            accessToken: String,
            onSuccess: (Storefront.CustomerAccessTokenRenewPayload) -> Unit,
            onFailure: (Throwable) -> Unit
        ) {
            // Only an exception from building the mutation reaches onFailure here. Enqueue
            // failures stay inside enqueueMutation.
            val query: Storefront.MutationQuery
            try {
                query = StorefrontQueries.instance.renewTokenMutation(accessToken)
                enqueueMutation(query, RenewTokenCallback(onFailure.run { onFailure }, onSuccess), RenewTokenFailureCallback(
                    onFailure.run { onFailure }
                ))
            } catch (e: Exception) {
                e.printStackTrace()
                onFailure(Throwable(e))
            }
        }

        // The names other callers use for the calls above.
        fun loginWithShopify(
            email: String, password: String,
            onSuccess: (UserSession) -> Unit,
            onFailure: (Throwable) -> Unit
        ) = loginWithEmail(email, password, onSuccess, onFailure)

        fun loginWithToken(
            multiPassToken: String,
            onShopifyLoginSuccess: (UserSession) -> Unit,
            onErrorReturn: (Throwable) -> Unit
        ) = loginWithMultipass(multiPassToken, onShopifyLoginSuccess, onErrorReturn)

        fun recoverPassword(
            email: String,
            onResetPasswordCallSuccess: (GraphResponse<Storefront.Mutation>) -> Unit,
            onResetPasswordCallFailure: (String) -> Unit
        ) = resetPassword(email, onResetPasswordCallSuccess, onResetPasswordCallFailure)

        fun removeAddress(
            addressId: String,
            onSuccessString: (String) -> Unit,
            onErrorReturn: (Throwable) -> Unit
        ) = deleteAddress(addressId, onSuccessString, onErrorReturn)


        /**
         * Wraps the two lambdas in MutationCallback. Exceptions thrown while creating or
         * enqueueing are printed and swallowed.
         */
        private fun enqueueMutation(
            query: Storefront.MutationQuery,
            onMutaGraphCallSuccess: (GraphResponse<Storefront.Mutation>) -> Unit,
            onMutaGraphCallFailure: (String) -> Unit
        ) {
            try {
                MyApplicationKt.createGraphClient().mutateGraph(query)
                    .enqueue(MutationCallback(onMutaGraphCallSuccess, onMutaGraphCallFailure))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Same as enqueueMutation, but for read queries through queryGraph.
         */
        private fun enqueueQuery(
            query: Storefront.QueryRootQuery,
            onQueryGraphCallSuccess: (GraphResponse<Storefront.QueryRoot>) -> Unit,
            onQueryGraphCallFailure: (String) -> Unit
        ) {
            try {
                MyApplicationKt.createGraphClient().queryGraph(query)
                    .enqueue(QueryCallback(onQueryGraphCallSuccess, onQueryGraphCallFailure))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
