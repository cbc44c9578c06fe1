/*
 * Turns the cross-sell response into either a product list, via ProductParser, or titled widgets
 * that each hold their own products.
 */
package api;

import app.product.ProductParser;
import com.qualaro.model.Product;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the back end's cross-sell answer: its products, or its widgets. */
public class CrossSellParser {
    /** The answer's "products", in the storefront's product JSON. */
    public static List<Product> parseProducts(JSONObject response) {
        return ProductParser.parseProducts(response);
    }

    public static ArrayList<Product.WidgetItem> parseWidgets(JSONObject response) {
        ArrayList<Product.WidgetItem> widgets = new ArrayList<>();
        JSONArray array = response.optJSONArray("widgets");
        // A response without a "widgets" array yields an empty list, not null.
        if (array == null) return widgets;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (item == null) continue;
            Product.WidgetItem widget = new Product.WidgetItem();
            widget.title = item.optString("title");
            // Each widget's products are read from the widget object itself, with the same parsing
            // as a whole response.
            widget.products = parseProducts(item);
            widgets.add(widget);
        }
        return widgets;
    }
}
