package discount

/** A cart's lines and the discount codes to stack on it, in order. */
data class StackDiscountRequest(
    val lineItems: List<StackDiscountLine> = emptyList(),
    val discountCodes: List<String> = emptyList()
)

data class StackDiscountLine(
    val variantId: String? = null,
    val price: Double? = null,
    val quantity: Int? = null
)
