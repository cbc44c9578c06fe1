/*
 * Shows a list of products as a horizontal, left-to-right RecyclerView and relays the card actions
 * to one host listener. Every product setter ends in show, which builds a new
 * HorizontalListViewAdapter for the list, wires its ProductActionListener to the host listener and
 * installs it, replacing any earlier adapter. The host listener is read when an action fires, not
 * when the adapter is built, so it can be set before or after the products.
 */
package com.qualaro.widget.horizontalview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualaro.model.Product;

import org.json.JSONObject;

import java.util.List;

/**
 * A horizontal strip of product cards, drawn by HorizontalListViewAdapter; the adapter's actions
 * are handed on to the host's OnItemClickedListener.
 */
public class HorizontalRecyclerView extends RecyclerView {
    /**
     * What a host hears from the strip. Hosts name the adapter's five actions differently (open,
     * quantity or add, cart update, variants, wishlist or remove); each is handed to both names.
     */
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

    /**
     * Null until setOnItemClickedListener is called; while it is null, card actions are dropped.
     */
    private OnItemClickedListener listener;
    /**
     * Holds the adapter from the latest show call, or null before any. applyStyle styles only this
     * adapter, so a style given before the products, or before a later setProducts, does not reach
     * the new adapter.
     */
    private HorizontalListViewAdapter adapter;

    public HorizontalRecyclerView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    /** The cards are as wide as the adapter makes them, whatever width the host names. */
    public void setProducts(List<Product> items, int itemWidth) {
        show(items, null);
    }

    public void setProducts(List<Product> items, JSONObject listConfig) {
        show(items, listConfig);
    }

    public void setProductsWithSettings(List<Product> items, JSONObject listConfig, JSONObject settings, Object extra) {
        show(items, settings);
    }

    public void setItems(List<Product> items, int backgroundColor) {
        // The backgroundColor argument is resolved as a color resource id against this view's
        // context, not used as a color value.
        setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
        show(items, null);
    }

    /** The low-code text styles of the cards. */
    public void applyStyle(String styleJson, Activity activity) {
        if (adapter != null) {
            adapter.setTextStyle(styleJson, activity);
            // notifyDataSetChanged rebinds the visible cards so the new text style shows at once.
            adapter.notifyDataSetChanged();
        }
    }

    private void show(List<Product> items, JSONObject settings) {
        adapter = new HorizontalListViewAdapter(getContext(), items, 0, settings);
        adapter.setActionListener(new HorizontalListViewAdapter.ProductActionListener() {
            @Override
            public void onItemClick(int position) {
                if (listener != null) listener.onItemClicked(position);
            }

            @Override
            public void onQuantityChanged(int position) {
                if (listener == null) return;
                // Each adapter action fires both host callbacks that stand for it, in the order
                // shown, so a host overriding either default method receives it. A host that
                // overrides both hears the action twice.
                listener.onItemButtonClicked(position);
                listener.onAddToCartClicked(position);
            }

            @Override
            public void onCartUpdated(Product product, boolean addProductToCart) {
                if (listener == null) return;
                listener.onItemToggled(product, addProductToCart);
                listener.onCartUpdated(product, addProductToCart);
            }

            @Override
            public void onVariantsRequested(Product product) {
                if (listener == null) return;
                listener.onProductSelected(product);
                listener.onProductUpdated(product);
            }

            @Override
            public void onWishlistChanged(int position) {
                if (listener == null) return;
                listener.onItemAction(position);
                listener.onItemRemoved(position);
            }
        });
        // setAdapter swaps in the new adapter, so the previous adapter and its action wiring stop
        // being used.
        setAdapter(adapter);
    }
}
