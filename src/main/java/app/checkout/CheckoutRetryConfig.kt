/*
 * Applies exponential backoff and a limit of 12 attempts to a mutation retry builder; as a
 * function object, it can be passed wherever such a configuration lambda is expected.
 */
package app.checkout

import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront

/**
 * Retry configuration for checkout mutations
 */
object CheckoutRetryConfig : (RetryHandler.Builder<Storefront.Mutation>) -> Unit {
    override fun invoke(builder: RetryHandler.Builder<Storefront.Mutation>) = configureRetry(builder)

    fun configureRetry(builder: RetryHandler.Builder<Storefront.Mutation>) {
        builder.exponentialBackoff(
            1.2f,
        )
        builder.maxAttempts(12)
        builder.build()
    }
}
