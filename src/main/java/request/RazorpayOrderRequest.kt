package request

/** Body of a one-click Razorpay order: the amount, the cart's checkout, the buyer and the lines. */
class RazorpayOrderRequest(
    var amount: Float? = null,
    var checkoutId: String? = null,
    var name: String? = null,
    var currency: String? = null,
    var contact: String? = null,
    var lineItems: ArrayList<RazorpayLineItem> = ArrayList(),
    var total: Float? = null,
    var email: String? = null
)

/** One line of a Razorpay order: the variant, its unit price and quantity. */
class RazorpayLineItem {
    var name: String? = null
    var variantId: String? = null
    var price: Float? = null
    var quantity: Int? = null
}
