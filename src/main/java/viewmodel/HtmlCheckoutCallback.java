package viewmodel;

import app.viewmodel.RazorpayOccInterface;
import com.qualaro.robin.kotlin.data.model.response.HtmlResponse;
import request.RazorpayOrderRequest;

/** Result of asking the back end for a one-click (Razorpay) checkout as an HTML page. */
public interface HtmlCheckoutCallback extends RazorpayOccInterface {
    void onSuccess(HtmlResponse response);

    @Override
    default void onSuccess(HtmlResponse response, RazorpayOrderRequest request) {
        onSuccess(response);
    }
}
