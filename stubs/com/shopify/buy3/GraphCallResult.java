// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
// What a call's callback receives: a Success with the response, or a Failure with the error.
package com.shopify.buy3;

public abstract sealed class GraphCallResult<T> permits GraphCallResult.Success, GraphCallResult.Failure {
    private GraphCallResult() {
    }

    public static final class Success<T> extends GraphCallResult<T> {
        private final GraphResponse<T> response;

        public Success(GraphResponse<T> response) {
            this.response = response;
        }

        public GraphResponse<T> getResponse() {
            return response;
        }

        @Override
        public String toString() {
            return "Success(" + response + ")";
        }
    }

    public static final class Failure<T> extends GraphCallResult<T> {
        private final GraphError error;

        public Failure(GraphError error) {
            this.error = error;
        }

        public GraphError getError() {
            return error;
        }

        @Override
        public String toString() {
            return "Failure(" + error + ")";
        }
    }
}
