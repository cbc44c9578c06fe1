package com.qualaro.utils;

import android.util.Log;

/** Logs an app event with its message. */
public class EventLogger {
    public static void logEvent(String event, String message) {
        Log.i("EventLogger", event + ": " + message);
    }
}
