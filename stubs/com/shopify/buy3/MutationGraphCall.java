// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
package com.shopify.buy3;

public final class MutationGraphCall extends GraphCall<Storefront.Mutation> {
    MutationGraphCall(String shopDomain, String accessToken, Storefront.MutationQuery query) {
        super(shopDomain, accessToken, query.sel, true);
    }
}
