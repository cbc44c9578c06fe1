/*
 * Builds one title and one horizontal row of buttons per option, one button per option value, and
 * keeps the chosen value of each option in a string array indexed like the options. Every click
 * and every default preselection writes that array and then calls refresh. Refresh enables a
 * button only when some variant has that value at the button's position and agrees with the other
 * chosen values. getSelectedVariant returns the first variant that matches all chosen values, once
 * no slot is null, and select notifies the listener only in that case. Matching compares a
 * variant's first three option values by position.
 */
package widgets;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaro.model.Product;
import com.qualaro.model.ProductOption;
import com.qualaro.model.ProductVariant;
import com.qualaro.model.OptionValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The product page's variant chooser for stores that hide combinations with no variant: a row
 * of values per option, where only values that still lead to a variant are enabled. Once every
 * option has a value, the listener hears of the chosen variant.
 */
public class VariantSelectorView extends LinearLayout {
    public interface Listener {
        void onVariantSelected();
    }

    private final List<ProductOption> options;
    private final List<ProductVariant> variants;
    /**
     * Has one slot per option and stays null until that option has a value; slot i lines up with
     * options.get(i), buttons.get(i) and the variant's option value at position i+1.
     */
    private final String[] selected;
    /**
     * Rows are kept in option order, and refresh reads each button's text back as its value, so a
     * button's text must stay equal to its option value's name.
     */
    private final List<List<Button>> buttons = new ArrayList<>();
    private Listener listener;

    public VariantSelectorView(Activity activity, List<ProductOption> options, List<ProductVariant> variants,
                               HashMap<String, List<ProductVariant>> variantMap, Product product) {
        super(activity);
        setOrientation(VERTICAL);
        // A null list becomes an empty one, so the loops below and the zero-length selection array
        // still work.
        this.options = options == null ? new ArrayList<>() : options;
        this.variants = variants == null ? new ArrayList<>() : variants;
        selected = new String[this.options.size()];
        for (int i = 0; i < this.options.size(); i++) {
            ProductOption option = this.options.get(i);
            TextView title = new TextView(activity);
            title.setText(option.getName());
            addView(title);
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(HORIZONTAL);
            List<Button> rowButtons = new ArrayList<>();
            // The copy is needed because the click lambda can only capture an effectively final
            // row index.
            final int index = i;
            for (OptionValue value : option.getOptionValues()) {
                Button button = new Button(activity);
                button.setText(value.getName());
                button.setOnClickListener(v -> select(index, value.getName()));
                row.addView(button);
                rowButtons.add(button);
            }
            buttons.add(rowButtons);
            addView(row);
        }
    }

    public void setVariantSelectedListener(Listener listener) {
        this.listener = listener;
    }

    /** Preselects the values of the first variant in stock (else the first variant). */
    public void applyDefaultSelections() {
        ProductVariant first = null;
        for (ProductVariant variant : variants) {
            if (variant.isStockAvailable()) { first = variant; break; }
        }
        if (first == null && !variants.isEmpty()) first = variants.get(0);
        if (first == null) return;
        // Slots are copied only up to the smaller of the option count and three. Options beyond
        // the third stay null, so no variant is reported until they are picked. This call does not
        // notify the listener.
        String[] values = {first.getOption1(), first.getOption2(), first.getOption3()};
        for (int i = 0; i < selected.length && i < values.length; i++) selected[i] = values[i];
        refresh();
    }

    private void select(int index, String value) {
        selected[index] = value;
        refresh();
        // A click that leaves any option empty, or that matches no variant, is silent.
        if (getSelectedVariant() != null && listener != null) listener.onVariantSelected();
    }

    /**
     * The skipped position is left out so that a row's own choice never disables its alternatives,
     * and null slots match anything. With {Red, null} chosen, the Blue button in row 0 skips slot
     * 0, so any variant whose first value is Blue counts.
     */
    private boolean matches(ProductVariant variant, int skip, String[] values) {
        String[] own = {variant.getOption1(), variant.getOption2(), variant.getOption3()};
        for (int i = 0; i < values.length && i < own.length; i++) {
            if (i == skip || values[i] == null) continue;
            if (!values[i].equals(own[i])) return false;
        }
        return true;
    }

    private void refresh() {
        for (int i = 0; i < buttons.size(); i++) {
            for (Button button : buttons.get(i)) {
                String value = button.getText().toString();
                boolean reachable = false;
                for (ProductVariant variant : variants) {
                    String[] own = {variant.getOption1(), variant.getOption2(), variant.getOption3()};
                    // A button is reachable when one variant both carries this value at row i and
                    // agrees with every other chosen slot.
                    if (i < own.length && value.equals(own[i]) && matches(variant, i, selected)) { reachable = true; break; }
                }
                button.setEnabled(reachable);
                // The selected state is set apart from the enabled state, so a preselected value
                // can show as selected even while it is disabled.
                button.setSelected(value.equals(selected[i]));
            }
        }
    }

    /** The variant of the chosen values, or null while an option has none. */
    public ProductVariant getSelectedVariant() {
        for (String value : selected) {
            if (value == null) return null;
        }
        for (ProductVariant variant : variants) {
            // A skip of -1 compares every slot, and the first matching variant in list order wins.
            if (matches(variant, -1, selected)) return variant;
        }
        return null;
    }
}
