/*
 * Handles reload events from the reconnect flow of web checkout, reusing the activity, previous
 * order and flow flag of the wrapped WebCheckoutCallback. A retry starts web checkout again with
 * those values. A required reload resets checkout state, shows a translated alert and sets the
 * alert's OK action to restart the app.
 */
package com.qualaro.robin.activity;

import android.os.Handler;
import android.os.Looper;

import app.helpers.AppUtils;

import app.viewmodel.ReloadListener;

import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.ViewUtils;

import localization.CartStrings;

import res.StringRes;

class CartReloadCallback implements ReloadListener {

    final WebCheckoutCallback webCheckoutCallback;

    CartReloadCallback(WebCheckoutCallback callback) {
        webCheckoutCallback = callback;
    }

    @Override
    public void onRetry() {
        CartActivity.startWebCheckout(webCheckoutCallback.cartActivity, webCheckoutCallback.previousOrder,
                webCheckoutCallback.alternateFlow);
    }

    @Override
    public void onReloadRequired() {
        // Posting to the main looper lets this be called from any thread, while the dialog is
        // still built on the UI thread.
        new Handler(Looper.getMainLooper()).post(this::showReloadDialog);
    }

    private void restartApp() {
        AppUtils.instance.restartApp(webCheckoutCallback.cartActivity);
    }

    private void showReloadDialog() {
        CartActivity.resetCheckoutState(webCheckoutCallback.cartActivity);
        ViewUtils viewUtils = new ViewUtils();
        ViewUtils.showAlert(webCheckoutCallback.cartActivity, LanguageUtils.translate(
            CartStrings.instance.getStrings(),
            webCheckoutCallback.cartActivity.getResources().getString(StringRes.reload_app_message)));
        viewUtils.setOnOkListener(this::restartApp);
    }
}
