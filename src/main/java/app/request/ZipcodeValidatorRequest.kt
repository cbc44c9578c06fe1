package app.request

/** Body of a postcode check: the store, the destination country and the postcode. */
class ZipcodeValidatorRequest(
    var appid: String? = null,
    var countryCode: String? = null,
    var zipcode: String? = null
)
