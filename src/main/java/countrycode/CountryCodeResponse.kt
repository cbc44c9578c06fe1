package countrycode

/** The phone country codes the back end knows: region code ("US") and dial code ("+1"). */
data class CountryCodeResponse(val status: String, val data: List<CountryCode>?) {
    data class CountryCode(val code: String?, val dialCode: String?)
}
