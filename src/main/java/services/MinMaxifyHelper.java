package services;

import android.content.Context;

import com.qualaro.model.Product;

/**
 * The MinMaxify quantity rules of a product: the quantity moves in steps of the product's
 * multiple and stays between its minimum and maximum.
 */
public class MinMaxifyHelper {

    private static int step(Product product) {
        return Math.max(product.multiple, 1);
    }

    private static int minimum(Product product) {
        return Math.max(product.minimumQuantity, 1);
    }

    /** Moves the quantity one step ("plus" or "minus") within the product's limits. */
    public void adjust(Product product, String direction, Context context) {
        int quantity = product.quantity == null ? minimum(product) : product.quantity;
        quantity += "plus".equals(direction) ? step(product) : -step(product);
        if (product.maximumQuantity > 0) quantity = Math.min(quantity, product.maximumQuantity);
        product.quantity = Math.max(quantity, minimum(product));
    }

    public void applyQuantityChange(Product product, String direction, Context context) {
        adjust(product, direction, context);
    }

    /** Starts the quantity at the product's minimum. */
    public void resetQuantity(Product product) {
        product.quantity = minimum(product);
    }
}
