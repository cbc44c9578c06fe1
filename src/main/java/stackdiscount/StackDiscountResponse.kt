package stackdiscount

/** A cart's amounts after its discount codes were applied one after the other. */
class StackDiscountResponse {
    var status: String? = null
    var subtotal: Double? = null
    var discountTotal: Double? = null
    var total: Double? = null
    var applied: List<AppliedDiscount>? = null

    class AppliedDiscount {
        var code: String? = null
        var amount: Double? = null
    }
}
