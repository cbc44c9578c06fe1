package app.phone

import countrycode.CountryInfo

/** A country's telephone dialling code, by ISO country code. */
class PhoneCountry(val code: String, val dialCode: String) {
    companion object {
        /** The country with this code; a missing or unknown code has an empty dialling code. */
        @JvmStatic
        fun forCountryCode(code: String?): PhoneCountry {
            val info = if (code.isNullOrEmpty()) null else CountryInfo.fromCode(code)
            return PhoneCountry(code ?: "", info?.dialCode ?: "")
        }
    }
}
