/*
 * When its only button is tapped, builds a plain-text support report from app constants, the
 * device's build fields and the signed-in customer's email, then hands it to the system share
 * chooser.
 */
package com.qualaro.robin.kotlin.integration.sendlogsbottomsheet

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualaro.model.AppConstants
import com.qualaro.model.UserSession
import com.qualaro.robin.R

/** Sends the app's details for support (app, version, device, customer) through the apps that share text. */
class SendLogsBottomSheet : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val send = Button(requireContext())
        send.text = getString(R.string.send_logs)
        send.setOnClickListener {
            // With no signed-in user the Customer line ends empty, because the null email becomes
            // an empty string.
            val logs = "App: ${AppConstants.APP_ID} ${AppConstants.APP_NAME}\nVersion: ${AppConstants.QUALARO_VERSION}\n" +
                "Device: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}\n" +
                "Customer: ${UserSession.getCurrentUser()?.email.orEmpty()}"
            // A null chooser title leaves the title to the system.
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, logs), null))
            // The sheet closes once the chooser starts.
            dismiss()
        }
        return send
    }
}
