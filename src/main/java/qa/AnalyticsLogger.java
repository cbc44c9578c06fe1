package qa;

import android.util.Log;

/** Logs an analytics event by name. */
public class AnalyticsLogger {
    public static void trackEvent(String name) {
        Log.i("AnalyticsLogger", name);
    }
}
