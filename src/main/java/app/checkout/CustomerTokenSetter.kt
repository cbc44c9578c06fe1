package app.checkout

import com.shopify.buy3.Storefront

/**
 * Sets the customer access token on a cart buyer identity input
 */
internal class CustomerTokenSetter(
    private val input: Storefront.CartBuyerIdentityInput,
) {
    /**
     * Mutates the input given to the constructor; the token is set unchanged.
     */
    fun setToken(token: String) {
        input.setCustomerAccessToken(token)
    }
}
