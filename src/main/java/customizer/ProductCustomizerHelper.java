package customizer;

import com.qualaro.model.OptionValue;

/** Builds the option values of products the product customizer adds. */
public class ProductCustomizerHelper {
    public static final ProductCustomizerHelper Companion = new ProductCustomizerHelper();

    /** An option value that adds the given variant, quantity times. */
    public OptionValue createOptionValue(int quantity, String variantId) {
        OptionValue value = new OptionValue();
        value.setVariant_id(variantId);
        value.setQuantity(String.valueOf(quantity));
        return value;
    }
}
