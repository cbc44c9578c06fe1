/*
 * Pushes a "Wishlist Updated" event to CleverTap carrying the product's id and name.
 */
package analytics;

import android.content.Context;

import com.clevertap.android.sdk.CleverTapAPI;
import com.qualaro.model.Product;

import java.util.HashMap;

/** Sends product events to CleverTap. */
public class CleverTapHelper {
    public static final Tracker instance = new Tracker();

    public static class Tracker {
        public CleverTapAPI getDefaultProfile() {
            return null;
        }

        public void track(Context context, CleverTapAPI profile, Product product) {
            // Uses the given profile, else CleverTap's default instance; when neither exists, or
            // the product is null, nothing is sent.
            CleverTapAPI api = profile != null ? profile : CleverTapAPI.getDefaultInstance(context);
            if (api == null || product == null) return;
            HashMap<String, Object> props = new HashMap<>();
            props.put("Product ID", product.productID);
            props.put("Product Name", product.name);
            api.pushEvent("Wishlist Updated", props);
        }
    }
}
