// Stand-in for the Shopify client SDK (com.shopify.buy3), written from the app's callers.
// Kotlin, unlike the rest of the stand-in, because the app configures it with a lambda that
// has Config as its receiver ({ httpClient = okHttpClient }), which Java can't declare.
// The HTTP client is accepted but unused: calls are answered in-process by the in-memory
// storefront (com.shopify.buy3.internal.StorefrontStore), which also checks the shop domain
// and the storefront access token as the real service would.
package com.shopify.buy3

import android.content.Context
import okhttp3.OkHttpClient

class GraphClient private constructor(
    val shopDomain: String,
    private val accessToken: String?,
) {
    class Config internal constructor() {
        var httpClient: OkHttpClient? = null
    }

    fun queryGraph(query: Storefront.QueryRootQuery): QueryGraphCall = QueryGraphCall(shopDomain, accessToken, query)

    fun mutateGraph(mutation: Storefront.MutationQuery): MutationGraphCall =
        MutationGraphCall(shopDomain, accessToken, mutation)

    companion object {
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun build(
            context: Context,
            shopDomain: String,
            accessToken: String?,
            configure: Config.() -> Unit,
            locale: String?,
        ): GraphClient {
            Config().configure()
            return GraphClient(shopDomain, accessToken)
        }
    }
}
