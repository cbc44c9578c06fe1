package ed

/** The register screen's name for the phone country codes. */
typealias CountryCodeResponse = countrycode.CountryCodeResponse
