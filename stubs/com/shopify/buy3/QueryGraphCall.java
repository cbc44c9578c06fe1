// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
package com.shopify.buy3;

public final class QueryGraphCall extends GraphCall<Storefront.QueryRoot> {
    QueryGraphCall(String shopDomain, String accessToken, Storefront.QueryRootQuery query) {
        super(shopDomain, accessToken, query.sel, false);
    }
}
