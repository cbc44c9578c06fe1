package dialogs

import android.app.Activity

/** The account screen's confirm dialog: the app's alert, whose OK confirms and Cancel cancels. */
class AlertDialogHelper {
    interface Callback {
        fun onConfirm()
        fun onCancel()
    }

    private val helper = dialog.AlertDialogHelper()

    fun setCallback(callback: Callback) = helper.setButtonListener(object : dialog.AlertDialogHelper.ButtonListener {
        override fun onNegativeClick() = callback.onCancel()
        override fun onPositiveClick() = callback.onConfirm()
    })

    fun show(activity: Activity?, title: String, message: String) {
        helper.setContent(activity ?: return, title, message)
        helper.show()
    }
}
