package subscription;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;

import org.json.JSONObject;

/** The Bold subscriptions choice of a product (one-time or subscription). */
public class BoldSubscriptionWidget extends LinearLayout {
    /** What the product's subscription offer allows. */
    public static class SubscriptionState {
        public boolean isPreOrder;
        public boolean isSubscriptionOnly;
        public boolean hasSubscriptionPlan;
    }

    public Runnable onChangeListener;
    public SubscriptionState subscriptionState = new SubscriptionState();
    private final Product product;
    private final JSONObject cartAttributes = new JSONObject();

    public BoldSubscriptionWidget(Activity activity, Context context, Product product) {
        super(activity);
        this.product = product;
    }

    public void refresh() {
        if (onChangeListener != null) onChangeListener.run();
    }

    public boolean isBoldEnabled() {
        return AppConfig.boldSubscriptionEnabled;
    }

    public boolean isBoldActive(Product product) {
        return isBoldEnabled() && subscriptionState.hasSubscriptionPlan;
    }

    public JSONObject buildCustomAttributes(Product product) {
        return cartAttributes;
    }

    public JSONObject getCartAttributes() {
        return cartAttributes;
    }
}
