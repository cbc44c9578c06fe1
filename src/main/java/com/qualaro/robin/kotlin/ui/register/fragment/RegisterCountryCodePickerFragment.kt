/*
 * Lists the country codes in the given CountryCodeResponse that have a dial code, each shown as
 * "code dialCode", in a ListView inside a bottom sheet. On a tap the listener gets the dial code
 * and true; when the sheet is cancelled it gets "" and false. A tap does not close the sheet here.
 * The default response has no data, so the list is empty.
 */
package com.qualaro.robin.kotlin.ui.register.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import countrycode.CountryCodeResponse

/** The phone country codes as a list in a bottom sheet; a tap hands the dial code to the register screen. */
class RegisterCountryCodePickerFragment(private val response: CountryCodeResponse = CountryCodeResponse("", null)) : BottomSheetDialogFragment() {
    private var onCountrySelected: ((String, Boolean) -> Unit)? = null

    fun setOnCountrySelected(listener: (dialCode: String, success: Boolean) -> Unit) {
        onCountrySelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Entries without a dial code are dropped here, so the tap position indexes this filtered
        // list and its dial code is never null.
        val codes = response.data.orEmpty().filter { it.dialCode != null }
        val list = ListView(requireContext())
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, codes.map { "${it.code} ${it.dialCode}" })
        list.setOnItemClickListener { _, _, position, _ -> onCountrySelected?.invoke(codes[position].dialCode!!, true) }
        return list
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back or a tap outside the sheet reports an empty code with false.
        onCountrySelected?.invoke("", false)
    }
}
