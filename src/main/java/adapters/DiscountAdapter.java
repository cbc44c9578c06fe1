/*
 * Lists quantity discounts through TextRowAdapter; a quantity of 5 with price 90 reads "5+ : 90".
 */
package adapters;

import android.content.Context;

import adapters.TextRowAdapter;
import com.qualaro.model.ProductDiscount;

/** The product's quantity discounts, one row each. */
public class DiscountAdapter extends TextRowAdapter<ProductDiscount> {
    public DiscountAdapter(Context context) {
        super(context);
    }

    @Override
    protected String text(ProductDiscount item) {
        return item.getDiscountQuantity() + "+ : " + item.getDiscountPrice();
    }
}
