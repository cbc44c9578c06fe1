/*
 * Lists the current user's addresses from UserSession in a scrolling column that is rebuilt on
 * each onResume, so changes made in NewAddressActivity show on return. Adding and editing both
 * open NewAddressActivity; a null addressId means a new address. Deleting calls one of two
 * AddressViewModel methods, chosen by AppConfig.newCustomerAccountEnabled. Both share one success
 * handler, which drops the address from the cached user and rebuilds the rows.
 */
package com.qualaro.robin.kotlin.ui.myaddress.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AddressViewModel
import com.qualaro.model.Address
import com.qualaro.model.AppConfig
import com.qualaro.model.UserSession
import com.qualaro.robin.R
import com.qualaro.robin.activity.NewAddressActivity
import com.qualaro.robin.kotlin.data.manager.DataStore
import com.qualaro.utils.ViewUtils
import factory.AddressViewModelFactory

/** The customer's addresses (intent extra "source"): each can be changed or deleted, and one added. */
open class MyAddressActivityKt : AppCompatActivity() {
    private lateinit var viewModel: AddressViewModel
    /**
     * Created on first use in onCreate; it is the ScrollView's single child, since a ScrollView
     * holds only one.
     */
    val list by lazy { LinearLayout(this).apply { orientation = LinearLayout.VERTICAL } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.my_addresses_title)
        viewModel = ViewModelProvider(this, AddressViewModelFactory(this)).get(AddressViewModel::class.java)
        setContentView(ScrollView(this).apply { addView(list) })
    }

    override fun onResume() {
        super.onResume()
        // Cleared first because onResume runs on every return and after each delete; without this
        // the rows would repeat.
        list.removeAllViews()
        list.addView(Button(this).apply {
            setText(R.string.edit_address)
            setOnClickListener { open(null) }
        })
        // With no current user only the add button is shown; each address gets a tappable text row
        // plus its own delete button.
        UserSession.getCurrentUser()?.addressList.orEmpty().forEach { address ->
            list.addView(TextView(this).apply {
                // Null or empty parts are dropped, so an address with no address2 shows five lines
                // instead of six.
                text = listOf(address.getName(), address.getAddress1(), address.getAddress2(), address.getCity(), address.getZipcode(), address.getCountry())
                    .filter { !it.isNullOrEmpty() }.joinToString("\n")
                setOnClickListener { open(address.addressID) }
            })
            list.addView(Button(this).apply {
                setText(R.string.delete)
                setOnClickListener { delete(address) }
            })
        }
    }

    /**
     * The "source" extra is passed on from this screen's intent; addressId is null when adding.
     */
    private fun open(addressId: String?) = startActivity(
        Intent(this, NewAddressActivity::class.java).putExtra("source", intent.getStringExtra("source")).putExtra("addressId", addressId)
    )

    private fun delete(address: Address) {
        // Success handler for both delete paths; the string it receives is ignored, and its work
        // runs on the UI thread.
        val removed = { _: String ->
            runOnUiThread {
                UserSession.getCurrentUser()?.let { user ->
                    user.addressList.removeAll { it.addressID == address.addressID }
                    // When the default address was the one deleted, the first remaining address
                    // becomes the default, or null if none are left.
                    if (user.defaultAddress?.addressID == address.addressID) user.defaultAddress = user.addressList.firstOrNull()
                }
                // Called directly to rebuild the rows from the updated user.
                onResume()
            }
        }
        if (AppConfig.newCustomerAccountEnabled) {
            // Whatever DataStore holds is turned into a string; an empty string is used when
            // nothing is stored.
            val token = DataStore.get("NEW CUSTOMER ACCESS TOKEN", "").toString()
            viewModel.deleteAddress(token, address.addressID, removed) { runOnUiThread { ViewUtils.showToast(this, it) } }
        } else {
            viewModel.removeAddress(address.addressID, removed) { ViewUtils.showToast(this, it.message) }
        }
    }
}
