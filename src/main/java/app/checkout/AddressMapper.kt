/*
 * Turns Storefront mailing addresses into the app's Address objects and saves the signed-in
 * customer's address changes. createAddress and updateAddress each build a mutation from toInput.
 * The mutation asks for the saved address's fields and the customer user errors, and is enqueued
 * on a client from createGraphClient. When it completes, report sends one outcome to the callback,
 * and a saved address goes back through mapAddress. The customer access token and email are read
 * from UserSession at the time of each call.
 */
package app.checkout

import app.account.StorefrontQueries
import app.helpers.AppUtils
import app.product.ApiCallback
import com.qualaro.model.Address
import com.qualaro.model.UserSession
import com.qualaro.robin.kotlin.MyApplicationKt
import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

/**
 * Storefront mailing addresses as the app's addresses, and the signed-in customer's address
 * changes (customerAddressCreate, customerAddressUpdate).
 */
object AddressMapper {
    /**
     * Returns the object itself, for callers that write AddressMapper.instance.
     */
    val instance: AddressMapper get() = this

    /**
     * A null connection gives an empty list, and nodes that map to null are skipped, so the list
     * can be shorter than the edges.
     */
    fun mapAddressList(addresses: Storefront.MailingAddressConnection?, email: String?): ArrayList<Address> {
        val list = ArrayList<Address>()
        addresses?.edges?.forEach { edge -> mapAddress(edge.node, email)?.let { list.add(it) } }
        return list
    }

    /**
     * The email is not part of a mailing address, so the caller supplies it. A null address gives
     * null.
     */
    fun mapAddress(mailingAddress: Storefront.MailingAddress?, email: String?): Address? {
        if (mailingAddress == null) return null
        val address = Address()
        address.addressID = mailingAddress.id?.toString()
        address.firstName = mailingAddress.firstName
        address.lastName = mailingAddress.lastName
        address.company = mailingAddress.company
        address.address1 = mailingAddress.address1
        address.address2 = mailingAddress.address2
        address.city = mailingAddress.city
        // Storefront's province becomes the app's state, and toInput maps it back.
        address.state = mailingAddress.province
        address.country = mailingAddress.country
        // The enum constant's name, or null when the code is absent.
        address.countryCode = mailingAddress.countryCodeV2?.name
        address.zipcode = mailingAddress.zip
        address.phone = mailingAddress.phone
        address.email = email
        return address
    }

    /** Saves a new address for the signed-in customer; the stored address goes to the callback. */
    fun createAddress(address: Address, callback: ApiCallback<Address>) {
        val mutation = Storefront.mutation { mutationQuery ->
            mutationQuery.customerAddressCreate(accessToken(), toInput(address)) { payload ->
                payload.customerAddress { fields -> StorefrontQueries.addressFields(fields) }
                    .customerUserErrors { error -> error.field().message() }
            }
        }
        // enqueue returns at once, so the callback runs later, after createAddress has returned.
        MyApplicationKt.createGraphClient().mutateGraph(mutation).enqueue { result ->
            report(result, result.successData()?.customerAddressCreate?.customerUserErrors,
                result.successData()?.customerAddressCreate?.customerAddress, callback)
        }
    }

    /** Saves the changes of one of the signed-in customer's addresses (by its addressID). */
    fun updateAddress(address: Address, callback: ApiCallback<Address>) {
        // The address is identified by its addressID in the form toMailingAddressId produces. An
        // address without an id passes the empty string instead.
        val mutation = Storefront.mutation { mutationQuery ->
            mutationQuery.customerAddressUpdate(
                accessToken(), ID(AppUtils.toMailingAddressId(address.addressID ?: "")), toInput(address)
            ) { payload ->
                payload.customerAddress { fields -> StorefrontQueries.addressFields(fields) }
                    .customerUserErrors { error -> error.field().message() }
            }
        }
        MyApplicationKt.createGraphClient().mutateGraph(mutation).enqueue { result ->
            report(result, result.successData()?.customerAddressUpdate?.customerUserErrors,
                result.successData()?.customerAddressUpdate?.customerAddress, callback)
        }
    }

    private fun accessToken(): String = UserSession.getCurrentUser()?.accessToken ?: ""

    /**
     * The country is sent as the code when one is set, and otherwise as the name.
     */
    private fun toInput(address: Address): Storefront.MailingAddressInput =
        Storefront.MailingAddressInput()
            .setFirstName(address.firstName)
            .setLastName(address.lastName)
            .setCompany(address.company)
            .setAddress1(address.address1)
            .setAddress2(address.address2)
            .setCity(address.city)
            .setProvince(address.state)
            .setCountry(address.countryCode ?: address.country)
            .setZip(address.zipcode)
            .setPhone(address.phone)

    /**
     * Null for a failed call, so report then gets null user errors and a null saved address.
     */
    private fun GraphCallResult<Storefront.Mutation>.successData(): Storefront.Mutation? =
        (this as? GraphCallResult.Success)?.response?.data

    /** The saved address to onSuccess; a failed call, a GraphQL error or a user error to onError. */
    private fun report(
        result: GraphCallResult<Storefront.Mutation>,
        userErrors: List<Storefront.CustomerUserError>?,
        saved: Storefront.MailingAddress?,
        callback: ApiCallback<Address>
    ) {
        // A transport failure is checked first, and only its message is passed on.
        if (result is GraphCallResult.Failure) {
            callback.onError(result.error.message)
            return
        }
        // Every result that is not a Failure is treated as a Success here.
        val response = (result as GraphCallResult.Success).response
        when {
            // GraphQL errors win over user errors, and only the first message of either list is
            // sent. With neither, onSuccess gets the mapped address, which is null when no address
            // came back.
            response.hasErrors -> callback.onError(response.errors[0].message())
            !userErrors.isNullOrEmpty() -> callback.onError(userErrors[0].message)
            else -> callback.onSuccess(mapAddress(saved, UserSession.getCurrentUser()?.email))
        }
    }
}
