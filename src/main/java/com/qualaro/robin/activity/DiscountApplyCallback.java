/*
 * Receives the result of loading checkout data for an order when the terms box was checked. On
 * success it stores the returned code on the order and the activity, hides the progress indicator
 * and applies the order state on the main thread. On error it falls back to a plain checkout of
 * the original order.
 */
package com.qualaro.robin.activity;

import android.os.Handler;
import android.os.Looper;

import app.product.ApiCallback;
import product.ProgressHelper;

import com.qualaro.model.Order;

class DiscountApplyCallback implements ApiCallback<String> {

    final WebCheckoutCallback webCheckoutCallback;
    final Order order;

    DiscountApplyCallback(WebCheckoutCallback callback, Order o) {
        webCheckoutCallback = callback;
        order = o;
    }

    private void proceedWithOrder(Order o, boolean alternateFlow) {
        CartActivity.applyOrderState(webCheckoutCallback.cartActivity, o, alternateFlow);
    }

    @Override
    public void onError(String s) {
        CartActivity.checkoutWithOrder(webCheckoutCallback.cartActivity, order, webCheckoutCallback.previousOrder,
                webCheckoutCallback.alternateFlow);
    }

    @Override
    public void onSuccess(String orderDiscountCode) {
        webCheckoutCallback.cartActivity.cartTotal = order.totalPrice;
        order.orderDiscountCode = orderDiscountCode;
        webCheckoutCallback.cartActivity.cartError = orderDiscountCode;

        ProgressHelper.hideProgress();

        // This step is posted to the main looper because the callback may arrive off the UI
        // thread.
        new Handler(Looper.getMainLooper()).post(() ->
                proceedWithOrder(order, webCheckoutCallback.alternateFlow));
    }
}
