/*
 * Backs a list of a product's options, one row each: the option name, a horizontal strip of
 * buttons for its values and, for an upload option that has a selected value, that value's name. A
 * button tap goes to select for an ordinary option or to pickFile for an upload option. Both paths
 * end in choose, which reports the choice to one platform listener and then redraws all rows.
 */
package com.qualaro.widget.horizontalview;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaro.model.OptionValue;
import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.robin.activity.ProductDetailsActivity;

import org.json.JSONObject;

/**
 * The product page's options: a row per option with a button per value. A tap selects the
 * value and tells the listener of the store's platform.
 */
public class OptionsAdapter extends BaseAdapter {
    public interface ShopifyOptionListener {
        void onOptionChanged(ProductOption option, OptionValue selectedValue, int optionPosition, String value, int valuePosition);
    }

    public interface KartOptionListener {
        void onOptionSelected(ProductOption option, OptionValue selectedValue, int optionPosition);

        void onOptionChanged(ProductOption option, OptionValue selectedValue, int optionPosition);
    }

    public interface WooCommerceOptionListener {
    }

    public interface ProductActionsListener {
        void onRefresh();

        void onDismiss();

        void onCheckout();
    }

    private final Activity activity;
    private final Product product;
    private ShopifyOptionListener shopifyListener;
    private KartOptionListener kartListener;
    private ProductActionsListener actionsListener;
    private ProductOption dpoOption;

    public OptionsAdapter(Activity activity, Product product, boolean hasSizeChart, JSONObject sizeChart,
                          String additionalInfoColor, String screen) {
        this.activity = activity;
        this.product = product;
    }

    public void setGridLayout(boolean enabled, int columnCount) {
    }

    public void setShopifyListener(ShopifyOptionListener listener) {
        shopifyListener = listener;
    }

    public void setKartListener(KartOptionListener listener) {
        kartListener = listener;
    }

    public void setWooCommerceListener(WooCommerceOptionListener listener) {
    }

    public void setProductActionsListener(ProductActionsListener listener) {
        actionsListener = listener;
    }

    public void setDpoOption(ProductOption option) {
        dpoOption = option;
    }

    @Override
    public int getCount() {
        // A null option list counts as zero rows; getItem and getView read the list without this
        // check.
        return product.getOptions() == null ? 0 : product.getOptions().size();
    }

    @Override
    public Object getItem(int position) {
        return product.getOptions().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void select(ProductOption option, int optionPosition, int valuePosition) {
        choose(option, option.getOptionValues().get(valuePosition), optionPosition, valuePosition);
    }

    /**
     * An upload option ("uploadfile"): a tap asks the page for an image; each text the page hands
     * back (the file-linked label, then the uploaded file's URL) becomes the option's value.
     */
    private void pickFile(ProductOption option, int optionPosition) {
        // Each text delivered to this callback becomes a new OptionValue named by it and is passed
        // on with value position 0, so an upload never uses the option's listed values.
        ProductDetailsActivity.setStringCallback(text -> {
            OptionValue value = new OptionValue();
            value.setName(text);
            choose(option, value, optionPosition, 0);
        });
        // The callback is registered first so it is in place before the actions listener is
        // called. With no actions listener set, only the registration happens.
        if (actionsListener != null) actionsListener.onCheckout();
    }

    private void choose(ProductOption option, OptionValue value, int optionPosition, int valuePosition) {
        // Shopify takes precedence: when shopifyListener is set, kartListener is not called. With
        // neither listener set, the choice is only followed by a redraw. The Shopify call also
        // carries the value's name and position.
        if (shopifyListener != null) {
            shopifyListener.onOptionChanged(option, value, optionPosition, value.getName(), valuePosition);
        } else if (kartListener != null) {
            kartListener.onOptionSelected(option, value, optionPosition);
        }
        // notifyDataSetChanged rebuilds every row, so the button colours follow the option's
        // selected value as it stands at that moment.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductOption option = product.getOptions().get(position);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(option.getName());
        row.addView(title);
        boolean upload = "uploadfile".equalsIgnoreCase(option.getType());
        LinearLayout values = new LinearLayout(activity);
        values.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < option.getOptionValues().size(); i++) {
            OptionValue value = option.getOptionValues().get(i);
            Button button = new Button(activity);
            button.setText(value.getName());
            // Selection is checked by identity, not equals. A button is highlighted only when its
            // value is the very object held as the selected value, so an equal copy, such as the
            // new OptionValue that pickFile makes, never highlights a button.
            boolean selected = value == option.getSelectedOptionValue();
            button.setSelected(selected);
            button.setTextColor(selected ? Color.WHITE : Color.BLACK);
            button.setBackgroundColor(selected ? Color.DKGRAY : Color.LTGRAY);
            final int valuePosition = i;
            button.setOnClickListener(v -> {
                // position is this row's option index and is reported as optionPosition. An upload
                // option sends every button in its row to pickFile, whichever value was tapped.
                if (upload) pickFile(option, position);
                else select(option, position, valuePosition);
            });
            values.addView(button);
        }
        row.addView(values);
        if (upload && option.getSelectedOptionValue() != null) {
            TextView chosen = new TextView(activity);
            chosen.setText(option.getSelectedOptionValue().getName());
            row.addView(chosen);
        }
        return row;
    }
}
