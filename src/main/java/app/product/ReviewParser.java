package app.product;

import com.qualaro.model.ProductReview;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answers that the pages parse under this name: the rows of a delivery (pincode) check, and a
 * store's config answer (into the app's settings, as the launch does).
 */
public class ReviewParser {
    /** True for a valid store. */
    public static boolean parse(JSONObject json, android.content.Context context) {
        return context != null && app.helpers.ProductFields.INSTANCE.parseStoreData(json, context);
    }

    public static List<ProductReview> parse(JSONObject response) {
        List<ProductReview> rows = new ArrayList<>();
        JSONArray data = response.optJSONArray("data");
        if (data == null) return rows;
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) continue;
            ProductReview row = new ProductReview();
            row.setAvailable(item.optBoolean("available"));
            row.setMessage(item.optString("message"));
            rows.add(row);
        }
        return rows;
    }
}
