// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
// One node of the field tree that the Storefront query builders record: a field with its
// arguments (plain Java objects) and its sub-fields, or an inline fragment on a type.
package com.shopify.buy3.internal;

import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Input;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Selection {
    public final String name;
    public final String onType;
    public final Map<String, Object> args;
    public final List<Selection> children = new ArrayList<>();
    /** The directives of an operation (root only), e.g. @inContext(country: US). */
    public final List<Object> directives = new ArrayList<>();

    private Selection(String name, String onType, Map<String, Object> args) {
        this.name = name;
        this.onType = onType;
        this.args = args;
    }

    public static Selection root(String operation) {
        return new Selection(operation, null, Collections.emptyMap());
    }

    /** Adds a field (or returns the same field asked for earlier with equal arguments). */
    public Selection field(String field, Object... namesAndValues) {
        Map<String, Object> a = new LinkedHashMap<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            a.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        for (Selection c : children) {
            if (field.equals(c.name) && c.args.equals(a)) return c;
        }
        Selection c = new Selection(field, null, a);
        children.add(c);
        return c;
    }

    /** Adds an inline fragment "... on Type". */
    public Selection on(String type) {
        for (Selection c : children) {
            if (type.equals(c.onType)) return c;
        }
        Selection c = new Selection(null, type, Collections.emptyMap());
        children.add(c);
        return c;
    }

    /** Renders the tree as GraphQL text, for logs. */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(name.equals("query") ? "" : name + " ");
        for (Object directive : directives) b.append(directive).append(' ');
        body(b);
        return b.toString();
    }

    private void body(StringBuilder b) {
        b.append('{');
        String sep = "";
        for (Selection c : children) {
            b.append(sep);
            sep = " ";
            if (c.onType != null) {
                b.append("... on ").append(c.onType);
            } else {
                b.append(c.name);
                if (!c.args.isEmpty()) {
                    b.append('(');
                    String s = "";
                    for (Map.Entry<String, Object> e : c.args.entrySet()) {
                        b.append(s).append(e.getKey()).append(':');
                        value(b, e.getValue());
                        s = ",";
                    }
                    b.append(')');
                }
            }
            if (!c.children.isEmpty()) c.body(b);
        }
        b.append('}');
    }

    private static void value(StringBuilder b, Object v) {
        if (v instanceof Input) v = ((Input<?>) v).getValue();
        if (v == null) {
            b.append("null");
        } else if (v instanceof String || v instanceof ID) {
            b.append('"').append(v.toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        } else if (v instanceof Number || v instanceof Boolean || v instanceof Enum) {
            b.append(v);
        } else if (v instanceof List) {
            b.append('[');
            String s = "";
            for (Object o : (List<?>) v) {
                b.append(s);
                value(b, o);
                s = ",";
            }
            b.append(']');
        } else {
            b.append('{');
            String s = "";
            for (Field f : v.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    Object o = f.get(v);
                    if (o == null) continue;
                    b.append(s).append(f.getName()).append(':');
                    value(b, o);
                    s = ",";
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a field that can't be read is left out of the log text
                }
            }
            b.append('}');
        }
    }
}
