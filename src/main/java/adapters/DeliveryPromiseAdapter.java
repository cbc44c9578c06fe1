package adapters;

import android.content.Context;

import adapters.TextRowAdapter;
import com.qualaro.model.ProductReview;

/** The delivery promises of the product page (from the page widgets or a pincode check). */
public class DeliveryPromiseAdapter extends TextRowAdapter<ProductReview> {
    public DeliveryPromiseAdapter(Context context) {
        super(context);
    }

    @Override
    protected String text(ProductReview item) {
        return item.getMessage();
    }
}
