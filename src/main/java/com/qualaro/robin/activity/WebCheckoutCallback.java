/*
 * Handles the response to creating a web checkout, carrying the activity, a flow flag and the
 * previous order into each follow-up call. Success records a response-time metric, resets checkout
 * state and checks out the order. When the feature flag is on and the terms box is checked, it
 * first loads checkout data through a DiscountApplyCallback that wraps this object. Errors go
 * either to the activity's reconnect handler with a CartReloadCallback, or to an error dialog
 * shown on the main thread.
 */
package com.qualaro.robin.activity;

import android.os.Handler;
import android.os.Looper;

import app.helpers.AppLogger;
import app.helpers.AppUtils;

import app.product.ApiCallback;

import com.qualaro.engineeringmetrics.EngineeringMetrics;

import com.qualaro.model.AppConfig;
import com.qualaro.model.Order;

import com.qualaro.robin.kotlin.MyApplicationKt;

import com.qualaro.utils.LanguageUtils;

import localization.ClientSession;

import metrics.EventParams;

import events.EventAction;
import logging.EventCategory;

import res.StringRes;

import dialog.AlertDialogHelper;

class WebCheckoutCallback implements ApiCallback<Order> {

    final CartActivity cartActivity;
    final boolean alternateFlow;
    final Order previousOrder;

    WebCheckoutCallback(CartActivity activity, boolean flag, Order order) {
        cartActivity = activity;
        alternateFlow = flag;
        previousOrder = order;
    }

    @Override
    public void onSuccess(Order order) {
        EngineeringMetrics.instance.recordMetric(EventCategory.CART,
                EventAction.WEB_CHECKOUT_CREATION.getValue() + EventParams.RESPONSE_TIME.getValue());
        CartActivity.resetCheckoutState(cartActivity);

        // Only the case where the flag is on and the terms box is checked sets the cart total and
        // detours through discount loading; both other paths check out the order directly.
        if (AppConfig.flitsEnabled) {
            if (cartActivity.termsCheckBox.isChecked()) {
                cartActivity.cartTotal = order.totalPrice;
                CartActivity.loadCheckoutData(cartActivity,
                        new DiscountApplyCallback(this, order));
            } else {
                CartActivity.checkoutWithOrder(cartActivity, order, previousOrder, alternateFlow);
            }
        } else {
            CartActivity.checkoutWithOrder(cartActivity, order, previousOrder, alternateFlow);
        }
    }

    @Override
    public void onError(String errorMessage) {
        try {
            if (AppUtils.instance.isConnectionLostError(new Throwable(errorMessage))) {
                CartActivity.getReconnectHandler(cartActivity).handle(new CartReloadCallback(this));
            } else {
                new Handler(Looper.getMainLooper()).post(() ->
                        showCheckoutError(errorMessage, previousOrder, alternateFlow));
            }
            // The debug log runs after either branch but is skipped if that branch throws.
            // Exceptions are reported and logged as errors instead of propagating.
            AppLogger.instance.logDebug(EventCategory.CART.getValue(), "createWebCheckout", errorMessage);
        } catch (Exception e) {
            MyApplicationKt.reportException(e, true);
            e.printStackTrace();
            AppLogger.instance.logError(EventCategory.CART.getValue(), "createWebCheckout", e);
        }
    }

    private void showCheckoutError(String errorMessage, Order order, boolean flag) {
        CartActivity.resetCheckoutState(cartActivity);
        String message = errorMessage;
        // Only the exact text "generic" is replaced by the translated default. For example,
        // "generic" becomes the localized message, while "generic error" is shown as is.
        if (errorMessage.equals("generic")) {
            message = LanguageUtils.translate(ClientSession.instance.getLanguage(),
                cartActivity.getResources().getString(StringRes.generic_create_order_error_message));
        }
        // This test reads the raw errorMessage, while the address test reads message, so for
        // "generic" the address test sees the translated text.
        if (errorMessage.contains("Connection lost")) {
            cartActivity.showConnectionLostDialog(order, flag);
        } else if (message.contains("is missing in the address")) {
            CartActivity.differenceToken(cartActivity);
        } else {
            AlertDialogHelper alertHelper = new AlertDialogHelper();
            alertHelper.showDialog(cartActivity,
                    cartActivity.getResources().getString(StringRes.title_message_text),
                    message);
        }
    }
}
