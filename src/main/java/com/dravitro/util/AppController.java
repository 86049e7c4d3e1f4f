/*
 * Android application class that sets up shared static state at process start and exposes it
 * through static methods. onCreate stores the application context, resets trip status, creates the
 * tone generator and initializes coupons and LoginRadius. The library loader and the timeout
 * broadcast read that stored context, so they must run after onCreate. loadCatalinaMobileLibrary
 * turns stored credentials, server overrides and resource strings into a Properties map for
 * MobileLibrary. An inactivity timer, started and stopped by callers, polls lastTimeStamp; once
 * more than 60 minutes have passed it clears trip status, flags the user inactive, stops itself
 * and broadcasts com.dravitro.inactiveuser.
 */
package com.dravitro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;

import androidx.multidex.MultiDex;

import com.dravitro.coupons.ppd_ws.CouponsSettings;
import com.dravitro.customization.base.CredentialValidationResult;
import com.dravitro.customization.impl.Customization;
import com.dravitro.wallet.loginradius.LoginRadius;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.enums.CredentialType;
import com.velvatra.mobile.enums.LogLevel;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.vo.Credential;
import com.telrovan.mcscan.R;

import dagger.hilt.android.HiltAndroidApp;

import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@HiltAndroidApp
public class AppController extends Hilt_AppController {

    /**
     * Set true only by the inactivity check on timeout and reset to false in onCreate; being
     * public and static, any class can read or change it.
     */
    public static boolean tripTimedOut = false;

    private static InactivityRunnable inactivityRunnable;
    private static ScheduledExecutorService inactivityExecutorService;

    /**
     * Polling period of the inactivity check, in seconds; it is also the delay before the first
     * check.
     */
    private static final long INACTIVITY_TIMER = 180;
    /**
     * Idle limit in milliseconds: 3600 * 1000 = 3,600,000. Because it is checked only once per
     * 180-second poll, a timeout can be noticed up to one poll late.
     */
    private static final long INACTIVITY_TIMEOUT = 3600 * 1000; // 60 Minutes

    /**
     * Epoch milliseconds of the last user activity, written by callers through setLastTimeStamp.
     * If it was never set it stays 0, so the first poll after the timer starts already sees more
     * than 60 minutes and times out.
     */
    private static long lastTimeStamp;

    private final static String TAG = AppController.class.getSimpleName();

    private static ToneGenerator toneGenerator;

    /**
     * Application context stored in onCreate; it is null before that, so the static helpers here
     * that read it must not run earlier.
     */
    private static Context appContext;

    public static long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public static void setLastTimeStamp(long lastTimeStamp) {
        AppController.lastTimeStamp = lastTimeStamp;
    }

    /**
     * Requires onCreate to have stored the context. Builds the Properties map that
     * MobileLibrary.loadLibrary reads by key; Properties throws NullPointerException on a null
     * value, so each value put here must be non-null.
     */
    public static void loadCatalinaMobileLibrary() {
        Properties properties = new Properties();
        properties.put("settingAppContext", getAppContext());


        String primaryCredential = AppSettings.getInstance().getCustomerCredential(getAppContext());
        String secondaryCredential = AppSettings.getInstance().getSecondaryCredential(getAppContext());

        // validate credentials to Identify credential Type
        CredentialValidationResult primaryCredentialValidationResult = Customization.validateCredential(getAppContext(), primaryCredential);
        // Both types come from the values as they were read, before the null fallback below moves
        // the secondary credential into the primary slot.
        CredentialValidationResult secondaryCredentialValidationResult = Customization.validateCredential(getAppContext(), secondaryCredential);
        CredentialValidationResult.CustomerCredentialType primaryCredentialType = primaryCredentialValidationResult.getCredentialType();
        CredentialValidationResult.CustomerCredentialType secondaryCredentialType = secondaryCredentialValidationResult.getCredentialType();

        Credential credential = new Credential();
        // With no primary credential, the secondary fills both slots and the primary type starts
        // as PHONE_NUMBER; the checks below run afterwards and can overwrite that type.
        if (primaryCredential == null) {
            credential.setPrimaryCredentialType(CredentialType.PHONE_NUMBER);
            primaryCredential = secondaryCredential;
        }
        credential.setPrimaryCredential(primaryCredential);
        credential.setSecondaryCredential(secondaryCredential);

        // CORRECTED_CARD and LOYALTY_CARD both map to the library's LOYALTY_CARD. A type that
        // matches none of these checks leaves the credential type as set above, or unset.
        if (primaryCredentialType == CredentialValidationResult.CustomerCredentialType.CORRECTED_CARD || primaryCredentialType == CredentialValidationResult.CustomerCredentialType.LOYALTY_CARD) {
            credential.setPrimaryCredentialType(CredentialType.LOYALTY_CARD);
        }
        if (primaryCredentialType == CredentialValidationResult.CustomerCredentialType.PHONE_NUMBER) {
            credential.setPrimaryCredentialType(CredentialType.PHONE_NUMBER);
        }

        if (secondaryCredentialType == CredentialValidationResult.CustomerCredentialType.CORRECTED_CARD || secondaryCredentialType == CredentialValidationResult.CustomerCredentialType.LOYALTY_CARD) {
            credential.setSecondaryCredentialType(CredentialType.LOYALTY_CARD);
        }
        if (secondaryCredentialType == CredentialValidationResult.CustomerCredentialType.PHONE_NUMBER) {
            credential.setSecondaryCredentialType(CredentialType.PHONE_NUMBER);
        }

        properties.put("settingCredential", credential);

        // A non-null stored override wins; otherwise the packaged string resource is used. The
        // media server address below follows the same rule.
        String shopperOverrideAddress = AppSettings.getInstance().getShopperServerOverride(getAppContext());
        if (shopperOverrideAddress != null) {
            properties.put("settingPrimaryShopperServerAddress", shopperOverrideAddress);
        } else {
            properties.put("settingPrimaryShopperServerAddress", getAppContext().getResources().getString(R.string.primary_server_address));
        }
        String mediaOverrideAddress = AppSettings.getInstance().getMediaServerOverride(getAppContext());
        if (mediaOverrideAddress != null) {
            properties.put("settingMediaServerAddress", mediaOverrideAddress);
        } else {
            properties.put("settingMediaServerAddress", getAppContext().getResources().getString(R.string.mts_server_address));
        }
        properties.put("settingPreferredStore", AppSettings.getInstance().getPreferredStoreId(getAppContext()));
        properties.put("settingOpco", getAppContext().getResources().getString(R.string.opco));
        properties.put("settingCheckoutCompleteCode", getAppContext().getResources().getString(R.string.checkout_complete_code));
        properties.put("settingInstoreEssid", getAppContext().getResources().getString(R.string.in_store_ssid));
        properties.put("clientAppVersion", getAppVersion());
        properties.put("settingLogLevel", LogLevel.DEBUG.name());

        MobileLibrary.getInstance().loadLibrary(properties);
    }

    /**
     * Reads versionName from the package manager. If the lookup fails, it logs the error and falls
     * back to the version stored in AppSettings.
     */
    private static String getAppVersion() {
        PackageInfo packageInfo;
        String appVersion;
        try {
            packageInfo = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(TAG, "ERROR : " + e);
            appVersion = AppSettings.getInstance().getApplicationVersion(getAppContext());
        }
        return appVersion;
    }

    /**
     * A one-thread scheduler runs InactivityRunnable every 180 seconds, with the first run after
     * 180 seconds.
     */
    public static void startInactivityExecutor() {
        Logger.logInfo(TAG, "Starting Inactivity timer...");
        inactivityRunnable = new InactivityRunnable();
        inactivityExecutorService = Executors.newScheduledThreadPool(1);
        inactivityExecutorService.scheduleAtFixedRate(inactivityRunnable, INACTIVITY_TIMER, INACTIVITY_TIMER, TimeUnit.SECONDS);
    }

    /**
     * shutdown() stops further periodic runs but lets a run in progress finish, which is why
     * InactivityRunnable can call this from inside itself. If the timer was never started, only
     * the runnable reference is cleared.
     */
    public static void shutDownInactivityExecutor() {
        Logger.logInfo(TAG, "Clearing Inactivity timer...");
        if (inactivityExecutorService != null) {
            inactivityExecutorService.shutdown();
            Logger.logInfo(TAG, "Inactivity timer cleared...");
        }
        inactivityRunnable = null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static void setAppContext(Context mAppContext) {
        AppController.appContext = mAppContext;
    }

    private static class InactivityRunnable implements Runnable {
        @Override
        public void run() {
            // Example: with lastTimeStamp 1,000,000 and now 4,600,001 the gap is 3,600,001 ms,
            // just over the limit, so the trip is ended; at 4,600,000 the gap equals the limit and
            // nothing happens.
            long currentTimeStamp = System.currentTimeMillis();
            if (currentTimeStamp - getLastTimeStamp() > INACTIVITY_TIMEOUT) {
                Logger.logError(TAG, "AppController, Trip Timed out, Don't Start the Trip");
                tripTimedOut = true;
                // Trip status is cleared in both the library settings and the app's own settings,
                // the same pair that onCreate resets.
                LibrarySettings.getInstance().setTripStatus(com.velvatra.mcommerce.internalvos.TripStatus.NONE);
                AppSettings.getInstance().setTripStatus(TripStatus.NONE);
                AppSettings.getInstance().setUserInactive(true);
                // Stops further polls before broadcasting, so the timeout fires once per started
                // timer.
                shutDownInactivityExecutor();
                // Receivers registered for this action learn that the user went inactive; the
                // intent carries no extras.
                Intent intent = new Intent("com.dravitro.inactiveuser");
                getAppContext().sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Only level 20 is handled here; it records the app as being in the background. Every
        // level still reaches super.
        switch (level) {
            case 20:
                Logger.logInfo("APP", "App Entering background...");
                AppSettings.getInstance().setAppInBg(this, true);
        }
        super.onTrimMemory(level);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded once onCreate runs.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because configureCoupons and the later static helpers read getAppContext.
        setAppContext(getApplicationContext());

        FontUtils.init(this.getApplicationContext());
        configureCoupons();
        Logger.setEnableLog(true);
        // Trip status starts at NONE on every process start, in both the app and the library
        // settings.
        AppSettings.getInstance().setTripStatus(TripStatus.NONE);
        LibrarySettings.getInstance().setTripStatus(com.velvatra.mcommerce.internalvos.TripStatus.NONE);
        // Created once per process on the music stream at volume 100, the top of ToneGenerator's
        // 0–100 range; playTone uses it.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        LoginRadius.instance();
        LoginRadius.initLoginRadius(getApplicationContext());
        tripTimedOut = false;
        CouponsSettings.init(this);
    }

    /**
     * Does nothing until onCreate has created the generator.
     */
    public static void playTone() {
        if (toneGenerator != null) {
            toneGenerator.startTone(89);
        }
    }

    /**
     * Marks coupon mode as available in AppSettings through the stored context, so it must run
     * after setAppContext.
     */
    private void configureCoupons() {
        if (!Utility.isGHorMRorGC()) {
            AppSettings.getInstance().setCouponModeAvailable(getAppContext(), true);
        } else {
            AppSettings.getInstance().setCouponModeAvailable(getAppContext(), true);
        }
    }
}
