/*
 * Builds the address form in code and saves it through AddAddressViewModel. onCreate makes one
 * EditText per field, keyed by name in insertion order. If the addressId extra matches one of the
 * signed-in customer's addresses, the form is filled from it. Countries arrive on
 * countriesLiveData and fill the spinner. submit copies the trimmed fields and the chosen country
 * into addressLiveData and calls viewModel.submit. A saved address arrives either on
 * addressesLiveData, or on addressResultLiveData, in which case it is first saved through the
 * customer-account API. Both paths end in done, which finishes the screen.
 */
package com.qualaro.robin.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.helpers.AppUtils
import app.viewmodel.AddAddressViewModel
import app.viewmodel.CustomerAccountViewModel
import com.qualaro.model.Address
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.utils.ViewUtils
import factory.AddAddressViewModelFactory
import factory.CustomerAccountViewModelFactory

/**
 * The address form (intent extras "source", and "addressId" to change one of the customer's
 * addresses): the store's hints, the countries it ships to, the required fields checked, then the
 * address saved for the customer. Opened from the cart or the order summary, it goes on to the
 * order summary with the saved address.
 */
class NewAddressActivity : AppCompatActivity() {
    lateinit var viewModel: AddAddressViewModel
    /**
     * text and fill read this map with !!, so each name they use must be one of the eight keys
     * added below.
     */
    val fields = LinkedHashMap<String, EditText>()
    lateinit var country: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, AddAddressViewModelFactory(this)).get(AddAddressViewModel::class.java)
        // The hints have to be loaded before the field list below reads them.
        viewModel.loadHints(this)
        val form = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        listOf(
            "firstName" to viewModel.firstNameHint, "lastName" to viewModel.lastNameHint,
            "address1" to viewModel.address1Hint, "address2" to viewModel.address2Hint,
            "city" to viewModel.cityHint, "state" to viewModel.stateHint,
            "zipcode" to viewModel.zipcodeHint, "phone" to viewModel.phoneHint,
        ).forEach { (name, hint) -> fields[name] = EditText(this).also { it.hint = hint; form.addView(it) } }
        country = Spinner(this).also { form.addView(it) }
        val save = Button(this).apply { setText(R.string.save_address) }
        form.addView(save)
        setContentView(ScrollView(this).apply { addView(form) })

        // With no signed-in user, no addressId, or no matching address, this is null and the form
        // starts blank.
        val editing = UserSession.getCurrentUser()?.addressList?.firstOrNull { it.addressID == intent.getStringExtra("addressId") }
        editing?.let { fill(it) }
        // Set to true when an existing address is being edited, false otherwise.
        viewModel.newAddressFlowLiveData.value = editing != null
        viewModel.countriesLiveData.observe(this) { answer ->
            val countries = answer.countries.orEmpty()
            country.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, countries.map { it.name })
            // When the edited address's country code is not in the list, indexOfFirst gives -1 and
            // the selection is left unchanged.
            countries.indexOfFirst { it.code == editing?.countryCode }.takeIf { it >= 0 }?.let { country.setSelection(it) }
        }
        viewModel.loadCountries()
        // The id is null for a new address, so submit sends no addressId.
        save.setOnClickListener { submit(editing?.addressID) }
        viewModel.addressesLiveData.observe(this) { saved -> done(saved) }
        // With new customer accounts the form hands the address over, and it is saved on the customer-account API.
        viewModel.addressResultLiveData.observe(this) { address -> address?.let { saveForCustomerAccount(it) } }
    }

    private fun fill(address: Address) {
        // A null zipcode is replaced with an empty value on the Address itself before it is
        // converted.
        AppUtils.toAddressResponse(address.apply { zipcode = zipcode ?: "" })?.let { r ->
            mapOf("firstName" to r.firstName, "lastName" to r.lastName, "address1" to r.address1, "address2" to r.address2,
                "city" to r.city, "state" to r.state, "zipcode" to r.zipCode, "phone" to r.phoneNumber)
                .forEach { (name, value) -> fields[name]!!.setText(value.orEmpty()) }
        }
    }

    private fun submit(addressId: String?) {
        // getOrNull returns null when no countries are loaded or nothing is selected, so the
        // country and its code are sent as null.
        val chosen = viewModel.countriesLiveData.value?.countries?.getOrNull(country.selectedItemPosition)
        // This needs addressLiveData to hold a value already; copy keeps every field that is not
        // listed here.
        viewModel.addressLiveData.value = viewModel.addressLiveData.value!!.copy(
            addressId = addressId,
            firstName = text("firstName"), lastName = text("lastName"), address1 = text("address1"), address2 = text("address2"),
            city = text("city"), state = text("state"), zipCode = text("zipcode"), phoneNumber = text("phone"),
            country = chosen?.name, countryCode = chosen?.code,
        )
        viewModel.setSelectedCountry(chosen?.name)
        viewModel.submit(this)
    }

    /**
     * Each value is trimmed, so a field holding only spaces is sent empty.
     */
    private fun text(name: String) = fields[name]!!.text.toString().trim()

    private fun saveForCustomerAccount(address: Address) {
        val accounts = ViewModelProvider(this, CustomerAccountViewModelFactory(this)).get(CustomerAccountViewModel::class.java)
        // The access token is read from DataStore under this key and passed on as text.
        accounts.saveCustomerAddress(DataStore.get("NEW CUSTOMER ACCESS TOKEN", "").toString(), address, { saved ->
            viewModel.setLoading(false)
            UserSession.getCurrentUser()?.let { user ->
                user.addressList.removeAll { it.addressID == saved.addressID }
                user.addressList.add(saved)
                if (user.defaultAddress == null) user.defaultAddress = saved
            }
            done(saved)
        }) { error ->
            viewModel.setLoading(false)
            ViewUtils.showToast(this, error)
        }
    }

    private fun done(address: Address) {
        val source = intent.getStringExtra("source")
        // Only the cart and order-summary sources go on to the order summary; every source
        // finishes this screen.
        if (source == "cart" || source == "order_summary") viewModel.openOrderSummary(this, address, source)
        finish()
    }
}
