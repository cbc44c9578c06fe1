/*
 * Shows a non-cancelable age prompt. OK stores a confirmation flag in DataStore before telling the
 * listener, while Cancel only tells the listener. shouldShow reads that flag, so after one
 * confirmation the prompt is not needed again.
 */
package popup

import android.app.Activity
import android.content.Context
import com.qualaro.robin.R
import androidx.appcompat.app.AlertDialog
import com.qualaro.robin.kotlin.data.manager.DataStore
import res.StringRes
import res.Styles

/**
 * Asks once whether the customer is old enough for the store; a confirmation is remembered.
 */
class AgeVerificationPopup private constructor(private val activity: Activity) {

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener): AgeVerificationPopup {
        this.listener = listener
        return this
    }

    fun show() {
        AlertDialog.Builder(activity, Styles.customAlert)
            .setMessage(activity.getString(R.string.age_verification_message))
            .setCancelable(false)
            .setPositiveButton(activity.getString(StringRes.ok)) { _, _ ->
                DataStore.put(CONFIRMED_KEY, true)
                // The flag is written before onConfirm runs, so a listener that checks shouldShow
                // already sees false.
                listener?.onConfirm()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener?.onCancel() }
            .show()
    }

    companion object {
        private const val CONFIRMED_KEY = "AGE VERIFIED"

        /**
         * Anything but a stored true, including a missing key, means the prompt should show.
         */
        fun shouldShow(): Boolean = DataStore.get(CONFIRMED_KEY, false) != true

        fun create(activity: Activity, context: Context): AgeVerificationPopup = AgeVerificationPopup(activity)
    }
}
