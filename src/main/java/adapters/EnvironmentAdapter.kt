/*
 * Shows each back-end option as a padded TextView with its name and reports a tap through
 * onSelected.
 */
package adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import config.EnvironmentOption

/** The back ends to choose from, one name each; a tap hands the choice on. */
class EnvironmentAdapter(
    private val environments: List<EnvironmentOption>,
    private val onSelected: (EnvironmentOption) -> Unit
) : RecyclerView.Adapter<EnvironmentAdapter.Holder>() {

    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(24, 16, 24, 16) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val environment = environments[position]
        holder.name.text = environment.name
        // The listener is set again on every bind, so a recycled row reports the option it now
        // shows.
        holder.name.setOnClickListener { onSelected(environment) }
    }

    override fun getItemCount() = environments.size
}
