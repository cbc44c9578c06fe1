package viewmodel;

import app.viewmodel.ShopFloOccInterface;
import com.qualaro.robin.kotlin.data.model.response.CheckoutResponse;
import request.ShopFloCheckoutRequest;

/** Result of asking the back end for a one-click (ShopFlo) checkout page. */
public interface CheckoutCallback extends ShopFloOccInterface {
    void onSuccess(CheckoutResponse response);

    @Override
    default void onSuccess(CheckoutResponse response, ShopFloCheckoutRequest request) {
        onSuccess(response);
    }
}
