package request

/** Body of a ShopFlo checkout: the lines (unit prices) and the cart-level discounts. */
class ShopFloCheckoutRequest(
    var lineItems: ArrayList<ShopFloLineItem> = ArrayList(),
    var discounts: ArrayList<ShopFloDiscount> = ArrayList()
)

class ShopFloLineItem(
    var id: String? = null,
    var quantity: Int? = null,
    var name: String? = null,
    var images: ArrayList<String>? = null,
    var linePrice: ShopFloLinePrice? = null
)

/** A line's unit price, its tax and the discounts off each unit. */
class ShopFloLinePrice(
    var total: String? = null,
    var subTotal: String? = null,
    var tax: ShopFloTax? = null,
    var discounts: ArrayList<ShopFloPriceDiscount>? = null
)

class ShopFloTax(
    var amount: String? = null,
    var included: Boolean? = null
)

class ShopFloPriceDiscount(
    var code: String? = null,
    var amount: String? = null
)

class ShopFloDiscount(
    var type: String? = null,
    var code: String? = null,
    var title: String? = null,
    var amount: String? = null
)
