package requests

/** The private delivery the customer chose for an order: service, delivery date and slot. */
data class PrivateDeliveryCheckoutRequest(
    val serviceOption: String? = null,
    val deliveryDate: String? = null,
    val selectedSlotDate: String? = null,
    val selectedSlotTime: String? = null
)
