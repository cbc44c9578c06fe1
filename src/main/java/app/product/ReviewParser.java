package app.product;

import com.qualaro.model.ProductReview;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the rows of a delivery (pincode) check answer. */
public class ReviewParser {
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
