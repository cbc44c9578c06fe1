/*
 * Applies exponential backoff and a limit of 12 attempts to a query retry builder; as a function
 * object, it can be passed wherever such a configuration lambda is expected.
 */
package app.checkout

import com.shopify.buy3.RetryHandler
import com.shopify.buy3.Storefront

/**
 * Retry configuration for query operations
 */
object QueryRetryConfig : (RetryHandler.Builder<Storefront.QueryRoot>) -> Unit {
    override fun invoke(builder: RetryHandler.Builder<Storefront.QueryRoot>) = configureRetry(builder)

    fun configureRetry(builder: RetryHandler.Builder<Storefront.QueryRoot>) {
        builder.exponentialBackoff(
            1.2f,
        )
        builder.maxAttempts(12)
        builder.build()
    }
}
