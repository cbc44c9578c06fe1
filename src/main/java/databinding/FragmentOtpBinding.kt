/*
 * Binds the one-time-code screen's views by id once, at construction. These are a store logo, a
 * progress bar, an email form with its continue button, and a code form with six EditText fields,
 * otp1 to otp6, plus submit and resend buttons. Lookups run in declaration order, so the first
 * missing id or mismatched type throws from inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textfield.TextInputLayout
import com.qualaro.robin.R
import com.qualaro.widget.LoadingButton

/** The views of the fragment_otp layout. */
class FragmentOtpBinding private constructor(val root: View) {
    val imgStoreLogo: AppCompatImageView = root.findViewById(R.id.img_store_logo)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    val emailForm: LinearLayout = root.findViewById(R.id.email_form)
    val emailLayout: TextInputLayout = root.findViewById(R.id.email_layout)
    val emailText: TextView = root.findViewById(R.id.email_text)
    val continueButton: LoadingButton = root.findViewById(R.id.continue_button)
    val otpForm: LinearLayout = root.findViewById(R.id.otp_form)
    val titleText: TextView = root.findViewById(R.id.title_text)
    val subtitleText: TextView = root.findViewById(R.id.subtitle_text)
    val otp1: EditText = root.findViewById(R.id.otp1)
    val otp2: EditText = root.findViewById(R.id.otp2)
    val otp3: EditText = root.findViewById(R.id.otp3)
    val otp4: EditText = root.findViewById(R.id.otp4)
    val otp5: EditText = root.findViewById(R.id.otp5)
    val otp6: EditText = root.findViewById(R.id.otp6)
    val submitButton: LoadingButton = root.findViewById(R.id.submit_button)
    val resendButton: Button = root.findViewById(R.id.resend_button)

    companion object {
        // Without @JvmStatic, Java code must call FragmentOtpBinding.Companion.inflate. The parent
        // and attach flag go straight to LayoutInflater, which returns the parent as root when it
        // attaches.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOtpBinding =
            FragmentOtpBinding(inflater.inflate(R.layout.fragment_otp, parent, attachToParent))
    }
}
