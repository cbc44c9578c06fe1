package app.product;

import android.content.Context;

import com.qualaro.model.AppConstants;
import com.qualaro.model.Product;

/** The text a shared product goes out with: its name and its store link. */
public class ProductShareHelper {
    public static String buildShareText(Product product, Context context) {
        String link = AppConstants.STORE_URL + "/products/" + (product.handle == null ? "" : product.handle);
        return product.name + "\n" + link;
    }
}
