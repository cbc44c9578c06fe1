package requests

/** The custom delivery the customer chose for an order: service, area, day, pickup time and stock note. */
data class CustomDeliveryCheckoutData(
    val serviceOption: String? = null,
    val selectedBarangay: String? = null,
    val date: String? = null,
    val pickuptime: String? = null,
    val outOfStockNote: String? = null
)
