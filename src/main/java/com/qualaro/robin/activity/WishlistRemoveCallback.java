package com.qualaro.robin.activity;

import app.product.ApiCallback;

/** The product page hears that its product was removed from the customer's Growave wishlist. */
public class WishlistRemoveCallback implements ApiCallback<String> {
    private final ProductDetailsActivity activity;

    WishlistRemoveCallback(ProductDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String productId) {
        activity.isInWishlist = false;
    }

    @Override
    public void onError(String error) {
        activity.showMessage(error);
    }
}
