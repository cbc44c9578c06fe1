/*
 * Runs when the user confirms clearing the cart. It refreshes cart images, posts a clear-cart
 * command marked with a manual cause, clears the stored cart message, and re-reads the cart from
 * the store. It then publishes that cart app-wide before showing the empty-cart view. Cancelling
 * does nothing.
 */
package com.qualaro.robin.activity;

import app.helpers.AppUtils;

import cart.CartRepository;

import com.qualaro.utils.CartMessageUtils;

import metrics.EventParams;

import logging.EventCategory;

import org.json.JSONObject;

import dialog.AlertDialogHelper;

class ClearCartCallback implements AlertDialogHelper.ConfirmListener {

    final CartActivity cartActivity;

    ClearCartCallback(CartActivity activity) {
        cartActivity = activity;
    }

    @Override
    public void onConfirm() {
        CartActivity.reloadCartImages(cartActivity, cartActivity.cartItems);

        // A failure to build or post the command is only printed, so the remaining steps still
        // run.
        try {
            CartRepository.postCommand(cartActivity.cartStore,
                    EventCategory.CART.getValue().concat(":clearCart"),
                    new JSONObject().put(EventParams.CAUSE_OF_CLEAR_CART.getValue(), "manual"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        CartActivity.customBlockValidationKey(cartActivity);

        CartMessageUtils.clearCartMessage(cartActivity.context);
        cartActivity.cartItems = CartRepository.fetchCart(cartActivity.cartStore, "");
        AppUtils.instance.setCartItems(cartActivity.cartItems);
        CartActivity.emptyCartShown(cartActivity);
    }

    @Override
    public void onCancel() {
        // No action needed
    }
}
