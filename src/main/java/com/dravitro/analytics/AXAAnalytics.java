package com.dravitro.analytics;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ca.mdo.CAMobileDevOps;

import java.util.Map;

/**
 * The app's front to the app-analytics SDK (com.ca.mdo). Events go out as a category, an event
 * name and optional attributes; screens are named when they are shown, with a screenshot unless
 * automatic screenshots were turned off (screens that show payment data turn them off).
 */
public class AXAAnalytics {

    /** JPEG quality of the screenshots sent with a screen name. */
    private static final int SCREENSHOT_QUALITY = 50;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void logEvent(String category, String event, Map<String, String> attributes) {
        CAMobileDevOps.logTextMetric(category, event, attributes);
    }

    public static void uploadScreenshot(String screenName) {
        CAMobileDevOps.sendScreenShot(screenName, SCREENSHOT_QUALITY);
    }

    /** Sends the screen after delayMillis, when an animation that shows it has ended. */
    public static void uploadScreenshot(final String screenName, int delayMillis) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadScreenshot(screenName);
            }
        }, delayMillis);
    }

    /** Sends the screen of an activity that is still showing; a finishing one is skipped. */
    public static void uploadScreenshot(Activity activity, String screenName) {
        if (activity != null && !activity.isFinishing()) {
            uploadScreenshot(screenName);
        }
    }

    public static void disableAnalyticsScreenshot() {
        CAMobileDevOps.enableScreenShots(false);
    }

    public static void setCustomerID(String customerId) {
        CAMobileDevOps.setCustomerId(customerId);
    }
}
