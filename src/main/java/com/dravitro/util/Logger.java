package com.dravitro.util;

import android.util.Log;

/**
 * Custom class for Logger.
 */
public class Logger {

    /**
     * A global switch for every method, on by default and changed through setEnableLog.
     */
    private static boolean enableLog = true;

    private Logger() {
    }

    /**
     * Logs static info messages.
     */
    public static void logInfo(String tag, String message) {

        // Null messages are skipped, so callers may pass them without checking.
        if (enableLog && message != null) {
            Log.i(tag, message);
        }

    }

    /**
     * Logs error messages.
     */
    public static void logError(String tag, String message) {

        if (enableLog && message != null) {
            Log.e(tag, message);
        }

    }

    /**
     * Logs error messages.
     */
    public static void logError(String tag, Exception ex) {

        if (enableLog && ex != null) {
            Log.e(tag, ex.toString());
        }

    }

    /**
     * Logs debug messages.
     */
    public static void logDebug(String tag, String message) {

        if (enableLog && message != null) {
            Log.d(tag, message);
        }

    }

    /**
     * Returns whether logging is enabled.
     */
    public static boolean isEnableLog() {
        return enableLog;
    }

    /**
     * Set log enable state.
     */
    public static void setEnableLog(boolean enableLog) {
        Logger.enableLog = enableLog;
    }
}
