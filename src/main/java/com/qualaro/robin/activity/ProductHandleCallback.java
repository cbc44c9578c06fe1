/*
 * Relays a product lookup by handle to the product page: a found product is loaded into the page,
 * and an error shows the page's not-found state.
 */
package com.qualaro.robin.activity;

import app.product.ApiCallback;
import com.qualaro.model.Product;

/** The product page hears of the product it asked for by handle. */
public class ProductHandleCallback implements ApiCallback<Product> {
    private final ProductDetailsActivity activity;

    ProductHandleCallback(ProductDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Product product) {
        // The loader is handed only the activity, so the product reaches it through this static
        // field, which must be set first.
        ProductDetailsActivity.currentProduct = product;
        ProductDetailsActivity.loadProductFromIntent(activity);
    }

    @Override
    public void onError(String error) {
        activity.showProductNotFound();
    }
}
