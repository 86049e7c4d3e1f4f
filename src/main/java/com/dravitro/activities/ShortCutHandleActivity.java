/*
 * Acts as a short-lived relay for app shortcut taps: it shows a plain layout, waits half a second,
 * closes itself, then routes the shortcut's string action to HomeScreen. Routing first checks the
 * top activity of the app's task and two Preferences flags, and stops when a checkout flow is
 * showing. It then stops again when the shared AppSettings trip status is AUDIT or
 * CHECKOUT_BARCODE_REQUIRED. Accepted actions are passed on unchanged under the same extra key, so
 * HomeScreen decides what to show.
 */
package com.dravitro.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.checkout.CheckOut;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.wallet.utils.Preferences;
import com.telrovan.mcscan.R;

/**
 * This activity handles the shortcut action when the application is in the background mode
 * and launches the wanted activity, in this case HomeScreen.
 */
public class ShortCutHandleActivity extends AppCompatActivity {

    public static final String TAG = "ShortCutHandleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shortcuts_handler_screen);

        // getSupportActionBar returns null when the theme has no action bar, so the null check
        // avoids a NullPointerException on hide().
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        /**Finishes this screen and handles the shortcut intent after a short delay*/
        new Handler().postDelayed(() -> {
            // finish() only marks the activity for teardown, so the startActivity calls made
            // afterwards from this context still launch, and this relay screen does not remain
            // beneath HomeScreen.
            finish();
            handleShortcutTap(getIntent());
        }, 500);
    }

    /**
     * Handles the shortcut tapped when the application is in Background mode
     */
    private boolean handleShortcutTap(Intent shortcutIntent) throws Error {
        // Any runtime failure returns false, including the IndexOutOfBoundsException thrown by
        // get(0) on an empty task list.
        try {
            if (shortcutIntent != null && shortcutIntent.getExtras() != null) {

                // The action is read as a String under the key held in R.string.shortcut_action; a
                // missing or blank value returns false before any system service is queried.
                String shortcutAction = shortcutIntent.getExtras().getString(getString(R.string.shortcut_action));
                if (shortcutAction == null || shortcutAction.trim().isEmpty()) {
                    return false;
                }

                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                ComponentName currentActivity;

                // On API 23 and later getAppTasks lists only this app's tasks; older versions use
                // getRunningTasks(1), the single most recent task. Both take the first entry's top
                // activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    currentActivity = am.getAppTasks().get(0).getTaskInfo().topActivity;
                else
                    currentActivity = am.getRunningTasks(1).get(0).topActivity;

                // When topActivity is null the checkout check is skipped and the switch still
                // runs.
                if (currentActivity != null) {
                    // The match uses contains on the full class name, and either Preferences flag
                    // alone also suppresses the shortcut; true then means the tap was consumed
                    // without any navigation.
                    Logger.logInfo(TAG, "class: " + currentActivity.getClassName());
                    Logger.logInfo(TAG, "trip Status: " + AppSettings.getInstance().getTripStatus());

                    /**This excluded the options when the User could see the Checkout Activity open*/
                    if (currentActivity.getClassName().contains(CheckOut.class.getName()) ||
                            Preferences.isIsWalletOpenForCheckout() || Preferences.isIsResumeTripOpen()) {
                        Logger.logInfo(TAG, "Checkout Open/ Wallet open for checkout");
                        return true;
                    }
                }

                // Strings are matched with equals; any other value reaches default, which reports
                // qa_no_action and falls through to the final return false.
                switch (shortcutAction) {

                    /*
                       Loyalty Card Option
                     */
                    case "loyalty_card_id":
                        // Blocked statuses return true with no analytics event; unlike the other
                        // two accepted cases, a successful loyalty navigation logs no event
                        // either.
                        if (AppSettings.getInstance().getTripStatus() == TripStatus.AUDIT ||
                                AppSettings.getInstance().getTripStatus() == TripStatus.CHECKOUT_BARCODE_REQUIRED) {
                            Logger.logInfo(TAG, "Checkout Open, Dont show Loyalty Card Screen.");
                            return true;
                        }
                        Logger.logInfo(TAG, "Loyalty Card Shortcut");
                        Intent intentNav = new Intent(this, HomeScreen.class);
                        intentNav.putExtra(getString(R.string.shortcut_action), shortcutAction);
                        startActivity(intentNav);
                        return true;

                    /*
                       Start Trip Option
                     */
                    case "start_trip_id":
                        Logger.logInfo(TAG, "Starting trip Shortcut");
                        if (AppSettings.getInstance().getTripStatus() == TripStatus.AUDIT ||
                                AppSettings.getInstance().getTripStatus() == TripStatus.CHECKOUT_BARCODE_REQUIRED) {
                            Logger.logInfo(TAG, "Checkout Open.");
                            return true;
                        }
                        // Example: action "start_trip_id" with status NONE starts HomeScreen with
                        // extra "start_trip_id", then logs qa_start_trip and returns true.
                        Intent startTripIntent = new Intent(this, HomeScreen.class);
                        startTripIntent.putExtra(getString(R.string.shortcut_action), shortcutAction);
                        startActivity(startTripIntent);
                        AXAAnalytics.logEvent("quick_action", "qa_start_trip", null);
                        return true;

                    /*
                    *   Transactional History Option
                    * */
                    case "history_id":
                        Logger.logInfo(TAG, "Transaction History Shortcut");
                        if (AppSettings.getInstance().getTripStatus() == TripStatus.AUDIT ||
                                AppSettings.getInstance().getTripStatus() == TripStatus.CHECKOUT_BARCODE_REQUIRED) {
                            Logger.logInfo(TAG, "Checkout Open, Dont show Loyalty Card Screen.");
                            return true;
                        }
                        Logger.logInfo(TAG, "Loyalty Card Shortcut");
                        // The analytics event is logged only after startActivity, so a
                        // status-blocked history tap records nothing.
                        Intent testAppRateIntent = new Intent(this, HomeScreen.class);
                        testAppRateIntent.putExtra(getString(R.string.shortcut_action), shortcutAction);
                        startActivity(testAppRateIntent);
                        AXAAnalytics.logEvent("quick_action", "qa_transaction_history", null);
                        return true;

                    default:
                        Logger.logInfo(TAG, "No Action Shortcut");
                        AXAAnalytics.logEvent("quick_action", "qa_no_action", null);
                }
            }
        } catch (Exception e) {
            // Any failure leaves the shortcut unhandled
            return false;
        }
        // Reached when the intent or its extras are null, or after the default case.
        return false;
    }
}
