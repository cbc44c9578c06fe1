package com.qualaro.utils;

import app.helpers.AppLogger;

/** Logs an app event with its message. */
public class EventLogger {
    public static void logEvent(String event, String message) {
        AppLogger.instance.logDebug("event", event, message);
    }
}
