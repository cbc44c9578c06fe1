package requests

/** Asks the custom delivery of an area (barangay) for a cart of the given value. */
data class CustomDeliveryRequest(
    val appid: String? = null,
    val selectedBarangay: String? = null,
    val cartTotal: Double? = null
)
