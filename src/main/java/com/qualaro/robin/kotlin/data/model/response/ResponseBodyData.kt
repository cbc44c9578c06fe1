package com.qualaro.robin.kotlin.data.model.response

/** The answer to the storefront's cartAttributesUpdate request: GraphQL errors and the user errors. */
data class ResponseBodyData(
    val errors: List<Any>? = null,
    val data: Data? = null
) {
    data class Data(val cartAttributesUpdate: CartAttributesUpdate? = null)

    data class CartAttributesUpdate(val userErrors: List<Any>? = null)
}
