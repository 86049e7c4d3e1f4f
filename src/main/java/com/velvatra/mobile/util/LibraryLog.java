/*
 * Static filter in front of android.util.Log. Each method writes only when the configured level's
 * getLevel() value is at least that of the method's own level. The default is ERROR, so only e and
 * ex output appears until the level is raised.
 */
package com.velvatra.mobile.util;

import android.util.Log;

import com.velvatra.mobile.enums.LogLevel;

public class LibraryLog {

    /**
     * Shared by every caller in the process. LibrarySettings.initialize replaces it when a valid
     * level name is supplied.
     */
    private static LogLevel logLevel = LogLevel.ERROR;

    private LibraryLog() {
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(final LogLevel logLevel) {
        LibraryLog.logLevel = logLevel;
    }

    public static void i(final String tag, final String msg) {
        if (logLevel.getLevel() >= LogLevel.INFO.getLevel()) {
            Log.i(tag, msg);
        }
    }

    public static void d(final String tag, final String msg) {
        if (logLevel.getLevel() >= LogLevel.DEBUG.getLevel()) {
            Log.d(tag, msg);
        }
    }

    public static void w(final String tag, final String msg) {
        if (logLevel.getLevel() >= LogLevel.WARNING.getLevel()) {
            Log.w(tag, msg);
        }
    }

    public static void e(final String tag, final String msg) {
        if (logLevel.getLevel() >= LogLevel.ERROR.getLevel()) {
            Log.e(tag, msg);
        }
    }

    /**
     * Logged at error level as the full stack trace text, with no separate message.
     */
    public static void ex(final String tag, final Throwable tr) {
        if (logLevel.getLevel() >= LogLevel.ERROR.getLevel()) {
            Log.e(tag, Log.getStackTraceString(tr));
        }
    }

}
