/*
 * Declares a level-based logging contract: d, e, i, v and w take a tag plus a message, a Throwable
 * or both and return an int, while getStackTraceString renders a Throwable as text.
 */
package com.ca.org.acra.log;

public interface ACRALog {
    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

    String getStackTraceString(Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int w(String tag, Throwable tr);
}
