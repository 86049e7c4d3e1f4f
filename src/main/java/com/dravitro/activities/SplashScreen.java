/*
 * Launcher splash screen that shows a scaled splash image, reads stored registration state and the
 * saved app version from AppSettings, and after two seconds forwards to HomeScreen or
 * RegistrationActivity, passing on any launch extras. onCreate runs its steps in a fixed order:
 * image, extras check, preference reads, current version lookup, entry-screen decision, then the
 * delayed navigation thread, which reads the fields the earlier steps set. Image decoding and the
 * delay each run on their own background thread; the decoded bitmap is shared with onDestroy,
 * which recycles it.
 */
package com.dravitro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.registration.RegistrationActivity;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

public class SplashScreen extends Activity {

    private static final String TAG = "SplashScreen";
    /**
     * These two codes are compared in moveToScreenAfterCheck; any other value of entryScreen would
     * navigate nowhere and just finish.
     */
    private static final int REGISTRATION_SCREEN = 4;
    private static final int HOME_SCREEN = 3;
    /**
     * Set by setUpEntryScreen before the delay thread is started, so the thread always sees a
     * decided value.
     */
    private int entryScreen;
    private Context context;
    /**
     * Launch extras, or null for a launch without extras; forwarded unchanged to whichever screen
     * follows.
     */
    private Bundle bundle;
    private String savedAppVersion;
    private String currentAppVersion;
    private String customerCredential;
    private String preferredStoreId;
    private boolean termsNConditions;
    private Thread threadDelay;
    /**
     * Written by the decode thread, then read on the UI thread and in onDestroy.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        /* Keep Splash Screen as the root when relaunched from the launcher while the task already exists */
        if (!isTaskRoot()) {
            // A launcher MAIN intent reaching a non-root instance means the task already exists,
            // so this copy finishes at once and the existing task shows instead; returning here
            // skips all setup, so no thread is started.
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null
                    && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                Logger.logError(TAG, "App relaunching for background mode, not a standard behavior, issue in some devices like Samsung note 9.");
                finish();
                return;
            }
        }

        // Order matters: setUpEntryScreen needs the preference values, and the delay thread needs
        // entryScreen, bundle and currentAppVersion already set.
        setSplashImage();
        checkExtras();
        initFromPreferences();
        getCurrentAppVersion();
        setUpEntryScreen();
        setUpSplashDelay();
        AXAAnalytics.disableAnalyticsScreenshot();
        AXAAnalytics.uploadScreenshot("Splash Screen");
    }

    /**
     * Verifies if the Shortcuts action is one of the defined.
     *
     * @param shortCutAction shortcut key to check.
     * @return true if it's a defined shortcut, false if not.
     */
    boolean isAShortCutAction(int shortCutAction) {
        // Compares against three integer resources, reading each resource on every call.
        return (shortCutAction == getResources().getInteger(R.integer.shortcut_start_trip_key) ||
                shortCutAction == getResources().getInteger(R.integer.shortcut_loyalty_card_key) ||
                shortCutAction == getResources().getInteger(R.integer.shortcut_transaction_history_key));
    }

    private void setUpEntryScreen() {
        // Registration is required when the credential is null, the store id is "-1", or terms are
        // not accepted. Example: credential present, store "12", terms true still goes on to the
        // version check.
        if (customerCredential == null || "-1".equals(preferredStoreId) || !termsNConditions) {
            entryScreen = REGISTRATION_SCREEN;
            return;
        }

        // A saved version of "unknown", or one for which Utility.oldVersionLessThanSuite72 returns
        // true, also sends the user to registration.
        if ("unknown".equals(savedAppVersion) || Utility.oldVersionLessThanSuite72(savedAppVersion)) {
            entryScreen = REGISTRATION_SCREEN;
            return;
        }

        entryScreen = HOME_SCREEN;
    }


    private void getCurrentAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, currentAppVersion stays null, and that null is what the
            // home path later saves.
            currentAppVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, "ERROR : " + e);
        }
    }

    private void initFromPreferences() {
        savedAppVersion = AppSettings.getInstance().getApplicationVersion(context);
        customerCredential = AppSettings.getInstance().getCustomerCredential(context);
        preferredStoreId = AppSettings.getInstance().getPreferredStoreId(context);
        termsNConditions = AppSettings.getInstance().getTermAndConditions(context);

    }

    private void checkExtras() {
        // Only launches without extras record the app_open event with open_event "normal".
        bundle = getIntent().getExtras();
        if (bundle == null) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("open_event", "normal");
            Utility.tagEvent("app_open", attributes);
        }
    }

    private void setUpSplashDelay() {
        // The method reference runs moveToScreenAfterCheck off the UI thread, so the two-second
        // sleep does not block drawing.
        threadDelay = new Thread(this::moveToScreenAfterCheck);
        threadDelay.start();
    }

    private void setSplashImage() {
        // The image view is built in code and becomes the whole content view; it shows plain white
        // until the bitmap arrives.
        final ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        setContentView(imageView);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The window size is the target for sampled decoding, so the drawable is loaded at
                // roughly screen resolution rather than full size.
                int targetWidth = Utility.getWindowWidth(context);
                int targetHeight = Utility.getWindowHeight(context);
                bitmap = Utility.decodeSampledBitmapFromResource(getResources(), R.drawable.splash_portrait, targetWidth, targetHeight);
                // Views may only be touched on the UI thread; if decoding returned null, the
                // drawable is set directly as a fallback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageResource(R.drawable.splash_portrait);
                        }
                    }
                });
            }
        }).start();
    }

    private void moveToScreenAfterCheck() {
        try {
            // An interrupt from onBackPressed ends this sleep with InterruptedException, which the
            // catch below turns into finish() with no navigation.
            Thread.sleep(2000L);
            if (entryScreen == HOME_SCREEN) {
                // The current version is saved only on the home path, so the registration path
                // keeps the old saved version and re-checks it on the next launch.
                AppSettings.getInstance().setApplicationVersion(context, currentAppVersion);
                Intent i = new Intent(context, HomeScreen.class);
                // setFlags replaces any existing flags with CLEAR_TOP; NO_ANIMATION is then added
                // on top.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (bundle != null) {
                    i.putExtras(bundle);
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            } else if (entryScreen == REGISTRATION_SCREEN) {
                Intent i = new Intent(context, RegistrationActivity.class);
                // RegistrationActivity receives "intentfrom" as 0 from this screen.
                i.putExtra("intentfrom", 0);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (bundle != null) {
                    i.putExtras(bundle);
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
            // finish() runs on the background thread after the start request, removing the splash
            // from the back stack.
            finish();

        } catch (Exception e) {
            Logger.logError(TAG, "ERROR : " + e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recycle releases the bitmap's pixel memory; nulling the field stops any later use of the
        // recycled bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations disables the transition when the splash leaves the screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.setStatusBarColor(this, android.R.color.white);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Interrupting the delay thread cancels the pending navigation, as described at its sleep.
        threadDelay.interrupt();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    /**
     * Handles the shortcuts taps in the Splash Screen, verifies the current root task and the status of trips
     * to allow the action.
     *
     * @param shortcutIntent Shortcut intent.
     * @return true if the shortcut was handled. false if it doesn't apply for any shortcut case.
     */
    private boolean handleShortcutTap(Intent shortcutIntent) {
        // The action is read as an int; getInt returns 0 for a missing key, which reaches the
        // default case.
        if (shortcutIntent != null && shortcutIntent.getExtras() != null) {
            int shortcutAction = shortcutIntent.getExtras().getInt(getString(R.string.shortcut_action));

            switch (shortcutAction) {

                /*
                   Loyalty Card Option
                 */
                case 10000:
                    Logger.logInfo(TAG, "Loyalty Card Shortcut: ");
                    if (AppSettings.getInstance().getTripStatus() == TripStatus.AUDIT || AppSettings.getInstance().getTripStatus() == TripStatus.CHECKOUT_BARCODE_REQUIRED) {
                        Logger.logInfo(TAG, "Checkout Open");
                        return true;
                    }
                    // Both branches start the same HomeScreen intent; isTaskRoot only changes what
                    // is logged.
                    if (isTaskRoot()) {
                        Logger.logInfo(TAG, "Shortcut Current Top Splash Root");
                        Intent intentNav = new Intent(this, HomeScreen.class);
                        intentNav.putExtra(getString(R.string.shortcut_action), shortcutAction);
                        startActivity(intentNav);
                        return true;
                    }
                    Intent intentNav = new Intent(this, HomeScreen.class);
                    intentNav.putExtra(getString(R.string.shortcut_action), shortcutAction);
                    startActivity(intentNav);
                    return true;

                /*
                   Start Trip Option
                 */
                case 10001:
                    Logger.logInfo(TAG, "Starting trip Shortcut");
                    // As task root the start-trip shortcut always opens HomeScreen; otherwise a
                    // non-null status other than NONE logs qa_start_trip and returns true without
                    // navigating.
                    if (isTaskRoot()) {
                        Logger.logInfo(TAG, "Shortcut: Home Screen");
                        Intent startTripIntent = new Intent(this, HomeScreen.class);
                        startTripIntent.putExtra(getString(R.string.shortcut_action), shortcutAction);
                        startActivity(startTripIntent);
                        return true;
                    }
                    if (AppSettings.getInstance().getTripStatus() != null && AppSettings.getInstance().getTripStatus() != TripStatus.NONE) {
                        AXAAnalytics.logEvent("quick_action", "qa_start_trip", null);
                        return true;
                    }
                    Logger.logInfo(TAG, "Shortcut: Splash Screen");
                    Intent startTripIntent = new Intent(this, HomeScreen.class);
                    startTripIntent.putExtra(getString(R.string.shortcut_action), shortcutAction);
                    startActivity(startTripIntent);
                    return true;

                /*
                 *   Transactional History Option
                 * */
                case 10002:
                    // This case only records the analytics event; no screen is opened.
                    Logger.logInfo(TAG, "Transaction History Shortcut");
                    AXAAnalytics.logEvent("quick_action", "qa_transaction_history", null);
                    return true;

                // Unknown values log qa_no_action and return false, meaning the tap was not
                // handled.
                default:
                    Logger.logInfo(TAG, "No Action Shortcut");
                    AXAAnalytics.logEvent("quick_action", "qa_no_action", null);
                    return false;
            }
        }
        return false;
    }

}
