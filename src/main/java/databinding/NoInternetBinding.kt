/*
 * Inflates the no_internet layout with no parent and looks up its title, message, retry text and
 * retry button once, when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.qualaro.robin.R

/** View binding of the no_internet layout. */
class NoInternetBinding private constructor(val root: View) {
    val titleText: TextView = root.findViewById(R.id.title_text)
    val messageText: TextView = root.findViewById(R.id.message_text)
    val retryText: TextView = root.findViewById(R.id.retry_text)
    val retryButton: View = root.findViewById(R.id.retry_button)

    companion object {
        // @JvmStatic lets Java call NoInternetBinding.inflate directly; the detached root must be
        // placed by the caller.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): NoInternetBinding =
            NoInternetBinding(inflater.inflate(R.layout.no_internet, null, false))
    }
}
