package com.qualaro.robin.kotlin.customWidget.stickyaddbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaro.model.Product;
import com.qualaro.robin.R;
import com.qualaro.utils.PriceFormatter;

import org.json.JSONObject;

/**
 * The bar with the product's price that stays at the bottom of the product page; its button adds to the cart as
 * the page's own buy button does.
 */
public class StickyAddButtonWidget extends LinearLayout {
    private final TextView label;
    private final Button addButton;

    public StickyAddButtonWidget(Context context) {
        this(context, null);
    }

    public StickyAddButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addButton = new Button(context);
        addButton.setText(R.string.add_to_cart);
        addButton.setOnClickListener(v -> {
            View buyButton = getRootView().findViewById(R.id.buy_button);
            if (buyButton != null) buyButton.performClick();
        });
        addView(addButton);
    }

    public void setDynamicHeight(JSONObject config) {
        if (config == null) return;
        int height = config.optInt("height", 0);
        if (height > 0) setMinimumHeight(height);
    }

    public void bindProduct(Product product, boolean render) {
        if (product == null) return;
        String price = product.sellingPrice == null ? "" : PriceFormatter.formatPrice(product.sellingPrice);
        label.setText(product.name + "  " + price);
        // Not rendered: a product with options and no variant chosen yet, which can't be added.
        addButton.setEnabled(render);
    }
}
