package subscription;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;
import com.qualaro.robin.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The Bold subscriptions choice of a product, placed on its page above the buy buttons: a one-time purchase or one
 * of the product's plans from the store's add-on config ("bold_subscription": {boldCheckout, products: {id:
 * {preOrder, subscriptionOnly, plans: [{name, attributes}]}}}). A chosen plan's attributes go with the cart line.
 */
public class BoldSubscriptionWidget extends LinearLayout {
    /** What the product's subscription offer allows. */
    public static class SubscriptionState {
        public boolean isPreOrder;
        public boolean isSubscriptionOnly;
        public boolean hasSubscriptionPlan;
    }

    public Runnable onChangeListener;
    public SubscriptionState subscriptionState = new SubscriptionState();
    private final JSONObject config;
    private final JSONArray plans;
    private JSONObject cartAttributes = new JSONObject();

    public BoldSubscriptionWidget(Activity activity, Context context, Product product) {
        super(activity);
        setOrientation(VERTICAL);
        JSONObject addon = AppConfig.addonConfigJson == null ? null : AppConfig.addonConfigJson.optJSONObject("bold_subscription");
        config = addon == null ? new JSONObject() : addon;
        JSONObject offer = config.optJSONObject("products") == null ? null : config.optJSONObject("products").optJSONObject(product.productID);
        if (offer == null) offer = new JSONObject();
        plans = offer.optJSONArray("plans") == null ? new JSONArray() : offer.optJSONArray("plans");
        subscriptionState.isPreOrder = offer.optBoolean("preOrder");
        subscriptionState.isSubscriptionOnly = offer.optBoolean("subscriptionOnly") && plans.length() > 0;

        RadioGroup choices = new RadioGroup(activity);
        if (!subscriptionState.isSubscriptionOnly) {
            RadioButton oneTime = new RadioButton(activity);
            oneTime.setText(R.string.one_time_purchase);
            oneTime.setTag(-1);
            choices.addView(oneTime);
        }
        for (int i = 0; i < plans.length(); i++) {
            RadioButton plan = new RadioButton(activity);
            plan.setText(plans.optJSONObject(i).optString("name"));
            plan.setTag(i);
            choices.addView(plan);
        }
        choices.setOnCheckedChangeListener((group, checkedId) -> {
            View chosen = group.findViewById(checkedId);
            if (chosen != null) choose((Integer) chosen.getTag());
        });
        if (choices.getChildCount() > 0) choices.check(choices.getChildAt(0).getId());
        addView(choices);
        setVisibility(plans.length() > 0 ? VISIBLE : GONE);

        // One widget on the page: a re-render replaces the earlier one.
        View buttons = activity.findViewById(R.id.checkout_button_layout);
        ViewGroup page = (ViewGroup) buttons.getParent();
        for (int i = page.getChildCount() - 1; i >= 0; i--) {
            if (page.getChildAt(i) instanceof BoldSubscriptionWidget) page.removeViewAt(i);
        }
        page.addView(this, page.indexOfChild(buttons));
    }

    /** The plan at the index (-1: the one-time purchase) is now the chosen one. */
    private void choose(int index) {
        JSONObject plan = index < 0 ? null : plans.optJSONObject(index);
        subscriptionState.hasSubscriptionPlan = plan != null;
        cartAttributes = plan == null || plan.optJSONObject("attributes") == null ? new JSONObject() : plan.optJSONObject("attributes");
        if (onChangeListener != null) onChangeListener.run();
    }

    /** Nothing to load again: the plans come with the store's config and the choice stays. */
    public void refresh() {
    }

    /** The store completes subscriptions on Bold's own checkout rather than in the app's cart. */
    public boolean isBoldEnabled() {
        return AppConfig.boldSubscriptionEnabled && config.optBoolean("boldCheckout");
    }

    public boolean isBoldActive(Product product) {
        return isBoldEnabled() && subscriptionState.hasSubscriptionPlan;
    }

    /** The product's custom attributes with the chosen plan's in place of any other plan's. */
    public JSONObject buildCustomAttributes(Product product) {
        JSONObject attributes = new JSONObject();
        try {
            if (product.customAttributes != null) attributes = new JSONObject(product.customAttributes.toString());
            for (int i = 0; i < plans.length(); i++) {
                JSONObject planAttributes = plans.getJSONObject(i).optJSONObject("attributes");
                if (planAttributes == null) continue;
                for (Iterator<String> keys = planAttributes.keys(); keys.hasNext(); ) attributes.remove(keys.next());
            }
            for (Iterator<String> keys = cartAttributes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.put(key, cartAttributes.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributes;
    }

    /** The chosen plan's attributes ({} for a one-time purchase). */
    public JSONObject getCartAttributes() {
        return cartAttributes;
    }
}
