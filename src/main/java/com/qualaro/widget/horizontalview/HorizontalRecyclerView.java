package com.qualaro.widget.horizontalview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualaro.model.Product;
import com.qualaro.utils.PriceFormatter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A horizontal list of product cards (name and price); a tap opens the product. */
public class HorizontalRecyclerView extends RecyclerView {
    /** What a host hears from the list; each host takes the events it needs. */
    public interface OnItemClickedListener {
        default void onItemClicked(int position) { }

        default void onItemButtonClicked(int position) { }

        default void onItemToggled(Product product, boolean isChecked) { }

        default void onProductSelected(Product product) { }

        default void onItemAction(int position) { }

        default void onAddToCartClicked(int position) { }

        default void onCartUpdated(Product product, boolean added) { }

        default void onProductUpdated(Product product) { }

        default void onItemRemoved(int position) { }
    }

    private final List<Product> products = new ArrayList<>();
    private OnItemClickedListener listener;
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public HorizontalRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        setAdapter(new CardAdapter());
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("NotifyDataSetChanged")
    public void setProducts(List<Product> items, int width) {
        products.clear();
        if (items != null) products.addAll(items);
        if (width > 0) itemWidth = width;
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    public void setProducts(List<Product> items, JSONObject listConfig) {
        setProducts(items, 0);
    }

    public void setProductsWithSettings(List<Product> items, JSONObject listConfig, JSONObject settings, Object extra) {
        setProducts(items, 0);
    }

    public void setItems(List<Product> items, int backgroundColor) {
        setProducts(items, 0);
    }

    public void applyStyle(String styleJson, Activity activity) {
    }

    private class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout card = new LinearLayout(parent.getContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            card.addView(new TextView(parent.getContext()));
            card.addView(new TextView(parent.getContext()));
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            return new RecyclerView.ViewHolder(card) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Product product = products.get(position);
            LinearLayout card = (LinearLayout) holder.itemView;
            ((TextView) card.getChildAt(0)).setText(product.name);
            ((TextView) card.getChildAt(1)).setText(product.sellingPrice == null ? "" : PriceFormatter.formatPrice(product.sellingPrice));
            card.setOnClickListener(v -> {
                if (listener != null) listener.onItemClicked(holder.getBindingAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }
}
