/*
 * Each function returns a fixed key for the address form's text lookup; all but phoneErrorKey name
 * a field's hint.
 */
package app.translation

/** Translation keys of the address form. */
object TranslationKeys {
    fun phoneErrorKey() = "enter_phone_message"
    fun firstNameKey() = "firstname_hint"
    fun lastNameKey() = "lastname_hint"
    fun address1Key() = "address1_hint"
    fun address2Key() = "address2_hint"
    fun cityKey() = "city_hint"
    fun stateKey() = "state_hint"
    fun zipcodeKey() = "zipcode_hint"
    fun phoneKey() = "phonenumber_hint"
}
