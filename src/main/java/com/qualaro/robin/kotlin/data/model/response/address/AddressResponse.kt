package com.qualaro.robin.kotlin.data.model.response.address

/** A customer address as the back end and the address screens exchange it. */
data class AddressResponse(
    var addressId: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var address1: String? = null,
    var address2: String? = null,
    var city: String? = null,
    var country: String? = null,
    var countryCode: String? = null,
    var state: String? = null,
    var zipCode: String? = null,
    var phoneNumber: String? = null,
    var company: String? = null
) {
    // The address form's name for the zip code.
    var postalCode: String?
        get() = zipCode
        set(value) { zipCode = value }
}
