// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
// One object of the in-memory storefront as the projector sees it: its GraphQL type name and,
// per field, a value or a function of the field's arguments.
package com.shopify.buy3.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

final class Src {
    final String type;
    private final Map<String, Function<Map<String, Object>, Object>> fields = new HashMap<>();

    Src(String type) {
        this.type = type;
    }

    Src put(String name, Object value) {
        fields.put(name, args -> value);
        return this;
    }

    Src withArgs(String name, Function<Map<String, Object>, Object> value) {
        fields.put(name, value);
        return this;
    }

    Object resolve(String name, Map<String, Object> args) {
        if ("__typename".equals(name)) return type;
        Function<Map<String, Object>, Object> f = fields.get(name);
        if (f == null) throw new IllegalStateException(type + " has no field " + name);
        return f.apply(args);
    }
}
