/*
 * Looks up the alert layout's message text, secondary container and two buttons once, when inflate
 * creates the binding. A missing id or a view of another type fails right then rather than on
 * later use.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.qualaro.robin.R

/** View binding of the alert layout. */
class AlertBinding private constructor(val root: View) {
    val messageText: TextView = root.findViewById(R.id.message_text)
    val secondaryContainer: View = root.findViewById(R.id.secondary_container)
    val negativeButton: Button = root.findViewById(R.id.negative_button)
    val positiveButton: Button = root.findViewById(R.id.positive_button)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AlertBinding =
            AlertBinding(inflater.inflate(R.layout.alert, parent, attachToParent))
    }
}
