// Stand-in for Google Analytics: a tracker for one property id; it sends nothing.
package com.google.android.gms.analytics;

public final class Tracker {
    private final String trackingId;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }
}
