package app.viewmodel;

/**
 * What a storefront token refresh reports. onRetry: a new token is in place, so the failed call can
 * run again. onFailure: no token could be had; by default it asks for an app reload
 * (onReloadRequired), which does nothing unless the listener shows something for it.
 */
public interface ReloadListener {
    void onRetry();

    default void onFailure() {
        onReloadRequired();
    }

    default void onReloadRequired() {
    }
}
