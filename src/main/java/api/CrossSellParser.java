package api;

import com.qualaro.model.Product;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the back end's cross-sell answer: its products, or its widgets. */
public class CrossSellParser {
    public static List<Product> parseProducts(JSONObject response) {
        List<Product> products = new ArrayList<>();
        JSONArray array = response.optJSONArray("products");
        if (array == null) return products;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            Product product = new Product();
            product.productID = item.optString("id");
            product.name = item.optString("title");
            product.imageUrl = item.optString("image");
            product.sellingPrice = (float) item.optDouble("price", 0);
            products.add(product);
        }
        return products;
    }

    public static ArrayList<Product.WidgetItem> parseWidgets(JSONObject response) {
        ArrayList<Product.WidgetItem> widgets = new ArrayList<>();
        JSONArray array = response.optJSONArray("widgets");
        if (array == null) return widgets;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            Product.WidgetItem widget = new Product.WidgetItem();
            widget.title = item.optString("title");
            widget.products = parseProducts(item);
            widgets.add(widget);
        }
        return widgets;
    }
}
