package app.checkout

import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront

/**
 * Retry configuration for cart operations: exponential backoff with at most 12 attempts.
 */
internal object CheckoutRetryConfig2 : (RetryHandler.Builder<Storefront.Mutation>) -> Unit {
    override fun invoke(builder: RetryHandler.Builder<Storefront.Mutation>) = configureRetry(builder)

    fun configureRetry(builder: RetryHandler.Builder<Storefront.Mutation>) {
        // Each wait is 1.2 times the previous one, and retrying stops after 12 attempts.
        builder.exponentialBackoff(1.2f)

        builder.maxAttempts(12)

        builder.build()
    }
}
