/*
 * Shows each specification row as a single TextView reading "Title: Value", built from the row
 * map's "Title" and "Value" keys.
 */
package adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import callbacks.CartListener;

/** The product's short specification rows (title and value). */
public class ProductSpecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final CartListener listener;
    private final ArrayList<HashMap<String, String>> rows;

    public ProductSpecAdapter(Activity activity, CartListener listener, ArrayList<HashMap<String, String>> rows) {
        this.activity = activity;
        this.listener = listener;
        // A null list becomes an empty one. A given list is kept by reference, so later changes to
        // it show once the adapter is notified.
        this.rows = rows == null ? new ArrayList<>() : rows;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(activity)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> row = rows.get(position);
        ((TextView) holder.itemView).setText(row.get("Title") + ": " + row.get("Value"));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
