/*
 * Builds a dialog that decodes the "qrCode" argument from Base64 into an image and titles it with
 * the "name" argument.
 */
package com.qualaro.robin.kotlin.customWidget

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** The customer's QR code (argument "qrCode", a Base64 PNG) under their name (argument "name"). */
class QRDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws when the dialog has no arguments. A missing "qrCode" gives an
        // empty array, for which decodeByteArray returns null, and no image is shown.
        val png = Base64.decode(requireArguments().getString("qrCode").orEmpty(), Base64.DEFAULT)
        val image = ImageView(requireContext())
        image.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.size))
        return AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString("name").orEmpty())
            .setView(image)
            .create()
    }
}
