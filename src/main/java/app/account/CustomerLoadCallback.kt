/*
 * Builds a UserSession from a Storefront customer query response by copying the profile fields,
 * then deriving a display name, initials and a default address. The session is stored as the
 * current user, and then the callbacks, each wrapped together with the user, are passed to
 * CustomerAccount.syncPhoneNumber. The user is then identified to AnalyticsTracker by email and
 * encoded id. Any exception while mapping, including missing response data, goes to onFailure
 * instead.
 */
package app.account

import android.text.TextUtils
import app.analytics.AnalyticsEvent
import app.checkout.AddressMapper
import app.checkout.CustomerAccount
import app.helpers.AppUtils
import com.shopify.buy3.GraphResponse
import com.shopify.buy3.Storefront
import com.qualaro.engineeringmetrics.AnalyticsTracker
import com.qualaro.model.UserSession

class CustomerLoadCallback(
    private val token: Storefront.CustomerAccessToken,
    private val onFailure: (Throwable) -> Unit,
    private val onSuccess: (UserSession) -> Unit
) : (GraphResponse<Storefront.QueryRoot>) -> Unit {

    override fun invoke(response: GraphResponse<Storefront.QueryRoot>) {
        val user = UserSession()
        try {
            val customer = response.data!!.customer
            user.email = customer.email
            user.firstName = customer.firstName
            user.lastName = customer.lastName

            if (!TextUtils.isEmpty(customer.phone)) {
                user.phoneNumber = customer.phone
            }
            if (customer.tags != null && customer.tags.size > 0) {
                user.tags = customer.tags
            }

            // Empty names become "", so the concatenation below never produces "null". For
            // example, firstName null and lastName "Lee" gives the name " Lee".
            if (TextUtils.isEmpty(user.firstName)) user.firstName = ""
            if (TextUtils.isEmpty(user.lastName)) user.lastName = ""

            if (TextUtils.isEmpty(user.firstName) && TextUtils.isEmpty(user.lastName)) {
                user.name = user.email
            } else {
                user.name = user.firstName + " " + user.lastName
            }
            user.id = AppUtils.encodeCustomerId(customer.id.toString())
            user.addressList = AddressMapper.mapAddressList(customer.addresses, user.email)
            user.defaultAddress = AddressMapper.mapAddress(customer.defaultAddress, user.email)
            user.accessToken = token.accessToken

            // When there is no usable default address, the first mapped address stands in for it.
            if (user.defaultAddress == null && user.addressList.size > 0) {
                user.defaultAddress = user.addressList[0]
            }

            // Given "Ann" and "Lee", the initial is "AL". If a name is missing, the first
            // character of the name is used. An empty name, such as a blank email, throws, and the
            // initial falls back to "".
            try {
                if (user.firstName!!.length > 0 && user.lastName!!.length > 0) {
                    user.initial = "" + user.firstName!!.toCharArray()[0] + user.lastName!!.toCharArray()[0]
                } else {
                    user.initial = "" + user.name!!.toCharArray()[0]
                }
            } catch (e: Exception) {
                user.initial = ""
                e.printStackTrace()
            }

            // The session becomes current before the phone sync and the analytics call run.
            UserSession.setCurrentUser(user)
            CustomerAccount.syncPhoneNumber(
                CustomerLoadSuccess(onSuccess, user),
                CustomerLoadFailure(onFailure, onSuccess, user)
            )
            AnalyticsTracker.identifyUser(AnalyticsEvent(user.email, user.id))
        } catch (e: Exception) {
            e.printStackTrace()
            onFailure(Throwable(e))
        }
    }
}
