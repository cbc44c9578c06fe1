/*
 * Gson fills these types from the back end's JSON: the "webviews" object holds one list of Banner
 * per product-page slot, and CartWebViewResponse reuses Banner for its own slots. Each property
 * reads the JSON key named in its SerializedName, so only the Kotlin names can change without
 * breaking parsing.
 */
package com.qualaro.robin.kotlin.data.model.response

import com.google.gson.annotations.SerializedName

/** The web views the product page shows, per slot. */
data class ProductDetailWebViewResponse(
    @SerializedName("webviews") val webviews: Webviews? = null
) {
    /**
     * Each slot's list stays null when its key is missing from the JSON, so readers must
     * null-check every slot before showing it.
     */
    data class Webviews(
        @SerializedName("above_image_carousel") val aboveImageCarousel: List<Banner>? = null,
        @SerializedName("above_product_details") val aboveProductDetails: List<Banner>? = null,
        @SerializedName("above_variants") val aboveVariants: List<Banner>? = null,
        @SerializedName("above_add_to_cart") val aboveAddToCart: List<Banner>? = null,
        @SerializedName("above_product_description") val aboveProductDescription: List<Banner>? = null,
        @SerializedName("above_recently_viewed") val aboveRecentlyViewed: List<Banner>? = null,
        @SerializedName("below_recently_viewed") val belowRecentlyViewed: List<Banner>? = null,
        @SerializedName("hidden") val hidden: List<Banner>? = null
    )

    /** One web view: its content (HTML or a url), the content's type and whether it shows. */
    data class Banner(
        @SerializedName("content") val content: String? = null,
        @SerializedName("content_type") val contentType: String? = null,
        @SerializedName("source_type") val sourceType: String? = null,
        @SerializedName("visibility") val visibility: Boolean? = true,
        @SerializedName("should_send_triggers") val shouldSendTriggers: Boolean = false
    )
}
