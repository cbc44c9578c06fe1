package app.repository

import app.countries.CountriesResponse
import com.qualaro.model.AppConstants
import com.qualaro.utils.LanguageUtils
import helpers.ApiCall
import network.BackendApi

/** The address form's data on the back end: the countries the store ships to. */
class AddressRepository(private val api: BackendApi) {
    fun countries(): ApiCall<CountriesResponse> = ApiCall { api.shippingCountries(AppConstants.APP_ID, LanguageUtils.getLanguageCode()) }
}
