package app.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.qualaro.robin.R

/** The address form's message dialog: a title, a message and OK, whose tap can be listened to. */
class AlertDialogHelper {
    private var onOkay: () -> Unit = {}

    fun showMessageDialog(activity: Activity, title: String, message: String) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> onOkay() }
            .show()
    }

    fun setOnOkayClick(listener: () -> Unit) {
        onOkay = listener
    }
}
