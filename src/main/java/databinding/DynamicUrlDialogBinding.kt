/*
 * Holds the views of the dialog layout, each found by id once as its single inflate method builds
 * the binding. The layout is inflated with no parent and is never attached, so the caller must
 * place root itself. Because there is no parent, LayoutInflater does not apply the root's own
 * layout_ attributes.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.customWidget.CustomTextInputEditText

/** View binding of the developer's API-URL dialog. */
class DynamicUrlDialogBinding private constructor(val root: View) {
    val tvDynamicAlertTitle: TextView = root.findViewById(R.id.tv_dynamic_alert_title)
    val llDynamicAlertSubmit: CardView = root.findViewById(R.id.ll_dynamic_alert_submit)
    val ivDynamicAlertReset: AppCompatImageView = root.findViewById(R.id.iv_dynamic_alert_reset)
    val ivDynamicAlertClose: View = root.findViewById(R.id.iv_dynamic_alert_close)
    val tiEtDynamicUrl: CustomTextInputEditText = root.findViewById(R.id.ti_et_dynamic_url)
    val chuckerSwitch: SwitchCompat = root.findViewById(R.id.chucker_switch)
    val rvEnvironments: RecyclerView = root.findViewById(R.id.rv_environments)

    companion object {
        // @JvmStatic lets Java code call DynamicUrlDialogBinding.inflate directly, without going
        // through Companion.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DynamicUrlDialogBinding =
            DynamicUrlDialogBinding(inflater.inflate(R.layout.dynamic_url_dialog, null, false))
    }
}
