package com.qualaro.robin.activity;

import app.product.ApiCallback;

/** The product page hears that its product was added to the customer's Growave wishlist. */
public class WishlistAddCallback implements ApiCallback<String> {
    private final ProductDetailsActivity activity;

    WishlistAddCallback(ProductDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String productId) {
        activity.isInWishlist = true;
    }

    @Override
    public void onError(String error) {
        activity.showMessage(error);
    }
}
