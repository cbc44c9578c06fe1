package countrycode

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Currency
import java.util.Locale

/** A country: ISO code, name, currency and telephone dialling code. */
data class CountryInfo(val code: String, val name: String, val currencyCode: String, val dialCode: String) {
    companion object {
        /** The country with this ISO code, or null for a code that names none. */
        @JvmStatic
        fun fromCode(code: String): CountryInfo? {
            val upper = code.uppercase(Locale.ROOT)
            if (upper !in Locale.getISOCountries()) return null
            val locale = Locale("", upper)
            val currency = try {
                Currency.getInstance(locale)?.currencyCode ?: ""
            } catch (e: IllegalArgumentException) {
                ""
            }
            val dialCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(upper)
            return CountryInfo(upper, locale.getDisplayCountry(Locale.ENGLISH), currency, "+$dialCode")
        }
    }
}
