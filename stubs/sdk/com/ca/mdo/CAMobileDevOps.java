// Stand-in for the app-analytics SDK's CAMobileDevOps facade. The real SDK sends what it is given
// to its analytics cloud; this one records each event in the log (tag CAMobileDevOps).
package com.ca.mdo;

import android.util.Log;

import java.util.Map;

public class CAMobileDevOps {

    static final String TAG = "CAMobileDevOps";

    private static String customerId;
    private static boolean screenShotsEnabled = true;

    /** A user action on a control (button_pressed, checkbox or radio button change). */
    public static void inputControlActionEvent(String action, long time, Map<String, Object> attributes) {
        record("input " + action + " at " + time + " " + attributes);
    }

    /** A named event of a category, with optional attributes. */
    public static void logTextMetric(String category, String event, Map<String, String> attributes) {
        record("event " + category + "/" + event + (attributes == null ? "" : " " + attributes));
    }

    /** A screenshot of the named screen; skipped while automatic screenshots are disabled. */
    public static void sendScreenShot(String screenName, int quality) {
        if (screenShotsEnabled) {
            record("screenshot " + screenName + " quality " + quality);
        } else {
            record("screen " + screenName + " (screenshots disabled)");
        }
    }

    public static void enableScreenShots(boolean enabled) {
        screenShotsEnabled = enabled;
        record("screenshots " + (enabled ? "enabled" : "disabled"));
    }

    public static void setCustomerId(String id) {
        customerId = id;
        record("customer " + id);
    }

    static void record(String what) {
        Log.i(TAG, (customerId == null ? "" : "[" + customerId + "] ") + what);
    }
}
