/*
 * Shows the cart stored in the local cart database and drives checkout from it. onCreate reads the
 * lines through CartRepository and shares them with AppUtils, then draws either the empty state or
 * the lines with their total; reloadCartImages also stores cartTotal. The checkout button copies
 * the lines into the shared current order and calls startWebCheckout. That method disables the
 * button, shows progress, starts a timing metric and asks CheckoutManager to create the web
 * checkout, handing the answer to WebCheckoutCallback. The static helpers take the activity as a
 * parameter so that callbacks can reach its views and fields, and the ones that touch views from a
 * callback post their work to the UI thread.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.qualaro.engineeringmetrics.EngineeringMetrics;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.Order;
import com.qualaro.model.Product;
import com.qualaro.model.UserSession;
import com.qualaro.robin.R;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.utils.PriceFormatter;
import com.qualaro.utils.ViewUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.checkout.CheckoutManager;
import app.helpers.AppUtils;
import app.product.ApiCallback;
import app.request.RetrieveStoreCreditsRequest;
import app.viewmodel.AuthTokenViewModel;
import app.viewmodel.CustomerAccountViewModel;
import app.viewmodel.StoreCreditViewModel;
import cart.CartDbHelper;
import cart.CartRepository;
import dialog.AlertDialogHelper;
import events.EventAction;
import factory.AuthTokenViewModelFactory;
import factory.CustomerAccountViewModelFactory;
import factory.StoreCreditViewModelFactory;
import kotlin.Unit;
import logging.EventCategory;
import metrics.EventParams;

/**
 * The cart: the local cart's lines with their total, clearing the cart, and the web checkout of the
 * lines on the storefront. Opened with the extra "checkoutUrl", it opens that checkout.
 */
public class CartActivity extends AppCompatActivity {
    List<Product> cartItems = new ArrayList<>();
    CartDbHelper cartStore;
    Context context;
    CheckBox termsCheckBox;
    /**
     * Only reloadCartImages sets this, so for an empty cart it stays 0, and loadCheckoutData then
     * finds no store credit to use.
     */
    Float cartTotal = 0f;
    /** The discount code the checkout applied. */
    String cartError;

    private LinearLayout linesView;
    private TextView totalView;
    private TextView emptyView;
    private Button checkoutButton;
    private Button clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        context = this;
        // This relies on the application instance and its database already existing when the
        // activity is created.
        cartStore = MyApplicationKt.appInstance.getDatabase().getCartDao();
        linesView = findViewById(R.id.cart_lines);
        totalView = findViewById(R.id.cart_total);
        emptyView = findViewById(R.id.empty_cart_text);
        termsCheckBox = findViewById(R.id.terms_checkbox);
        checkoutButton = findViewById(R.id.checkout_button);
        clearButton = findViewById(R.id.clear_cart_button);
        // The terms box shows only when AppConfig.flitsEnabled is on, and emptyCartShown hides it
        // again in any case.
        termsCheckBox.setVisibility(AppConfig.flitsEnabled ? View.VISIBLE : View.GONE);
        checkoutButton.setOnClickListener(v -> checkout());
        clearButton.setOnClickListener(v -> confirmClearCart());

        cartItems = CartRepository.getCartItems(cartStore, "");
        // AppUtils receives this same list object, so the rest of the app sees the lines that are
        // drawn here.
        AppUtils.instance.setCartItems(cartItems);
        if (cartItems.isEmpty()) {
            emptyCartShown(this);
        } else {
            reloadCartImages(this, cartItems);
        }
        // The checkout URL opens only after the cart has been drawn, so coming back from the
        // outside page shows the cart.
        String checkoutUrl = getIntent().getStringExtra("checkoutUrl");
        if (checkoutUrl != null) {
            openCheckout(checkoutUrl);
        }
    }

    private void confirmClearCart() {
        // The dialog only forwards its two buttons, to ClearCartCallback's onCancel and onConfirm.
        ClearCartCallback listener = new ClearCartCallback(this);
        AlertDialogHelper dialog = new AlertDialogHelper();
        dialog.setContent(this, getString(R.string.clear_cart), getString(R.string.clear_cart_message));
        dialog.setButtonListener(new AlertDialogHelper.ButtonListener() {
            @Override
            public void onNegativeClick() {
                listener.onCancel();
            }

            @Override
            public void onPositiveClick() {
                listener.onConfirm();
            }
        });
        dialog.show();
    }

    /** The checkout of the cart's lines, as the current order. */
    private void checkout() {
        // The shared order is created only once; an existing order is reused, and only its lines
        // are replaced.
        if (AppConfig.getCurrentOrder() == null) {
            AppConfig.setCurrentOrder(new Order());
        }
        Order order = AppConfig.getCurrentOrder();
        // This is a copy, so later changes to cartItems leave the order's lines as they are.
        order.orderedItems = new ArrayList<>(cartItems);
        startWebCheckout(this, order, false);
    }

    private void openCheckout(String url) {
        // ACTION_VIEW passes the URL to whatever app handles it, not to BrowserActivity.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Asks whether to try the checkout of the order again. */
    void showConnectionLostDialog(Order order, boolean alternateFlow) {
        // Retry runs startWebCheckout again with the same order and the same flow flag.
        new AlertDialog.Builder(this)
                .setMessage(R.string.connection_lost_message)
                .setPositiveButton(R.string.retry, (d, which) -> startWebCheckout(this, order, alternateFlow))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Shows the lines (name, quantity, price) and their total. */
    static void reloadCartImages(CartActivity activity, List<Product> items) {
        activity.linesView.removeAllViews();
        float total = 0f;
        for (Product item : items) {
            // A missing selling price counts as 0. For example, lines at 2.5 × 3 and 4 × 1 give
            // 7.5 + 4 = 11.5.
            float price = (item.sellingPrice == null ? 0f : item.sellingPrice) * item.quantity;
            total += price;
            TextView line = new TextView(activity);
            line.setText(item.name + " × " + item.quantity + "   " + PriceFormatter.INSTANCE.formatPrice(price));
            activity.linesView.addView(line);
        }
        // This keeps the total for loadCheckoutData, which caps the store credit at it.
        activity.cartTotal = total;
        activity.totalView.setText(activity.getString(R.string.label_total) + " " + PriceFormatter.INSTANCE.formatPrice(total));
    }

    /** The empty cart: its message instead of the lines, the total and the buttons. */
    static void emptyCartShown(CartActivity activity) {
        activity.linesView.removeAllViews();
        activity.emptyView.setVisibility(View.VISIBLE);
        activity.totalView.setVisibility(View.GONE);
        activity.termsCheckBox.setVisibility(View.GONE);
        activity.checkoutButton.setVisibility(View.GONE);
        activity.clearButton.setVisibility(View.GONE);
    }

    /** Forgets the discount code of an earlier checkout. */
    static void customBlockValidationKey(CartActivity activity) {
        activity.cartError = null;
    }

    /** No checkout in progress: the progress closes and the checkout button works again. */
    static void resetCheckoutState(CartActivity activity) {
        // Posted to the UI thread because it may be called from network callbacks; it closes the
        // progress dialog and re-enables the button that startWebCheckout disabled.
        activity.runOnUiThread(() -> {
            AppUtils.instance.dismissProgressDialog();
            activity.checkoutButton.setEnabled(true);
        });
    }

    /** Creates the web checkout of the order's lines; WebCheckoutCallback takes the answer. */
    static void startWebCheckout(CartActivity activity, Order order, boolean alternateFlow) {
        // Disabling the button first stops a second tap from starting a parallel checkout until
        // resetCheckoutState runs.
        activity.checkoutButton.setEnabled(false);
        AppUtils.instance.showProgressDialog(activity);
        // The timer key joins the action value and the response-time value.
        EngineeringMetrics.INSTANCE.startTimer(EventCategory.CART,
                EventAction.WEB_CHECKOUT_CREATION.getValue() + EventParams.RESPONSE_TIME.getValue());
        // The provider is scoped to the activity, so repeated checkouts share one
        // CustomerAccountViewModel.
        CustomerAccountViewModel accounts = new ViewModelProvider(activity, new CustomerAccountViewModelFactory(activity))
                .get(CustomerAccountViewModel.class);
        CheckoutManager.Companion.createWebCheckout(false, order, false, false, false, "", accounts,
                new WebCheckoutCallback(activity, alternateFlow, order));
    }

    /** Opens the checkout of the created order. */
    static void checkoutWithOrder(CartActivity activity, Order order, Order previousOrder, boolean alternateFlow) {
        // It is reached from applyOrderState's API callbacks, so opening the checkout is posted to
        // the UI thread.
        activity.runOnUiThread(() -> activity.openCheckout(order.shopifyWebCheckoutURL));
    }

    /**
     * The discount step: the signed-in customer's store credit, up to the cart total, becomes a
     * discount code.
     */
    static void loadCheckoutData(CartActivity activity, ApiCallback<String> callback) {
        // Everything runs on the UI thread because ViewModelProvider.get has to be called there.
        activity.runOnUiThread(() -> {
            UserSession user = UserSession.getCurrentUser();
            if (user == null) {
                callback.onError("No customer is signed in");
                return;
            }
            // The stored id is decoded by ViewUtils.decodeCustomer before both store-credit
            // requests.
            String customerId = ViewUtils.decodeCustomer(user.id);
            StoreCreditViewModel credits = new ViewModelProvider(activity, new StoreCreditViewModelFactory(activity))
                    .get(StoreCreditViewModel.class);
            credits.fetchStoreCredits(AppConstants.APP_ID, customerId, balance -> {
                // The amount is capped at the cart total. For example, a balance of 30 with a
                // total of 12.5 gives 12.5; a zero or negative balance, or an empty cart, gives at
                // most 0 and ends in onError without a second request.
                double amount = Math.min(balance.getBalance(), activity.cartTotal);
                if (amount <= 0) {
                    callback.onError("No store credit");
                    return Unit.INSTANCE;
                }
                // The answer body has to be JSON with a "code" field; a parse failure or a missing
                // field reaches onError with the exception's text.
                credits.retrieveStoreCredits(AppConstants.APP_ID, customerId, new RetrieveStoreCreditsRequest(amount), body -> {
                    try {
                        callback.onSuccess(new JSONObject(body.string()).getString("code"));
                    } catch (Exception e) {
                        callback.onError(e.toString());
                    }
                    return Unit.INSTANCE;
                }, error -> {
                    callback.onError(String.valueOf(error));
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            }, error -> {
                callback.onError(String.valueOf(error));
                return Unit.INSTANCE;
            });
        });
    }

    /** Puts the order's discount code on its cart, then opens the checkout (without it when refused). */
    static void applyOrderState(CartActivity activity, Order order, boolean alternateFlow) {
        // On failure the original order goes on, so the checkout still opens, only without the
        // code.
        CheckoutManager.Companion.applyStoreCreditsCoupon(order.orderDiscountCode, order.checkoutID, new ApiCallback<Order>() {
            @Override
            public void onSuccess(Order updated) {
                checkoutWithOrder(activity, updated, order, alternateFlow);
            }

            @Override
            public void onError(String message) {
                checkoutWithOrder(activity, order, order, alternateFlow);
            }
        });
    }

    /** Renews the storefront token after a connection-lost error. */
    static AuthTokenViewModel getReconnectHandler(CartActivity activity) {
        // The model is scoped to the activity, so every call returns the same AuthTokenViewModel.
        return new ViewModelProvider(activity, new AuthTokenViewModelFactory(activity)).get(AuthTokenViewModel.class);
    }

    /** The error named a missing address field: the address message. */
    static void differenceToken(CartActivity activity) {
        new AlertDialogHelper().showDialog(activity, activity.getString(R.string.title_message_text),
                activity.getString(R.string.address_missing_field_message));
    }
}
