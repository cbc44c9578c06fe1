/*
 * Lists product attributes through TextRowAdapter; each row reads the type, a colon, then the
 * value, e.g. "Color: Red".
 */
package adapters;

import android.content.Context;

import com.qualaro.model.ProductAttribute;

/** The product's attributes, one row each. */
public class AttributeAdapter extends TextRowAdapter<ProductAttribute> {
    public AttributeAdapter(Context context) {
        super(context);
    }

    @Override
    protected String text(ProductAttribute item) {
        return item.getType() + ": " + item.getValue();
    }
}
