/*
 * Shows each cross-sell widget as a single TextView holding the widget's title; the products
 * inside a widget are not drawn by this adapter.
 */
package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualaro.model.Product;

import java.util.ArrayList;

/** The cross-sell widgets of a page, one row each with its title. */
public class ProductWidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<Product.WidgetItem> widgets;
    private final String page;

    public ProductWidgetAdapter(Context context, ArrayList<Product.WidgetItem> widgets, String page) {
        this.context = context;
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
        this.widgets = widgets == null ? new ArrayList<>() : widgets;
        this.page = page;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(context)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(widgets.get(position).title);
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }
}
