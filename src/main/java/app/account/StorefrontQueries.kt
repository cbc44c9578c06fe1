package app.account

import app.helpers.AppUtils
import com.qualaro.model.UserSession
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

/**
 * The Storefront operations of the account calls. Each asks for the fields that its callback
 * reads: the access token and its expiry, the customer with its addresses, and the user errors.
 */
object StorefrontQueries {
    val instance: StorefrontQueries get() = this

    // Addresses read per customer; the largest page the Storefront API serves.
    private const val ADDRESS_PAGE = 250

    fun loginMutation(email: String, password: String): Storefront.MutationQuery =
        Storefront.mutation { mutation ->
            mutation.customerAccessTokenCreate(Storefront.CustomerAccessTokenCreateInput(email, password)) { payload ->
                payload.customerAccessToken { token -> token.accessToken().expiresAt() }
                    .customerUserErrors { error -> error.field().message().code() }
            }
        }

    fun multipassMutation(multipassToken: String): Storefront.MutationQuery =
        Storefront.mutation { mutation ->
            mutation.customerAccessTokenCreateWithMultipass(multipassToken) { payload ->
                payload.customerAccessToken { token -> token.accessToken().expiresAt() }
                    .customerUserErrors { error -> error.field().message().code() }
            }
        }

    fun renewTokenMutation(accessToken: String): Storefront.MutationQuery =
        Storefront.mutation { mutation ->
            mutation.customerAccessTokenRenew(accessToken) { payload ->
                payload.customerAccessToken { token -> token.accessToken().expiresAt() }
                    .userErrors { error -> error.field().message() }
            }
        }

    fun resetPasswordMutation(email: String): Storefront.MutationQuery =
        Storefront.mutation { mutation ->
            mutation.customerRecover(email) { payload ->
                payload.customerUserErrors { error -> error.field().message() }
            }
        }

    fun registerMutation(
        firstName: String, lastName: String, email: String, password: String, phone: String
    ): Storefront.MutationQuery {
        val input = Storefront.CustomerCreateInput(email, password)
            .setFirstName(firstName)
            .setLastName(lastName)
        // An empty phone is left out: the customer is created without one.
        if (phone.isNotEmpty()) input.setPhone(phone)
        return Storefront.mutation { mutation ->
            mutation.customerCreate(input) { payload ->
                payload.customer { customer -> customer.email() }
                    .customerUserErrors { error -> error.field().message() }
            }
        }
    }

    /**
     * Deletes the address with the signed-in customer's token. Without a signed-in customer the
     * error goes to onErrorReturn at once and the mutation asks for nothing.
     */
    fun deleteAddressMutation(addressId: String, onErrorReturn: (Throwable) -> Unit): Storefront.MutationQuery =
        Storefront.mutation { mutation ->
            val accessToken = UserSession.getCurrentUser()?.accessToken
            if (accessToken.isNullOrEmpty()) {
                onErrorReturn(Throwable("No signed-in customer"))
            } else {
                mutation.customerAddressDelete(ID(AppUtils.toMailingAddressId(addressId)), accessToken) { payload ->
                    payload.deletedCustomerAddressId()
                        .customerUserErrors { error -> error.field().message() }
                }
            }
        }

    fun customerQuery(accessToken: String): Storefront.QueryRootQuery =
        Storefront.query { root ->
            root.customer(accessToken) { customer ->
                customer.email().firstName().lastName().phone().tags()
                    .defaultAddress { address -> addressFields(address) }
                    .addresses({ args -> args.first(ADDRESS_PAGE) }) { connection ->
                        connection.edges { edge -> edge.node { address -> addressFields(address) } }
                    }
            }
        }

    /** The address fields that AddressMapper copies. */
    fun addressFields(address: Storefront.MailingAddressQuery) {
        address.firstName().lastName().company().address1().address2().city()
            .province().provinceCode().country().countryCodeV2().zip().phone()
    }
}
