package com.qualaro.robin.kotlin.integration.sharebottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualaro.model.Product

/** Shares a product's pictures and description (reselling stores). */
class ShareBottomSheet(
    private val images: ArrayList<Product.ProductImage>? = null,
    description: String? = null
) : BottomSheetDialogFragment() {

    // The description travels in the arguments, which the system keeps when it recreates the sheet.
    init {
        if (description != null) arguments = Bundle().apply { putString("description", description) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply { text = arguments?.getString("description") ?: "" }
}
