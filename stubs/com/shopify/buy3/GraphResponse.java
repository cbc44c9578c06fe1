// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
// The answer to one call: the data asked for and the GraphQL errors, if any.
package com.shopify.buy3;

import com.shopify.graphql.support.Error;

import java.util.Collections;
import java.util.List;

public final class GraphResponse<T> {
    private final T data;
    private final List<Error> errors;

    public GraphResponse(T data, List<Error> errors) {
        this.data = data;
        this.errors = errors == null ? Collections.emptyList() : Collections.unmodifiableList(errors);
    }

    public T getData() {
        return data;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public boolean getHasErrors() {
        return !errors.isEmpty();
    }

    @Override
    public String toString() {
        return "GraphResponse(data=" + data + ", errors=" + errors + ")";
    }
}
