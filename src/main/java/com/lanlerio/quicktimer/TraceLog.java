package com.lanlerio.quicktimer;

/**
 * Calls stay in place so logging can be enabled in one spot.
 */
public class TraceLog {
    // Logging is disabled; both methods do nothing.
    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }
}
