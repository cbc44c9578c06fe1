// Stand-in for the WebEngage SDK (not served by any registry here): keeps the registered state
// callbacks and the push token; it sends nothing.
package com.webengage.sdk.android;

import java.util.ArrayList;
import java.util.List;

public final class WebEngage {
    private static final List<StateChangeCallbacks> callbacks = new ArrayList<>();
    private static String pushToken;

    private WebEngage() {
    }

    public static void registerStateChangeCallback(StateChangeCallbacks callback) {
        callbacks.add(callback);
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }

    public static String getPushToken() {
        return pushToken;
    }
}
