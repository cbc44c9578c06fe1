package app.countries

/** The countries the store ships to, each with its ISO code and name. */
data class CountriesResponse(val countries: List<Country>? = null) {
    data class Country(val code: String = "", val name: String = "")
}
