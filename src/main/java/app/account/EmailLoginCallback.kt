/*
 * Turns a customer query response into a UserSession after an email login and passes it on. invoke
 * forwards to handleEmailLoginResponse. That method records the login timing metric and reports
 * GraphQL errors through onErrorReturn. Otherwise it copies the customer's fields into a new
 * session, stores the token and its expiry in DataStore, makes the session current and starts a
 * phone number sync whose callbacks finish the login. Any exception while building the session is
 * caught and passed to onErrorReturn.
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
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.data.manager.DataStore
import metrics.AnalyticsEvent
import metrics.EventParams
import events.EventAction
import events.EventCategory

/**
 * email is used only for the error log line; token supplies the access token and expiry that are
 * saved.
 */
internal class EmailLoginCallback(
    private val onErrorReturn: (Throwable) -> Unit,
    private val email: String,
    private val token: Storefront.CustomerAccessToken,
    private val onShopifyLoginSuccess: (UserSession) -> Unit
) : (GraphResponse<Storefront.QueryRoot>) -> Unit {

    override fun invoke(p1: GraphResponse<Storefront.QueryRoot>) {
        handleEmailLoginResponse(p1)
    }

    fun handleEmailLoginResponse(response: GraphResponse<Storefront.QueryRoot>) {
        val eventCategory: EventCategory = EventCategory.LOGIN
        val eventAction: EventAction = EventAction.LOGIN
        // Uses the same category and label string that ShopifyAuth's login methods pass to
        // startEvent.
        EngineeringMetrics.reporter.recordEvent(
            eventCategory,
            eventAction.label() + EventParams.RESPONSE_TIME.label()
        )
        try {
            if (response.hasErrors) {
                // Only the first error's message is used; the caller is told before the log entry
                // is written, and the return skips all session building.
                onErrorReturn.invoke(Throwable(response.errors.get(0).message()))
                AppLogger.instance.log(
                    eventCategory.label(),
                    email,
                    response.errors.get(0).message()
                )
                return
            }
            // A null data or customer makes the reads below throw, and the outer catch turns that
            // into a call to onErrorReturn.
            val customer = response.data!!.customer
            val session = UserSession()
            session.email = customer.email
            session.firstName = customer.firstName
            session.lastName = customer.lastName
            if (customer.phone != null && customer.phone.isNotEmpty()) session.phoneNumber =
                customer.phone
            if (customer.tags != null && customer.tags.size > 0) session.tags = customer.tags

            // Null and empty names both become empty strings, so the checks after this only need
            // to test length.
            if (session.firstName == null || session.firstName!!.length == 0) session.firstName =
                ""
            if (session.lastName == null || session.lastName!!.length == 0) session.lastName =
                ""

            // The display name falls back to the email only when both names are empty; otherwise
            // the two are joined with a space, so "" and "Lee" give " Lee" and "Ann" and "" give
            // "Ann ".
            if (session.firstName == null || (session.firstName!!.length == 0)) {
                if (session.lastName == null || session.lastName.isNullOrEmpty()) session.name =
                    session.email
                else session.name = session.firstName + " " + session.lastName
            } else session.name = session.firstName + " " + session.lastName

            session.id = AppUtils.instance.encodeCustomerId(customer.id.toString())
            session.addressList = AddressMapper.instance.mapAddressList(
                customer.addresses,
                session.email
            )
            session.defaultAddress = AddressMapper.instance.mapAddress(
                customer.defaultAddress,
                session.email
            )
            session.accessToken = token.accessToken
            DataStore.instance.put("USER ACCESS TOKEN", token.accessToken)
            DataStore.instance.put("USER ACCESS TOKEN EXPIRY", token.expiresAt.toString())
            // With no default address from the server, the first mapped address, if there is one,
            // takes its place.
            if (session.defaultAddress == null) {
                if (session.addressList.size > 0) session.defaultAddress =
                    session.addressList.get(0)
            }

            // Initials from first and last name, else from the display name
            try {
                // For "Ann" and "Lee" this gives "AL"; with only "Ann" it takes the first
                // character of the name "Ann ", giving "A". An empty name makes get(0) throw, and
                // the catch below leaves an empty initial.
                if (session.firstName.length > 0 && session.lastName.length > 0) session.initial =
                    ((session.firstName.toCharArray().get(0).toString() + "").toString()) + ((session.lastName.toCharArray()
                        .get(0).toString() + "").toString())
                else session.initial =
                    (session.name.toCharArray().get(0).toString() + "").toString()
            } catch (e: Exception) {
                session.initial = ""
                e.printStackTrace()
            }
            // The session is made current before the phone sync starts. This method never calls
            // onShopifyLoginSuccess itself; both sync callbacks receive it together with the
            // session.
            UserSession.setCurrentUser(session)

            CustomerAccount.actions.syncPhoneNumber(
                EmailLoginSuccessCallback(onShopifyLoginSuccess, session),
                EmailLoginErrorCallback(onErrorReturn, onShopifyLoginSuccess, session)
            )
            // Tracked right after the sync is started, using the encoded id rather than the raw
            // customer id.
            AnalyticsTracker.instance.track(
                AnalyticsEvent(
                    session.email,
                    session.id
                )
            )
        } catch
        (e: Exception) {
            e.printStackTrace()
            onErrorReturn(Throwable(e))
        }
    }
}
