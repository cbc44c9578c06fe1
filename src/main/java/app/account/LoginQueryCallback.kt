/*
 * Completes a login made with an access token the app already holds. The customer query response
 * is first checked for errors and for a missing customer, and then the customer's fields fill a
 * new UserSession. The session becomes current, and the token and the current time are stored in
 * DataStore. A phone number sync is then started, and its success and error callbacks both receive
 * the session and onShopifyLoginSuccess. Exceptions raised along the way go to onErrorReturn.
 */
package app.account

import app.checkout.AddressMapper
import app.checkout.CustomerAccount
import app.helpers.AppLogger
import app.helpers.AppUtils
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront
import com.qualaro.engineeringmetrics.AnalyticsTracker
import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import metrics.AnalyticsEvent
import metrics.EventParams
import events.EventAction
import events.EventCategory

/**
 * accessToken is kept unchanged on the session and in DataStore.
 */
internal class LoginQueryCallback(
    private val onErrorReturn: (Throwable) -> Unit,
    private val accessToken: String,
    private val onShopifyLoginSuccess: (UserSession) -> Unit
) : (GraphResponse<Storefront.QueryRoot>) -> Unit {

    override fun invoke(p1: GraphResponse<Storefront.QueryRoot>) {
        handleLoginResponse(p1)
    }

    fun handleLoginResponse(response: GraphResponse<Storefront.QueryRoot>) {
        val eventCategory: EventCategory = EventCategory.LOGIN
        val eventAction: EventAction = EventAction.LOGIN
        // Recorded before any check, so failed responses are counted under the same label as
        // successful ones.
        EngineeringMetrics.reporter.recordEvent(
            eventCategory,
            eventAction.label() + EventParams.RESPONSE_TIME.label()
        )

        try {
            if (response.hasErrors) {
                // Only the first error is read; it is logged under the login category and action,
                // then passed on as an Exception wrapped in a Throwable.
                val error = response.errors.get(0).message()
                if (error != null) {
                    AppLogger.instance.log(eventCategory.label(), eventAction.label(), error)
                    onErrorReturn.invoke(Throwable((Exception(error))))
                }
                return
            }
            // No customer comes back for an unknown or expired token: that login fails.
            if (response.data?.customer == null) {
                onErrorReturn.invoke(Throwable(Exception("Invalid customer access token")))
                return
            }

            val token = accessToken
            val session = UserSession()
            session.email = response.data!!.customer.email
            session.firstName = response.data!!.customer.firstName
            session.lastName = response.data!!.customer.lastName
            if (response.data!!.customer.phone != null && response.data!!.customer.phone
                    .isNotEmpty()
            ) session.phoneNumber = response.data!!.customer.phone
            if (response.data!!.customer.tags != null && !response.data!!.customer.tags
                    .isEmpty()
            ) session.tags = response.data!!.customer.tags

            // Only null names are replaced here; an empty name stays as it came from the server.
            if (session.firstName == null) session.firstName = ""
            if (session.lastName == null) session.lastName = ""

            // First "" and last "" give the email as the name; first "Ann" and last "" give "Ann
            // ".
            if (session.firstName!!.length == 0 && (session.lastName.isNullOrEmpty())) {
                session.name = session.email
            } else {
                session.name = session.firstName + " " + session.lastName
            }
            // The raw customer id is re-encoded by AppUtils before it becomes the session id that
            // analytics also receives.
            session.id =
                AppUtils.instance.encodeCustomerId(response.data!!.customer.id.toString())
            session.addressList = AddressMapper.instance.mapAddressList(
                response.data!!.customer.addresses, session.email
            )
            session.defaultAddress = AddressMapper.instance.mapAddress(
                response.data!!.customer.defaultAddress,
                session.email
            )
            session.accessToken = token

            // Falls back to the first mapped address when the server gives no default.
            if (session.defaultAddress == null) {
                if (session.addressList.size > 0) session.defaultAddress =
                    session.addressList.get(0)
            }

            // Initials from first and last name, else from the display name
            try {
                // Char plus String yields a String, so the first character of each name is joined
                // through AppConstants.EMPTY_STRING. An empty display name makes get(0) throw, and
                // the catch then sets the constant as the initial.
                if (session.firstName.length > 0 && session.lastName.length > 0) session.initial =
                    session.firstName.toCharArray()
                        .get(0) + AppConstants.EMPTY_STRING + session.lastName.toCharArray().get(0)
                else session.initial = session.name.toCharArray().get(0) + AppConstants.EMPTY_STRING
            } catch (e: Exception) {
                session.initial = AppConstants.EMPTY_STRING
                e.printStackTrace()
            }
            UserSession.setCurrentUser(session)

            // Written after the session is made current. The token is stored along with
            // System.currentTimeMillis() under "LAST RETRY TOKEN TIME"; no expiry is saved on this
            // path.
            DataStore.instance.put("USER ACCESS TOKEN", token)
            DataStore.instance.putLong("LAST RETRY TOKEN TIME", System.currentTimeMillis())

            // onShopifyLoginSuccess is not called in this method; both sync callbacks carry it
            // along with the session.
            CustomerAccount.actions.syncPhoneNumber(
                LoginSuccessCallback(onShopifyLoginSuccess, session),
                LoginErrorCallback(onErrorReturn, onShopifyLoginSuccess, session)
            )
            AnalyticsTracker.instance.track(
                AnalyticsEvent(
                    session.email,
                    session.id
                )
            )
        } catch
        (e: Exception) {
            // Any exception thrown above, including one from the sync or tracking calls, ends up
            // in onErrorReturn.
            e.printStackTrace()
            onErrorReturn(Throwable(e))
        }
    }
}
