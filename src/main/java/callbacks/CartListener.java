package callbacks;

import java.util.HashMap;

/** Told by the product page's lists and adapters when a cart event is to be tracked. */
public interface CartListener {
    void trackEvent(HashMap<String, String> eventData);
}
