/*
 * Binds the registration screen's views once, by id, when inflate builds the binding. They cover
 * name, nickname, email, password and phone fields with their input layouts, a country-code field
 * with its progress bar, privacy and terms rows that each pair a check box with a WebView, the
 * register button and a login text. Each lookup runs in declaration order and throws at
 * construction on a missing id or a wrong type.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textfield.TextInputLayout
import com.qualaro.robin.R
import com.qualaro.widget.LoadingButton

/** The views of the fragment_register layout. */
class FragmentRegisterBinding private constructor(val root: View) {
    val imgStoreLogo: AppCompatImageView = root.findViewById(R.id.img_store_logo)
    val llRegisterFields: LinearLayout = root.findViewById(R.id.ll_register_fields)
    val tilFirstName: TextInputLayout = root.findViewById(R.id.til_first_name)
    val tilLastName: TextInputLayout = root.findViewById(R.id.til_last_name)
    val tiLNickNameRegister: TextInputLayout = root.findViewById(R.id.ti_l_nick_name_register)
    val tilEmail: TextInputLayout = root.findViewById(R.id.til_email)
    val tilPassword: TextInputLayout = root.findViewById(R.id.til_password)
    val tilCountryCode: TextInputLayout = root.findViewById(R.id.til_country_code)
    val tilPhoneNumber: TextInputLayout = root.findViewById(R.id.til_phone_number)
    val etFirstName: EditText = root.findViewById(R.id.et_first_name)
    val etLastName: EditText = root.findViewById(R.id.et_last_name)
    val etNickName: EditText = root.findViewById(R.id.et_nick_name)
    val etEmail: EditText = root.findViewById(R.id.et_email)
    val etPassword: EditText = root.findViewById(R.id.et_password)
    /**
     * etCountryCode is typed TextView, unlike the other et fields, so the layout's view at this id
     * need only be a TextView.
     */
    val etCountryCode: TextView = root.findViewById(R.id.et_country_code)
    val etPhoneNumber: EditText = root.findViewById(R.id.et_phone_number)
    val pbCountryCode: ProgressBar = root.findViewById(R.id.pb_country_code)
    val llPhoneNumber: LinearLayout = root.findViewById(R.id.ll_phone_number)
    /**
     * Typed as plain View, so only View methods are available without a cast.
     */
    val llCountryCode: View = root.findViewById(R.id.ll_country_code)
    val llPrivacy: LinearLayout = root.findViewById(R.id.ll_privacy)
    val cbPrivacy: CheckBox = root.findViewById(R.id.cb_privacy)
    val wvPrivacy: WebView = root.findViewById(R.id.wv_privacy)
    val llTerms: LinearLayout = root.findViewById(R.id.ll_terms)
    val cbTerms: CheckBox = root.findViewById(R.id.cb_terms)
    val wvTerms: WebView = root.findViewById(R.id.wv_terms)
    val btnRegister: LoadingButton = root.findViewById(R.id.btn_register)
    val tvLogin: TextView = root.findViewById(R.id.tv_login)

    companion object {
        // The layout is inflated with no parent and is not attached, so the caller must add root
        // to a hierarchy, and the root's layout_ attributes are not applied. Java callers reach
        // this method through Companion because it has no @JvmStatic.
        fun inflate(inflater: LayoutInflater): FragmentRegisterBinding =
            FragmentRegisterBinding(inflater.inflate(R.layout.fragment_register, null, false))
    }
}
