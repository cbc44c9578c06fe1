package com.qualaro.robin.kotlin.customWidget.stickyaddbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaro.model.Product;
import com.qualaro.utils.PriceFormatter;

import org.json.JSONObject;

/** The bar with the product's price that stays at the bottom of the product page. */
public class StickyAddButtonWidget extends LinearLayout {
    private final TextView label;

    public StickyAddButtonWidget(Context context) {
        super(context);
        label = new TextView(context);
        addView(label);
    }

    public StickyAddButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        addView(label);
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
    }
}
