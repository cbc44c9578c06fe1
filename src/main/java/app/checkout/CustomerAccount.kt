/*
 * Sends customer account mutations (password recovery, name update and phone sync) to the Shopify
 * Storefront GraphQL API, and reports results through callbacks once the enqueued request
 * completes. Every public entry point builds a `Storefront.mutation`, runs it through a client
 * from `MyApplicationKt.createGraphClient()`, and then maps the Success and Failure results onto
 * the caller's callback. The name and phone updates read the access token and the cached customer
 * from `UserSession`. A name update also writes the new names back into that cached customer, but
 * only after the server accepts them. `syncPhoneNumber` chooses a phone from the first saved
 * address and passes it to `updatePhone`.
 */
package app.checkout

import app.analytics.EventAction
import app.analytics.EventCategory
import app.helpers.AppLogger
import app.phone.PhoneCountry
import app.product.ApiCallback
import app.resources.StringRes
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.utils.AppUtils

class CustomerAccount {
    companion object {
        /**
         * The getter returns the companion itself, so
         * `CustomerAccount.actions.recoverPassword(...)` and
         * `CustomerAccount.recoverPassword(...)` call the same functions.
         */
        val actions: Companion get() = this

        /**
         * Requests a password recovery email for the given address.
         * @param email
         * @param callback
         */
        fun recoverPassword(email: String, callback: ApiCallback<Boolean>) {
            // This outer catch only covers building and enqueueing the mutation. If one of those
            // steps throws, the exception is captured and printed, but `callback` is never
            // invoked.
            try {
                val mutationQuery = Storefront.mutation { mutationQuery ->
                    mutationQuery.customerRecover(
                        email
                    ) { query ->
                        query.customerUserErrors { q ->
                            q.field().message()
                        }
                    }
                }

                MyApplicationKt.createGraphClient().mutateGraph(mutationQuery!!)
                    .enqueue { response ->
                        when (response) {
                            is GraphCallResult.Success -> {
                                try {
                                    val user1 = response.response.data!!
                                    // Any customer user error yields one fixed failure text and
                                    // the server's own message is dropped. A null or empty error
                                    // list counts as success.
                                    if (!user1.customerRecover.customerUserErrors.isNullOrEmpty()) {
                                        callback.onError("Password reset Failed")
                                    } else {
                                        callback.onSuccess(true)
                                    }
                                } catch (e: Exception) {
                                    MyApplicationKt.captureException(e, true)
                                    e.printStackTrace()
                                    callback.onError("Password reset Failed")
                                }

                            }
                            is GraphCallResult.Failure -> {
                                // On a transport or GraphQL failure, the raw error message is
                                // passed on, not the fixed text.
                                callback.onError(response.error.message)
                            }
                        }
                    }
            } catch (e: Exception) {
                MyApplicationKt.captureException(e, true)
                e.printStackTrace()
            }
        }

        /**
         * This is the shared update behind `updateName`. It always sets `acceptsMarketing` to true
         * and sends the phone only when a non-empty one is given.
         */
        private fun updateProfile(
            firstName: String, lastName: String, phoneNum: String,
            listener: ApiCallback<Boolean>
        ) {
            try {

                // Prepare input for customer update
                val accessToken = UserSession.getCurrentUser().accessToken
                val newUserInput = Storefront.CustomerUpdateInput()
                    .setFirstName(firstName)
                    .setLastName(lastName).setAcceptsMarketing(true)
                // With an empty `phoneNum`, `setPhone` is never called, so the update carries no
                // phone field.
                if (phoneNum.isNotEmpty()) {
                    newUserInput.setPhone(phoneNum)
                }
                val mutationQuery = Storefront.mutation { mutationQuery ->
                    mutationQuery.customerUpdate(accessToken, newUserInput) { query ->
                        query.customer { q ->
                            q.id().email().firstName().lastName()
                        }
                            .customerUserErrors { q ->
                                q.field().message()
                            }
                    }
                }

                MyApplicationKt.createGraphClient().mutateGraph(mutationQuery!!)
                    .enqueue { response ->
                        when (response) {
                            is GraphCallResult.Success -> {
                                //If errors are returned
                                try {
                                    // Only the first user error's message reaches the listener,
                                    // even if the server returns several.
                                    if (!response.response.data!!.customerUpdate.customerUserErrors.isNullOrEmpty()) {
                                        //Get first error message
                                        val errorMessage =
                                            response.response.data!!.customerUpdate.customerUserErrors.get(
                                                0
                                            ).message
                                        listener.onError(errorMessage)
                                    } else { //customerUpdate Success
                                        // The session is updated only after the server accepts the
                                        // change, so the cached names never get ahead of the
                                        // remote ones. For example, "Ana" and "Lee" give the name
                                        // "Ana Lee".
                                        UserSession.getCurrentUser().firstName = firstName
                                        UserSession.getCurrentUser().lastName = lastName
                                        UserSession.getCurrentUser().name = "$firstName $lastName"
                                        listener.onSuccess(true)
                                    }
                                } catch (ex: Exception) {
                                    listener.onError(MyApplicationKt.getApplication().getResources().getString(StringRes.generic_error_message))
                                    MyApplicationKt.captureException(ex, true)
                                    ex.printStackTrace()
                                }
                            }
                            is GraphCallResult.Failure -> {
                                // Here, unlike in `recoverPassword`, the failure's own message is
                                // replaced by the generic localized string.
                                listener.onError(MyApplicationKt.getApplication().getResources().getString(StringRes.generic_error_message))
                            }
                        }
                    }
            } catch (ex: Exception) {
                listener.onError(MyApplicationKt.getApplication().getResources().getString(StringRes.generic_error_message))
                MyApplicationKt.captureException(ex, true)
                ex.printStackTrace()
            }
        }


        fun updateName(
            firstName: String,
            lastName: String,
            callback: ApiCallback<Boolean>
        ) {
            // The empty phone makes `updateProfile` skip `setPhone`, so only the names and the
            // marketing flag change.
            updateProfile(firstName, lastName, "", callback)
        }

        /*
         * Updates phone number listed on shopify with user's default address phone number.
         * */
        fun syncPhoneNumber(
            onSuccessString: (String) -> Unit,
            onErrorReturn: (Throwable) -> Unit
        ) {
            try {
                // When no one is signed in, the caller is told the call succeeded, with an empty
                // string, and no request is made.
                if (UserSession.getCurrentUser() == null) {
                    onSuccessString.invoke(AppConstants.EMPTY_STRING)
                    return
                }
                // The phone is filled in only when the cached one is null or empty. An existing
                // number ends in immediate success without a network call.
                if ((UserSession.getCurrentUser()
                        .phoneNumber == null) || (UserSession.getCurrentUser()
                        .phoneNumber.length == 0)
                ) {
                    // The first entry of `addressList` is treated as the default address.
                    if (UserSession.getCurrentUser().addressList.size > 0) {
                        val defaultAddress = UserSession.getCurrentUser()
                            .addressList.get(0)

                        // The trim removes leading and trailing spaces and control characters,
                        // meaning anything at or below ' '.
                        var contactNumber = defaultAddress.phone.trim { it <= ' ' }
                        val country = PhoneCountry.forCountryCode(defaultAddress.countryCode)

                        // The number is treated as lacking a country prefix unless it already
                        // starts with the dial code. For example, with a dial code of "+1" and a
                        // phone of "5550100", the result is "+15550100". An empty phone becomes
                        // just the dial code.
                        if (!contactNumber.startsWith(country.dialCode)) {
                            // country code undiscoverable, prepend country dialing code.
                            contactNumber = country.dialCode + contactNumber
                        }

                        // After the prefix step, this is empty only when both the phone and the
                        // dial code were empty. The number is saved locally before the remote
                        // update, so it stays saved even if that update fails.
                        if (contactNumber.isNotEmpty())
                            AppUtils.savePhoneNumber(contactNumber)

                        // Whatever value `updatePhone` reports on success is replaced by an empty
                        // string. Errors are passed through unchanged.
                        updatePhone(contactNumber, onSuccess = {
                            onSuccessString.invoke(AppConstants.EMPTY_STRING)
                        }) {
                            onErrorReturn.invoke(it)
                        }

                    } else {
                        onSuccessString.invoke(AppConstants.EMPTY_STRING)
                    }
                } else {
                    onSuccessString.invoke(AppConstants.EMPTY_STRING)
                }
            } catch (ex: Exception) {
                // Exceptions thrown here are reported to the caller as success, and
                // `onErrorReturn` is not called.
                onSuccessString.invoke(AppConstants.EMPTY_STRING)
                MyApplicationKt.captureException(ex, true)
                ex.printStackTrace()
            }
        }

        private fun updatePhone(
            phoneNum: String,
            onSuccess: (String) -> Unit,
            errorReturn: (Throwable) -> Unit
        ) {
            try {
                // The input carries only the phone, so the names and the marketing flag are not
                // part of this update.
                val customerUpdateInput = Storefront.CustomerUpdateInput()
                customerUpdateInput.setPhone(phoneNum)

                val mutationQuery = Storefront.mutation { mutationQuery ->
                    mutationQuery.customerUpdate(
                        UserSession.getCurrentUser().accessToken, customerUpdateInput
                    ) { query ->
                        query.customerUserErrors { q ->
                            q.field().message()
                        }
                    }
                }
                MyApplicationKt.createGraphClient().mutateGraph(mutationQuery!!)
                    .enqueue { response ->
                        when (response) {
                            is GraphCallResult.Success -> {
                                // The safe calls make a null `data` or a null `customerUpdate`
                                // look like "no errors", so that case reaches `onSuccess`.
                                val userErrors = response.response.data?.customerUpdate?.customerUserErrors
                                if (!userErrors.isNullOrEmpty()) {
                                    errorReturn.invoke(Exception(userErrors[0].message))
                                    // Leaving the lambda here keeps `onSuccess` from also firing
                                    // after the error callback.
                                    return@enqueue
                                }
                                onSuccess.invoke(AppConstants.EMPTY_STRING)
                            }
                            is GraphCallResult.Failure -> {
                                // The failure is logged under the address category with the
                                // update-token action, then handed to the caller.
                                AppLogger.log(
                                    EventCategory.ADDRESS.value,
                                    EventAction.UPDATE_TOKEN.value,
                                    response.error
                                )
                                errorReturn.invoke(response.error)  // error occurred.
                            }
                        }
                    }
            } catch (ex: Exception) {
                // If building or enqueueing throws, neither `onSuccess` nor `errorReturn` is
                // called, so `syncPhoneNumber`'s callbacks never hear back.
                MyApplicationKt.captureException(ex, true)
                ex.printStackTrace()
            }
        }
    }
}
