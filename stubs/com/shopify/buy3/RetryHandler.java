// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
// Retries a call that failed (a Failure, never a Success with GraphQL errors), waiting
// delay * multiplier^n before retry n, until maxAttempts attempts have been made.
package com.shopify.buy3;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RetryHandler<T> {
    private final long delayMillis;
    private final float multiplier;
    private final int maxAttempts;

    private RetryHandler(long delayMillis, float multiplier, int maxAttempts) {
        this.delayMillis = delayMillis;
        this.multiplier = multiplier;
        this.maxAttempts = maxAttempts;
    }

    public static <T> RetryHandler<T> build(long delay, TimeUnit timeUnit, Function1<Builder<T>, Unit> configure) {
        Builder<T> builder = new Builder<>(timeUnit.toMillis(delay));
        if (configure != null) configure.invoke(builder);
        return builder.build();
    }

    /** Whether the result of attempt number {@code attempt} (0 = the first) is to be retried. */
    boolean retry(GraphCallResult<T> result, int attempt) {
        return result instanceof GraphCallResult.Failure && attempt + 1 < maxAttempts;
    }

    long delayMillis(int attempt) {
        return (long) (delayMillis * Math.pow(multiplier, attempt));
    }

    public static final class Builder<T> {
        private final long delayMillis;
        private float multiplier = 1f;
        private int maxAttempts = 3;

        Builder(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        public Builder<T> exponentialBackoff(float multiplier) {
            this.multiplier = multiplier;
            return this;
        }

        public Builder<T> maxAttempts(int maxAttempts) {
            this.maxAttempts = maxAttempts;
            return this;
        }

        public RetryHandler<T> build() {
            return new RetryHandler<>(delayMillis, multiplier, maxAttempts);
        }
    }
}
