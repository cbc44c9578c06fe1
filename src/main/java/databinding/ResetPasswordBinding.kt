/*
 * Inflates the reset_password layout and looks up its store logo, email field with its
 * TextInputLayout, and the loading reset button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textfield.TextInputLayout
import com.qualaro.robin.R
import com.qualaro.widget.LoadingButton

/** The views of the reset_password layout. */
class ResetPasswordBinding private constructor(val root: View) {
    val imgStoreLogo: AppCompatImageView = root.findViewById(R.id.img_store_logo)
    val emailTil: TextInputLayout = root.findViewById(R.id.email_til)
    val email: EditText = root.findViewById(R.id.email)
    val btnResetPassword: LoadingButton = root.findViewById(R.id.btn_reset_password)

    companion object {
        // No @JvmStatic, so Java reaches this through Companion. With attachToParent true and a
        // non-null parent, root becomes parent itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ResetPasswordBinding =
            ResetPasswordBinding(inflater.inflate(R.layout.reset_password, parent, attachToParent))
    }
}
