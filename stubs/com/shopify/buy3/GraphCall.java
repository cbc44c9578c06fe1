// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
// One query or mutation, answered in-process by the in-memory storefront (no network). The
// callback runs on a background thread, or is posted to the Handler when one is given. A
// RetryHandler retries failed attempts with its backoff.
package com.shopify.buy3;

import android.os.Handler;

import com.shopify.buy3.internal.Selection;
import com.shopify.buy3.internal.StorefrontStore;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class GraphCall<T> {
    private static final ExecutorService CALLS = Executors.newCachedThreadPool(daemon("storefront-call-"));
    private static final ScheduledExecutorService RETRIES = Executors.newSingleThreadScheduledExecutor(daemon("storefront-retry-"));

    private final String shopDomain;
    private final String accessToken;
    private final Selection query;
    private final boolean mutation;

    GraphCall(String shopDomain, String accessToken, Selection query, boolean mutation) {
        this.shopDomain = shopDomain;
        this.accessToken = accessToken;
        this.query = query;
        this.mutation = mutation;
    }

    public GraphCall<T> enqueue(Function1<GraphCallResult<T>, Unit> callback) {
        return enqueue(null, null, callback);
    }

    public GraphCall<T> enqueue(Handler callbackHandler, RetryHandler<T> retryHandler,
                                Function1<GraphCallResult<T>, Unit> callback) {
        attempt(0, callbackHandler, retryHandler, callback);
        return this;
    }

    private void attempt(int n, Handler handler, RetryHandler<T> retryHandler, Function1<GraphCallResult<T>, Unit> callback) {
        CALLS.execute(() -> {
            GraphCallResult<T> result = execute();
            if (retryHandler != null && retryHandler.retry(result, n)) {
                RETRIES.schedule(() -> attempt(n + 1, handler, retryHandler, callback),
                        retryHandler.delayMillis(n), TimeUnit.MILLISECONDS);
            } else if (handler != null) {
                handler.post(() -> callback.invoke(result));
            } else {
                try {
                    callback.invoke(result);
                } catch (RuntimeException | java.lang.Error e) {
                    Thread t = Thread.currentThread();
                    t.getUncaughtExceptionHandler().uncaughtException(t, e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private GraphCallResult<T> execute() {
        try {
            StorefrontStore.Outcome o = StorefrontStore.get().execute(shopDomain, accessToken, query, mutation);
            return new GraphCallResult.Success<>(new GraphResponse<>((T) o.data, o.errors));
        } catch (IOException e) {
            return new GraphCallResult.Failure<>(new GraphError.NetworkError(e));
        } catch (StorefrontStore.HttpFailure e) {
            return new GraphCallResult.Failure<>(new GraphError.HttpError(e.status, e.reason));
        } catch (RuntimeException e) {
            // Any RuntimeException thrown by the in-memory store surfaces as a ParseError, even
            // though no response text is parsed here. The SDK reserves ParseError for a response
            // body it cannot parse.
            return new GraphCallResult.Failure<>(new GraphError.ParseError("Failed to parse GraphQL response", e));
        }
    }

    private static ThreadFactory daemon(String prefix) {
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, prefix + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
