// Stand-in for the WebEngage SDK: what it tells the app about its state.
package com.webengage.sdk.android;

public interface StateChangeCallbacks {
    void onAnonymousIdChanged(String anonymousUserID);
}
