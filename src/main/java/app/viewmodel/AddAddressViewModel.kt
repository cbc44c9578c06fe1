/*
 * Backs an address entry screen: it holds the form's address and country list in LiveData, loads
 * localized field hints, and checks the entered fields against the address page configuration
 * before sending them on. submit checks connectivity first, then validateInput runs the checks in
 * a fixed order and stops at the first failure with an alert dialog. Once every check passes, the
 * address is converted and either published to addressResultLiveData, sent as an update through
 * saveAddress, or sent as a create through addAddress. loadingLiveData is raised and cleared
 * around these steps. openOrderSummary stores the result on the current order and moves on.
 */
package app.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.checkout.AddressMapper
import app.countries.CountriesResponse
import app.dialog.AlertDialogHelper
import app.helpers.AppUtils
import app.product.ApiCallback
import app.repository.AddressRepository
import app.resources.StringRes
import app.translation.TranslationKeys
import com.qualaro.model.Address
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.activity.OrderSummaryActivity
import com.qualaro.robin.kotlin.data.model.response.address.AddressResponse
import com.qualaro.utils.LanguageUtils
import com.qualaro.utils.ViewUtils
import kotlinx.coroutines.launch

class AddAddressViewModel(
    private val repository: AddressRepository,
) : ViewModel(), ViewUtils.NetworkListener {

    /**
     * Falls back to the platform default typeface when no app typeface is configured.
     */
    val typeface = AppConstants.TYPEFACE_DEFAULT ?: Typeface.DEFAULT
    /**
     * Parsed once when the view model is built; Color.parseColor throws IllegalArgumentException
     * for a string it cannot read, so construction fails in that case.
     */
    val buttonColor = Color.parseColor(AppConstants.BUY_BUTTON_COLOR)

    // -------------------------
    // LiveData
    // -------------------------
    val addressLiveData = MutableLiveData(AddressResponse())
    /**
     * Filled by loadCountries on success; the same response also decides whether the postal code
     * length check stays on.
     */
    val countriesLiveData = MutableLiveData<CountriesResponse>()

    private val validatingLiveData = MutableLiveData(false)
    /**
     * Written with setValue, so it must only be changed on the main thread; callback paths below
     * reach it through viewModelScope for that reason.
     */
    val loadingLiveData = MutableLiveData(false)
    val updatingLiveData = MutableLiveData(false)
    /**
     * Receives the address returned by a successful update in saveAddress.
     */
    val addressesLiveData = MutableLiveData<Address>()
    /**
     * Receives the converted address directly, with no network call, when new customer accounts
     * are enabled.
     */
    val addressResultLiveData = MutableLiveData<Address?>()
    /**
     * When true, a valid form is sent as an update via saveAddress; otherwise it is created via
     * addAddress.
     */
    val newAddressFlowLiveData = MutableLiveData(false)
    val enabledLiveData = MutableLiveData(true)

    // -------------------------
    // Flags
    // -------------------------
    private var selectedCountry: String? = ""

    fun getSelectedCountry(): String? = selectedCountry

    /**
     * Three states matter in validateInput: false (the default) turns on the digit-count check,
     * while true and null both skip it, because only an exact false matches.
     */
    private var pincodeVerified: Boolean? = false

    fun setPincodeVerified(value: Boolean?) {
        pincodeVerified = value
    }

    fun setSelectedCountry(m: String?) {
        selectedCountry = m
    }

    // -------------------------
    // Hints
    // -------------------------
    var firstNameHint = ""
        private set
    var lastNameHint = ""
        private set
    var address1Hint: String? = ""
        private set
    var address2Hint: String? = ""
        private set
    var cityHint: String? = ""
        private set
    var stateHint: String? = ""
        private set
    var zipcodeHint: String? = ""
        private set
    var phoneHint: String? = ""
        private set

    // -------------------------
    // Network listener
    // -------------------------
    override fun onFlowSelected(flow: String?) {
    }

    // -------------------------
    // Alert helpers
    // -------------------------
    private fun showAlert(context: Context, msg: String) {
        // The context must be an Activity, since the cast throws ClassCastException for any other
        // Context.
        val helper = AlertDialogHelper()
        helper.showMessageDialog(
            context as Activity,
            context.resources.getString(StringRes.title_message_text),
            msg
        )
    }

    // -------------------------
    // Validation
    // -------------------------
    private fun validateInput(context: Context) {
        // First name is checked unconditionally; every later field is checked only when its config
        // value is exactly the string "required", and any other value skips it.
        if (addressLiveData.value?.firstName.isNullOrEmpty()) {
            showAlert(
                context,
                context.resources.getString(StringRes.enter_first_name_message)
            )
            return
        }

        if (AppConfig.addressPageConfig.lastName == "required" &&
            addressLiveData.value?.lastName.isNullOrEmpty()
        ) {
            showAlert(
                context,
                context.resources.getString(StringRes.enter_last_name_message)
            )
            return
        }

        if (AppConfig.addressPageConfig.address1 == "required" &&
            addressLiveData.value?.address1.isNullOrEmpty()
        ) {
            showAlert(
                context,
                context.resources.getString(StringRes.enter_address_message)
            )
            return
        }

        if (AppConfig.addressPageConfig.address2 == "required" &&
            addressLiveData.value?.address2.isNullOrEmpty()
        ) {
            showAlert(
                context,
                context.resources.getString(StringRes.enter_address_message)
            )
            return
        }

        if (AppConfig.addressPageConfig.city == "required" &&
            addressLiveData.value?.city.isNullOrEmpty()
        ) {
            showAlert(
                context,
                context.resources.getString(StringRes.enter_city_message)
            )
            return
        }

        if (AppConfig.addressPageConfig.state == "required" &&
            addressLiveData.value?.state.isNullOrEmpty()
        ) {
            showAlert(
                context,
                context.resources.getString(StringRes.enter_state_message)
            )
            return
        }

        if (AppConfig.addressPageConfig.phoneNumber == "required") {
            if (addressLiveData.value?.phoneNumber.isNullOrEmpty()) {
                showAlert(
                    context,
                    LanguageUtils.fetchTranslation(
                        TranslationKeys.phoneErrorKey(),
                        context.resources.getString(StringRes.enter_phone_message)
                    )
                )
                return
            } else if (!addressLiveData.value?.phoneNumber.isNullOrEmpty() &&
                !addressLiveData.value?.countryCode.isNullOrEmpty() &&
                !AppUtils.isValidPhoneNumber(
                    addressLiveData.value?.phoneNumber!!,
                    addressLiveData.value?.countryCode!!
                )
            ) {
                showAlert(
                    context,
                    LanguageUtils.fetchTranslation(
                        TranslationKeys.phoneErrorKey(),
                        context.resources.getString(StringRes.enter_phone_message)
                    )
                )
                return
            }
        }

        if (AppConfig.addressPageConfig.zipcode == "required" &&
            addressLiveData.value?.postalCode.isNullOrEmpty()
        ) {
            showAlert(
                context,
                context.resources.getString(StringRes.enter_zipcode_message)
            )
            return
        }

        // Repeats the postal code check on the trimmed value, so a code made only of spaces, which
        // passes the check above, is rejected here.
        if (AppConfig.addressPageConfig.zipcode == "required" &&
            addressLiveData.value?.postalCode?.trim().isNullOrEmpty()
        ) {
            showAlert(
                context,
                context.resources.getString(StringRes.enter_zipcode_message)
            )
            return
        }

        // The digit count is only enforced while a single country is available
        if (AppConfig.addressPageConfig.zipcode == "required" &&
            pincodeVerified == false &&
            addressLiveData.value?.postalCode?.length != AppConfig.addressPageConfig.pincodeDigitCount
        ) {
            // Example: with pincodeDigitCount 6, "12345" has length 5 and is rejected; a null
            // postal code gives a null length, which also differs from the count and is rejected.
            showAlert(
                context,
                context.resources.getString(StringRes.enter_zipcode_message)
            )
            return
        }

        // Reached only after every check passes; viewModelScope runs on the main dispatcher, so
        // loadingLiveData can be set directly.
        viewModelScope.launch {
            loadingLiveData.value = true

            val address =
                AppUtils.toAddressModel(addressLiveData.value)

            // A null conversion result runs no branch and sends nothing.
            address?.let {
                when {
                    // The branches are tried in order, so the account setting wins over the
                    // update/create choice and skips both network calls.
                    AppConfig.newCustomerAccountEnabled ->
                        addressResultLiveData.postValue(it)

                    newAddressFlowLiveData.value == true ->
                        saveAddress(context, it)

                    else ->
                        addAddress(context, it)
                }
            }
        }
    }

    /**
     * The callback is attached after the dialog is shown and runs when the user presses OK; the
     * context must be an Activity.
     */
    fun showAlertWithCallback(
        context: Context,
        title: String,
        message: String,
        onOkayClick: () -> Unit,
    ) {
        val helper = AlertDialogHelper()
        helper.showMessageDialog(context as Activity, title, message)
        helper.setOnOkayClick { onOkayClick() }
    }

    // -------------------------
    // API calls
    // -------------------------
    fun saveAddress(context: Context, address: Address) {
        // Under a soft restriction, loading is cleared and an app update dialog replaces the
        // network call.
        if (AppConfig.newAddonObject.restrictShopifySdkCall.android.softRestriction) {
            setLoading(false)
            AppUtils.showAppUpdateDialog(context)
            return
        }

        AddressMapper.updateAddress(
            address,
            object : ApiCallback<Address> {
                // Keeps the cached user session in step with the server: addresses are matched by
                // decoded ID, not by raw ID text. Both the default address and the list entry are
                // refreshed only when the user already has a default address.
                override fun onSuccess(address: Address) {
                    if (UserSession.getCurrentUser().defaultAddress != null) {
                        if (AppUtils.decodeAddressId(
                                UserSession.getCurrentUser().defaultAddress.addressID
                            ) ==
                            AppUtils.decodeAddressId(address.addressID)
                        ) {
                            UserSession.getCurrentUser().defaultAddress =
                                address
                        }

                        for ((i, item) in UserSession.getCurrentUser().addressList.withIndex()) {
                            if (AppUtils.decodeAddressId(item.addressID) ==
                                AppUtils.decodeAddressId(address.addressID)
                            ) {
                                // The entry is replaced at the same index so list order is kept;
                                // the break right after stops iteration over the list that was
                                // just modified.
                                UserSession.getCurrentUser().addressList.removeAt(i)
                                UserSession.getCurrentUser().addressList.add(i, address)
                                break
                            }
                        }
                    }
                    // Moving the LiveData writes into viewModelScope keeps them on the main thread
                    // whichever thread calls this callback.
                    viewModelScope.launch {
                        setLoading(false)
                        addressesLiveData.value = address
                    }
                }

                override fun onError(errorMessage: String) {
                    viewModelScope.launch {
                        setLoading(false)
                        showAlert(context, errorMessage)
                    }
                }
            }
        )
    }

    /**
     * Same soft-restriction guard as saveAddress; on success and error the handling is left to
     * AddressCallback, which gets this view model and the submitted address.
     */
    fun addAddress(context: Context, address: Address) {
        if (AppConfig.newAddonObject.restrictShopifySdkCall.android.softRestriction) {
            setLoading(false)
            AppUtils.showAppUpdateDialog(context)
            return
        }

        AddressMapper.createAddress(
            address,
            AddressCallback(context, this, address)
        )
    }

    // -------------------------
    // UI helpers
    // -------------------------
    fun loadCountries() {
        // Loading is raised before the request and cleared in both callbacks; only the second one
        // publishes the countries.
        setLoading(true)
        repository.countries().execute(
            { setLoading(false) },
            {
                setLoading(false)
                countriesLiveData.value = it
                try {
                    // More than one country turns off the digit-count check by setting the flag to
                    // true; nothing here sets it back to false. A null country list throws, is
                    // caught and logged, and leaves the flag as it was.
                    if (it.countries!!.size > 1) {
                        setPincodeVerified(true)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        )
    }

    fun setLoading(isLoadStart: Boolean) {
        loadingLiveData.value = isLoadStart
    }

    /**
     * Each hint is the translation for its key, with the bundled string resource as fallback;
     * until this runs, every hint is an empty string.
     */
    fun loadHints(context: Context) {
        firstNameHint =
            LanguageUtils.fetchTranslation(
                TranslationKeys.firstNameKey(),
                context.resources.getString(StringRes.firstname_hint)
            )
        lastNameHint =
            LanguageUtils.fetchTranslation(
                TranslationKeys.lastNameKey(),
                context.resources.getString(StringRes.lastname_hint)
            )
        address1Hint =
            LanguageUtils.fetchTranslation(
                TranslationKeys.address1Key(),
                context.resources.getString(StringRes.address1_hint)
            )
        address2Hint =
            LanguageUtils.fetchTranslation(
                TranslationKeys.address2Key(),
                context.resources.getString(StringRes.address2_hint)
            )
        cityHint =
            LanguageUtils.fetchTranslation(
                TranslationKeys.cityKey(),
                context.resources.getString(StringRes.city_hint)
            )
        stateHint =
            LanguageUtils.fetchTranslation(
                TranslationKeys.stateKey(),
                context.resources.getString(StringRes.state_hint)
            )
        zipcodeHint =
            LanguageUtils.fetchTranslation(
                TranslationKeys.zipcodeKey(),
                context.resources.getString(StringRes.zipcode_hint)
            )
        phoneHint =
            LanguageUtils.fetchTranslation(
                TranslationKeys.phoneKey(),
                context.resources.getString(StringRes.phonenumber_hint)
            )
    }

    fun submit(context: Context) {
        // Offline submissions never reach validation; the network error dialog is shown with this
        // view model as its listener.
        if (ViewUtils.isNetworkAvailable(context)) {
            validateInput(context)
        } else {
            ViewUtils.showNetworkError(context as Activity, this, "")
        }
    }

    fun openOrderSummary(context: Context, address: Address, source: String?) {
        val intent = Intent(context, OrderSummaryActivity::class.java)
        // Only "cart" and "order_summary" change the current order; any other source opens the
        // summary with the order untouched.
        if (source == "cart") {
            AppConfig.getCurrentOrder().shippingAddress = address
        } else if (source == "order_summary") {
            try {
                // For store pickup with store addresses in use, only the phone is copied, so the
                // store shipping address is kept; otherwise the whole address replaces it.
                if (AppConstants.SHOULD_USE_STORE_ADDRESS && AppConfig.getCurrentOrder().storePickup) {
                    AppConfig.getCurrentOrder().shippingAddress.setPhone(
                        address.phone
                    )
                } else {
                    AppConfig.getCurrentOrder().shippingAddress = address
                }
            } catch (ex: Exception) {
                // A failure here is logged and the summary still opens, with the "address_changed"
                // extra set.
                ex.printStackTrace()
            }
            intent.putExtra("address_changed", true)
        }
        context.startActivity(intent)
    }
}
