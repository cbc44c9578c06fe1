/*
 * Inflates the reserved_tab layout and keeps its list, empty state, price layout, total and
 * checkout button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qualaro.robin.R

/** View binding of the live-shopping screen's reserved-cart tab. */
class ReservedTabBinding private constructor(val root: View) {
    val reservedList: RecyclerView = root.findViewById(R.id.reserved_list)
    val emptyState: View = root.findViewById(R.id.empty_state)
    val priceLayout: View = root.findViewById(R.id.price_layout)
    val totalLabel: TextView = root.findViewById(R.id.total_label)
    val totalAmount: TextView = root.findViewById(R.id.total_amount)
    val checkoutButton: Button = root.findViewById(R.id.checkout_button)

    companion object {
        // attachToParent goes straight to the inflater: when it is true and parent is non-null,
        // the inflater returns parent. root is then the parent, and each lookup above searches the
        // parent's whole tree.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ReservedTabBinding =
            ReservedTabBinding(inflater.inflate(R.layout.reserved_tab, parent, attachToParent))
    }
}
