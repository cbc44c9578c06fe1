/*
 * Binds a live show's reserved products to rows showing title, variant, formatted price and the
 * hold time left. The reservations are read once, when the adapter is built. A coroutine started
 * in init redraws every row each second so the countdown advances, and setActive(false) stops it.
 */
package blynk

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.viewmodel.ReservationViewModel
import com.qualaro.robin.R
import com.qualaro.utils.PriceFormatter
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * One row per reserved product: title, variant, price and the time left on its hold, which
 * counts down each second while the adapter is active.
 */
class ReservedItemsAdapter(
    activity: Activity,
    private val context: Context,
    tab: Int,
    response: BlynkReservationResponse,
    reservationViewModel: ReservationViewModel
) : RecyclerView.Adapter<ReservedItemsAdapter.Row>() {
    /**
     * Fixed at construction; missing data gives an empty list and no rows.
     */
    private val reserved = response.data?.reserved.orEmpty()
    var scopeJob: Job? = null

    class Row(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.product_title)
        val variant: TextView = view.findViewById(R.id.variant_title)
        val price: TextView = view.findViewById(R.id.price)
        val holdTime: TextView = view.findViewById(R.id.hold_time)
    }

    init {
        setActive(true)
    }

    /** Starts or stops the hold countdown. */
    fun setActive(active: Boolean) {
        // Cancelling the previous job first keeps a single ticker running even when
        // setActive(true) is called twice.
        scopeJob?.cancel()
        scopeJob = if (!active) null else MainScope().launch {
            while (isActive) {
                // Rebinding every row makes onBindViewHolder recompute the seconds left from the
                // current clock.
                notifyItemRangeChanged(0, itemCount)
                delay(1_000)
            }
        }
    }

    override fun getItemCount() = reserved.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(context).inflate(R.layout.reserved_item, parent, false))

    override fun onBindViewHolder(row: Row, position: Int) {
        val reservation = reserved[position]
        val product = reservation.productDetail
        row.title.text = product?.productTitle
        row.variant.text = product?.variantTitle
        row.price.text = product?.sellingPrice?.toFloatOrNull()?.let { PriceFormatter.format(it) }
        // For an expiry 95,500 ms ahead, this gives 95 s, shown as 1 minute and 35 seconds. A past
        // or null expiry clamps to 0.
        val secondsLeft = maxOf(0L, ((reservation.expiresAt ?: 0L) - System.currentTimeMillis()) / 1000)
        row.holdTime.text = context.getString(R.string.blynk_hold_time, secondsLeft / 60, secondsLeft % 60)
    }
}
