// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
// Why a call failed without a GraphQL answer.
package com.shopify.buy3;

public abstract sealed class GraphError extends Exception
        permits GraphError.CallCanceledError, GraphError.HttpError, GraphError.NetworkError, GraphError.ParseError {
    private GraphError(String message, Throwable cause) {
        super(message, cause);
    }

    public static final class CallCanceledError extends GraphError {
        public CallCanceledError() {
            super("Call has been canceled", null);
        }
    }

    /** A status other than 2xx; the message reads like "HTTP(401) Unauthorized". */
    public static final class HttpError extends GraphError {
        private final int statusCode;

        public HttpError(int statusCode, String reason) {
            super("HTTP(" + statusCode + ") " + reason, null);
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    public static final class NetworkError extends GraphError {
        public NetworkError(Throwable cause) {
            super("Failed to execute GraphQL http request", cause);
        }
    }

    public static final class ParseError extends GraphError {
        public ParseError(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
