package cart;

import com.qualaro.model.Product;

import org.json.JSONObject;

import java.util.List;

/** Sums and changes of the local cart that the product page needs. */
public class CartManager {

    /** The product ids of the cart's lines, comma-separated. */
    public static String getCartProductIds(CartDbHelper helper) {
        StringBuilder ids = new StringBuilder();
        for (Product product : CartRepository.getProducts(helper)) {
            if (ids.length() > 0) ids.append(',');
            ids.append(product.productID);
        }
        return ids.toString();
    }

    /** The cart's total: each line's price times its quantity (a product id keeps only its lines). */
    public static float getCartTotal(CartDbHelper helper, String productId) {
        float total = 0f;
        List<Product> items = CartRepository.getCartItems(helper, productId);
        for (Product product : items) {
            float price = product.sellingPrice == null ? 0f : product.sellingPrice;
            total += price * (product.quantity == null ? 1 : product.quantity);
        }
        return total;
    }

    public static void removeFromCart(Product product, String source, JSONObject extra) {
        CartRepository.removeFromCart(product, source, extra);
    }

    public static void updateQuantity(Product product) {
        CartRepository.updateCartQuantity(product);
    }
}
