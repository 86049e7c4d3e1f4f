/*
 * Drives the device onto one target Wi-Fi network and reports the outcome to a caller's Handler as
 * a WifiStatus message. connectToTargetNetwork clears any earlier attempt and answers at once if
 * the device is already on the target. Otherwise it arms an overall timeout, registers three
 * broadcast receivers, turns Wi-Fi on if needed and starts a scan. The receivers and helpers share
 * the state field: a scan holding the target leads to connectToVisibleNetwork, which reuses or
 * adds an open saved configuration and enables it, and association broadcasts then swap the
 * timeout for a short grace delay. The attempt ends in cleanupConnectToTargetNetwork, reached from
 * the timeout runnable, from a failed step or when a scan lacks the target; it unregisters,
 * cancels timers and sends the status read by getStatus.
 */
package com.velvatra.mobile.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.velvatra.mobile.enums.WifiStatus;
import com.velvatra.mobile.util.LibraryLog;
import com.velvatra.mobile.util.LibrarySettings;

import java.util.List;

public class WiFiConnectionManager {

    private static final String TAG = "WiFiConnectionManager";

    /**
     * Steps of one attempt, held in state; the receivers compare against these values to ignore
     * broadcasts that arrive in a step they do not handle.
     */
    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_WIFI_OFF = 1;
    private static final int STATE_WIFI_ON = 2;
    private static final int STATE_SSID_VISIBLE = 3;
    private static final int STATE_SSID_CONFIGURED = 4;
    private static final int STATE_SSID_ASSOCIATING = 5;
    private static final int STATE_SSID_ASSOCIATED = 6;
    /**
     * Overall limit of 15000 ms for an attempt started by the two-argument connectToTargetNetwork;
     * the four-argument form takes its own limit.
     */
    private static final long DEFAULT_TARGET_NETWORK_CONNECT_TIMEOUT = 15 * 1000;
    /**
     * Grace delay that replaces the overall timeout once the target looks joined, so cleanup and
     * its status check run 2000 ms after the last association event rather than at the end of the
     * overall limit.
     */
    private static final long DELAY_AFTER_CONNECTION_TIMEOUT = 2 * 1000;
    /**
     * Spacing of 10000 ms between runs of wifiConnectRunnable and the run limit: with a limit of
     * 3, the fourth run sees a count of 4 and ends in cleanup, which then reports
     * SSID_NOT_VISIBLE.
     */
    private static final long DEFAULT_WIFI_CONNECT_TIMEOUT = 10000;
    private static final long DEFAULT_WIFI_RECONNECT_TRYOUT = 3;

    /**
     * Current step, one of the STATE_ constants; written by the entry method, the receivers and
     * connectToVisibleNetwork, and set back to STATE_UNKNOWN by cleanup.
     */
    private int state = STATE_UNKNOWN;
    /**
     * Counts runs of wifiConnectRunnable; reset to zero only in connectToVisibleNetwork and
     * compared with DEFAULT_WIFI_RECONNECT_TRYOUT both in the runnable and in cleanup.
     */
    private int wifiReconnectCount;
    private Context context = null;
    private String targetSSID = null;
    private Handler callback = null;
    /**
     * Non-null while an overall or grace timeout may be pending; connectToTargetNetwork treats
     * non-null as a sign that an earlier attempt still has receivers registered.
     */
    private Handler timeoutHandler = null;
    private Handler wifiConnectHandler = null;
    /**
     * Set by connectToTargetNetwork and again by isOurNetworkVisible; the instance helpers and
     * receivers dereference it, so connectToTargetNetwork must have run first.
     */
    private WifiManager wifi;
    /**
     * Registered for connectivity changes; acts only on broadcasts whose NetworkInfo is of type
     * WIFI, and unlike the other two receivers it does not check state before every branch.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            NetworkInfo netInfo = null;

            // NetworkInfo is read from any non-null intent.
            if (intent != null) {
                Logger.logInfo(TAG,"For sonar : "+intent.getPackage());
                netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                LibraryLog.d(TAG, "WifiStateReceiver - onReceive" + intent.getPackage());
            }
            if (context != null) {
                Logger.logInfo(TAG,"For sonar : "+context.getClass().getSimpleName());
            }
            if (netInfo != null && "WIFI".equals(netInfo.getTypeName())) {
                LibraryLog.d(TAG, "NetworkInfo - TypeName=" + netInfo.getTypeName() + ", state = " + netInfo.getState());
                if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    // The connected case acts only while state is STATE_WIFI_OFF, the step between
                    // asking for Wi-Fi to be turned on and that request returning; otherwise a
                    // connected broadcast is ignored here.
                    if (state == STATE_WIFI_OFF) {

                        if (WiFiConnectionManager.this.isConnectedToTargetNetwork()) {
                            delayBeforeFinish();
                        } else {
                            // Wi-Fi came up on another network, so scanning starts again and the
                            // scan receiver takes over because state is now STATE_WIFI_ON.
                            state = STATE_WIFI_ON;

                            LibraryLog.d(TAG, "Starting wifi scan1...");

                            wifi.startScan();

                        }

                    }
                } else {

                    // Any non-connected Wi-Fi state, including a drop during association, restarts
                    // the scan unless the device is already on the target, in which case only the
                    // grace timer is armed.
                    if (!WiFiConnectionManager.this.isConnectedToTargetNetwork()) {
                        state = STATE_WIFI_ON;
                        LibraryLog.d(TAG, "Starting wifi scan2...");
                        wifi.startScan();
                    } else {
                        state = STATE_SSID_ASSOCIATED;

                        delayBeforeFinish();
                    }
                }
            }

        }
    };

    /**
     * Registered for the network state change broadcast; acts only in STATE_SSID_ASSOCIATING, the
     * step connectToVisibleNetwork sets just before enableNetwork.
     */
    private BroadcastReceiver wifiStateTargetConnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            LibraryLog.d(TAG, "wifiStateTargetConnectReceiver - onReceive");

            if (intent != null && intent.getPackage() != null) {
                Logger.logInfo(TAG,"For sonar1 : "+intent.getPackage());
            }
            if (context != null) {
                Logger.logInfo(TAG,"For sonar2 : "+context.getClass().getSimpleName());
            }

            if (state != STATE_SSID_ASSOCIATING) {
                return;
            }

            NetworkInfo netInfo = null;

            if (intent != null) {
                netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            }

            if (netInfo != null) {

                LibraryLog.d(TAG, "wifiStateTargetConnectReceiver state=" + netInfo.getState());
                // The grace timer is armed whichever network was joined, so a join to the wrong
                // network also ends in cleanup 2000 ms later, where getStatus reports what the
                // device is actually on.
                if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    if (WiFiConnectionManager.this.isConnectedToTargetNetwork()) {
                        state = STATE_SSID_ASSOCIATED;
                        LibraryLog.d(TAG, "Associated with target network");

                        //Now let try to resolve ip address
                        Utility.validateAndSetIp(WiFiConnectionManager.this.context);


                    } else {
                        LibraryLog.d(TAG,
                                "NOT Associated with target network - " + wifi.getConnectionInfo().getSSID());
                    }
                    delayBeforeFinish();

                } else if (netInfo.getDetailedState() == NetworkInfo.DetailedState.FAILED) {

                    // Only a failed join starts over. The steps of a join in progress (connecting,
                    // the old network dropping) wait for the connected broadcast.
                    if (!WiFiConnectionManager.this.isConnectedToTargetNetwork()) {
                        state = STATE_WIFI_ON;
                        LibraryLog.d(TAG, "Starting wifi scan3...");
                        wifi.startScan();
                    } else {
                        state = STATE_SSID_ASSOCIATED;
                        delayBeforeFinish();
                    }
                }
            }

        }
    };
    /**
     * Registered for scan-result broadcasts; acts only in STATE_WIFI_ON, so results arriving after
     * connectToVisibleNetwork has moved the state on are ignored.
     */
    private BroadcastReceiver wifiScanResultsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            LibraryLog.d(TAG, "WifiScanResultsReceiver - onReceive");

            if (intent != null && intent.getPackage() != null) {
                Logger.logInfo(TAG,"For sonar3 : "+intent.getPackage());
            }
            if (context != null) {
                Logger.logInfo(TAG,"For sonar4 : "+context.getClass().getSimpleName());
            }

            if (state != STATE_WIFI_ON) {
                return;
            }

            if (WiFiConnectionManager.this.isConnectedToTargetNetwork()) {
                delayBeforeFinish();
            } else {
                // A scan without the target ends the attempt at once instead of waiting for the
                // overall timeout.
                if (isOurNetworkVisible() == true) {
                    LibraryLog.d(TAG, "Scan found our ESSID:" + targetSSID);
                    connectToVisibleNetwork();
                } else {
                    LibraryLog.d(TAG, "Scan DID NOT FIND ESSID:" + targetSSID);
                    cleanupConnectToTargetNetwork();
                }
            }

        }
    };
    /**
     * Runs at the overall timeout or at the end of the grace delay; either way the attempt ends
     * through cleanup, which sends the status.
     */
    private final Runnable masterCompletionTimeout = new Runnable() {

        @Override
        public void run() {
            LibraryLog.d(TAG, "Bye bye !!");
            WiFiConnectionManager.this.cleanupConnectToTargetNetwork();

        }

    };
    /**
     * Retry step: each run counts itself and ends in cleanup once the count passes 3 or the device
     * has a valid address. Otherwise it schedules the next run 10000 ms later and forces a
     * disconnect and reconnect. Runs with counts 1, 2 and 3 and no address each cycle the
     * connection; the run with count 4 calls cleanup, which reports SSID_NOT_VISIBLE.
     */
    private final Runnable wifiConnectRunnable = new Runnable() {

        public void run() {
            LibraryLog.d(TAG, "Wifi Reconnect");

            wifiReconnectCount++;
            if (wifiReconnectCount > DEFAULT_WIFI_RECONNECT_TRYOUT) {
                WiFiConnectionManager.this.cleanupConnectToTargetNetwork();
            } else if (Utility.validateIpAddress(Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress())) == true) {
                WiFiConnectionManager.this.cleanupConnectToTargetNetwork();
            } else {
                // The next run is posted before disconnect and reconnect, so it is already
                // scheduled however those calls turn out.
                waitToConnectwithWifi();
                wifi.disconnect();
                wifi.reconnect();
            }

        }

    };


    /**
     * Uses the in-store ESSID from LibrarySettings and the 15000 ms default limit.
     */
    public void connectToTargetNetwork(Context context, Handler callback) {
        connectToTargetNetwork(context, LibrarySettings.getInstance().getInstoreEssid(), DEFAULT_TARGET_NETWORK_CONNECT_TIMEOUT, callback);
    }

    /**
     * Must run on a thread with a Looper, since the timeout Handler is built without one and binds
     * to the calling thread; receivers registered without a handler get their broadcasts on the
     * main thread.
     */
    public void connectToTargetNetwork(Context context, String targetSSID, long timeout, Handler callback) {
        // A still-pending earlier attempt is torn down first, so the same receivers are not
        // registered twice and the old timeout cannot end the new attempt.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(masterCompletionTimeout);
            if (this.context != null) {
                unregisterQuietly(wifiStateReceiver);
                unregisterQuietly(wifiScanResultsReceiver);
                unregisterQuietly(wifiStateTargetConnectReceiver);
            }
            timeoutHandler = null;
        }
        // A pending retry from an earlier cleanup is cancelled; the handler object is kept and
        // reused by waitToConnectwithWifi.
        if (wifiConnectHandler != null) {
            wifiConnectHandler.removeCallbacks(wifiConnectRunnable);
        }
        this.targetSSID = targetSSID;
        this.context = context;
        this.callback = callback;

        boolean wifiEnabled;

        state = STATE_UNKNOWN;

        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Already on the target: the caller gets ASSOCIATED right away, nothing is registered and
        // no cleanup follows.
        if (WiFiConnectionManager.this.isConnectedToTargetNetwork()) {
            //Check if alread connected

            sendCallbackMessage(callback, WifiStatus.ASSOCIATED);

            return;
        }

        // Armed only when the attempt goes on, so the answer above stays the only one.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(masterCompletionTimeout, timeout);

        // All three receivers are registered on the caller's context, which cleanup later uses to
        // unregister them; the third action string is the platform's network state change
        // broadcast.
        context.registerReceiver(wifiStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        context.registerReceiver(wifiScanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        context.registerReceiver(wifiStateTargetConnectReceiver, new IntentFilter("android.net.wifi.STATE_CHANGE"));

        wifiEnabled = wifi.isWifiEnabled();

        LibraryLog.d(TAG, "wifiEnabled=" + wifiEnabled);

        if (!wifiEnabled) {

            LibraryLog.d(TAG, "Enabling WIFI...");

            // STATE_WIFI_OFF marks the wait for the enable request, the only step in which
            // wifiStateReceiver's connected branch acts.
            state = STATE_WIFI_OFF;
            // If enabling fails, cleanup ends the attempt (receivers, timer) and the caller gets
            // WIFI_OFF.
            wifiEnabled = wifi.setWifiEnabled(true);

            if (!wifiEnabled) {
                cleanupConnectToTargetNetwork();
                return;
            }

            // A true result from setWifiEnabled does not wait for Wi-Fi to be up; the scan is
            // started straight away and the receivers handle the broadcasts that follow.
            state = STATE_WIFI_ON;

        } else {

            state = STATE_WIFI_ON;

            LibraryLog.d(TAG, "Starting wifi scan...");

        }

        // The scan-results broadcast drives the next step through wifiScanResultsReceiver.
        wifi.startScan();

    }

    /**
     * Unregisters, cancels and resets before reading the status, so no receiver or timer from this
     * attempt can act after the answer.
     */
    private void cleanupConnectToTargetNetwork() {


        LibraryLog.d(TAG, "cleanupConnectToTargetNetwork");

        // Each receiver gets its own try block because unregistering one that is not registered
        // throws IllegalArgumentException, and one failure must not skip the others.
        if (context != null) {
            try {
                context.unregisterReceiver(wifiStateReceiver);
                Logger.logInfo(TAG,"wifiStateReceiver 1");
            } catch (Exception e) {
                Logger.logError(TAG, "ERROR : " + e);
                Logger.logError(TAG, e.getMessage());
            }

            try {
                context.unregisterReceiver(wifiScanResultsReceiver);
                Logger.logInfo(TAG,"wifiScanResultsReceiver 1");
            } catch (Exception e) {
                Logger.logError(TAG, "ERROR : " + e);
                Logger.logError(TAG, e.getMessage());
            }

            try {
                context.unregisterReceiver(wifiStateTargetConnectReceiver);
                Logger.logInfo(TAG,"wifiStateTargetConnectReceiver 1");
            } catch (Exception e) {
                Logger.logError(TAG, "ERROR : " + e);
                Logger.logError(TAG, e.getMessage());
            }
        }

        if (timeoutHandler != null) {
            try {
                timeoutHandler.removeCallbacks(masterCompletionTimeout);
            } catch (Exception e) {
                Logger.logError(TAG, "ERROR : " + e);
                Logger.logError(TAG, e.getMessage());
            }

            timeoutHandler = null;
        }

        if (wifiConnectHandler != null) {
            try {
                wifiConnectHandler.removeCallbacks(wifiConnectRunnable);
            } catch (Exception e) {
                Logger.logError(TAG, "ERROR : " + e);
                Logger.logError(TAG, e.getMessage());
            }

            wifiConnectHandler = null;
        }

        state = STATE_UNKNOWN;

        try {
            // The outcome is read fresh from the system through getStatus rather than from state;
            // with a null context the call throws NullPointerException, which is caught below, and
            // no callback is sent.
            WifiStatus status = getStatus(context, targetSSID);
            // An UNKNOWN status within the retry limit schedules the retry runnable instead of
            // answering; past 3 runs the caller gets SSID_NOT_VISIBLE whatever getStatus found,
            // and otherwise the status from getStatus is passed on.
            if (status == WifiStatus.UNKNOWN && wifiReconnectCount <= DEFAULT_WIFI_RECONNECT_TRYOUT) {
                waitToConnectwithWifi();
            } else {
                if (wifiReconnectCount > DEFAULT_WIFI_RECONNECT_TRYOUT) {
                    LibraryLog.d(TAG, "cleanupConnectToTargetNetwork - WiFi status=" + status.getName());
                    sendCallbackMessage(callback, WifiStatus.SSID_NOT_VISIBLE);
                } else {
                    sendCallbackMessage(callback, status);
                }
            }
        } catch (NullPointerException e) {
            Logger.logError(TAG, e.getMessage());
        }

    }

    /**
     * Used only by connectToTargetNetwork to drop the previous attempt's receivers; unlike cleanup
     * it leaves handlers, state and the callback alone.
     */
    private void unregisterQuietly(BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.logError(TAG, "ERROR : " + e);
        }
    }

    /**
     * Replaces any pending retry with one 10000 ms from now, so at most one wifiConnectRunnable is
     * queued on this handler.
     */
    private void waitToConnectwithWifi() {
        if (wifiConnectHandler != null) {
            wifiConnectHandler.removeCallbacks(wifiConnectRunnable);
        }

        if (wifiConnectHandler == null) {
            wifiConnectHandler = new Handler();
        }
        wifiConnectHandler.postDelayed(wifiConnectRunnable, DEFAULT_WIFI_CONNECT_TIMEOUT);
    }

    /**
     * Swaps the pending overall timeout for the 2000 ms grace delay; repeated calls push the end
     * back. With a 15000 ms limit and a join 4000 ms in, cleanup runs at about 6000 ms.
     */
    private void delayBeforeFinish() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(masterCompletionTimeout);
        }

        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }

        timeoutHandler.postDelayed(masterCompletionTimeout, DELAY_AFTER_CONNECTION_TIMEOUT);
    }

    /**
     * Reached from the scan receiver once the target appears in the results; the retry count
     * starts again at zero for this attempt.
     */
    private void connectToVisibleNetwork() {

        LibraryLog.d(TAG, "connectToVisibleNetwork");

        int networkId;

        state = STATE_SSID_VISIBLE;

        wifiReconnectCount = 0;


        networkId = isNetworkConfigured(targetSSID);

        LibraryLog.d(TAG, "Our network is configured returned:" + networkId);

        // No saved configuration matches the quoted SSID, so an open one is built: no key
        // management, open authentication, enabled and not hidden.
        if (networkId < 0) {
            //Network is not known

            LibraryLog.d(TAG, "Adding our network to configuration...");

            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = formatSSIDWithQuotes(targetSSID);
            conf.hiddenSSID = false;
            conf.priority = 1;


            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            conf.status = WifiConfiguration.Status.ENABLED;


            networkId = wifi.addNetwork(conf);


            LibraryLog.d(TAG, "addNetwork returned: " + networkId);

            // A negative id means the platform refused the configuration and the attempt ends;
            // otherwise saveConfiguration keeps it, so later attempts find it through
            // isNetworkConfigured.
            if (networkId < 0) {
                cleanupConnectToTargetNetwork();

                return;
            } else {
                wifi.saveConfiguration();
            }

        }

        // state moves to STATE_SSID_ASSOCIATING before enableNetwork, so the state change receiver
        // already accepts the broadcasts that this call triggers.
        state = STATE_SSID_ASSOCIATING;

        // The second argument asks the platform to disable the other saved networks so that this
        // one is joined.
        boolean connectReturn = wifi.enableNetwork(networkId, true);

        LibraryLog.d(TAG, "Enable our SSID returned:" + connectReturn);

        if (connectReturn != true) {
            cleanupConnectToTargetNetwork();
        }

    }

    /**
     * Compares each scanned SSID, quotes removed, with targetSSID by exact equality; targetSSID
     * must be non-null, as equals is called on it.
     */
    private boolean isOurNetworkVisible() {
        List<ScanResult> scanResults;
        String essidScan;

        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        scanResults = wifi.getScanResults();

        for (ScanResult sr : scanResults) {
            LibraryLog.d(TAG, "Scan found ESSID:" + sr.SSID);
            essidScan = sr.SSID.replace("\"", "");
            if (targetSSID.equals(essidScan)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Quotes are stripped because the platform wraps a UTF-8 SSID in double quotes; exact equality
     * is used here, while the static overloads match through Utility.wifiNameCheck, so the two
     * checks can disagree.
     */
    private boolean isConnectedToTargetNetwork() {
        String currentSSID;
        boolean wifiEnabled;

        wifiEnabled = wifi.isWifiEnabled();
        if (!wifiEnabled) {
            return false;
        }

        WifiInfo currentWifi = wifi.getConnectionInfo();
        currentSSID = currentWifi.getSSID().replace("\"", "");
        return (currentWifi != null && currentSSID != null && currentSSID.equals(this.targetSSID));
    }

    /**
     * Returns the networkId of the first saved configuration whose SSID equals the quoted ssid, or
     * -1 when none matches or reading the list throws, for example on a null list.
     */
    private int isNetworkConfigured(String ssid) {


        LibraryLog.d(TAG, "isNetworkConfigured for >" + ssid + "<");

        List<WifiConfiguration> wifiList;
        String SSIDToCheck;

        SSIDToCheck = formatSSIDWithQuotes(ssid);

        try {
            wifiList = wifi.getConfiguredNetworks();

            for (WifiConfiguration i : wifiList) {
                LibraryLog.d(TAG, "Config - essid=:" + i.SSID + ", id=" + i.networkId);
                if (SSIDToCheck.equals(i.SSID)) {
                    LibraryLog.d(TAG, "Network IS configured - essid=:" + i.SSID + ", id=" + i.networkId);
                    return i.networkId;
                }
            }

        } catch (Exception e) {
            Logger.logError(TAG, "ERROR : " + e);
            LibraryLog.d(TAG, "isNetworkConfigured exception - " + e.getMessage());
        }
        return -1;
    }

    /**
     * Saved configurations hold SSIDs inside double quotes, so Store becomes "Store" before
     * comparing or saving.
     */
    private String formatSSIDWithQuotes(String ssid) {
        return "\"" + ssid + "\"";
    }

    /**
     * Does nothing when callback is null; otherwise the status travels as the message obj to the
     * callback's thread.
     */
    private static void sendCallbackMessage(Handler callback, WifiStatus status) {

        Message callbackReply = null;

        if (callback != null) {

            callbackReply = callback.obtainMessage();

            if (callbackReply != null) {
                callbackReply.obj = status;
                callback.sendMessage(callbackReply);
            }
        }

    }

    /**
     * WIFI_OFF when Wi-Fi is disabled, ASSOCIATED when the current SSID matches, SSID_VISIBLE when
     * only the last scan results hold a match, SSID_NOT_VISIBLE when neither does, and WIFI_ON
     * when there is no connection info or SSID; cleanup relies on it for the final answer.
     */
    public static WifiStatus getStatus(Context context, String targetSsid) {
        // Check for an active WiFi connection.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            return WifiStatus.WIFI_OFF;
        }

        android.net.wifi.WifiInfo wifiInfo = wifi.getConnectionInfo();

        boolean isConnected = wifiInfo != null && wifiInfo.getSSID() != null;

        if (isConnected) {
            String wifiName = wifiInfo.getSSID();
            wifiName = wifiName.replaceAll("\"", "");
            boolean isWifiNameValid = Utility.wifiNameCheck(context, wifiName, targetSsid);
            if (isWifiNameValid) {
                return WifiStatus.ASSOCIATED;
            } else {
                List<ScanResult> scanResults = wifi.getScanResults();
                for (ScanResult scanResult : scanResults) {
                    wifiName = scanResult.SSID;
                    wifiName = wifiName.replaceAll("\"", "");
                    isWifiNameValid = Utility.wifiNameCheck(context, wifiName, targetSsid);
                    if (isWifiNameValid) {
                        return WifiStatus.SSID_VISIBLE;
                    }
                }
            }

            return WifiStatus.SSID_NOT_VISIBLE;
        }

        return WifiStatus.WIFI_ON;
    }

    /**
     * Same check against the in-store ESSID from LibrarySettings.
     */
    public static boolean isConnectedToTargetNetwork(Context context) {
        return isConnectedToTargetNetwork(context, LibrarySettings.getInstance().getInstoreEssid());
    }

    /**
     * False when Wi-Fi is off; otherwise the current SSID, quotes removed, is matched through
     * Utility.wifiNameCheck.
     */
    public static boolean isConnectedToTargetNetwork(Context context, String targetSsid) {
        // Check for an active WiFi connection.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            return false;
        }
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        String wifiSsid = wifiInfo.getSSID();
        wifiSsid = wifiSsid.replaceAll("\"", "");
        return (wifiInfo != null && wifiSsid != null && Utility.wifiNameCheck(context, wifiSsid, targetSsid));
    }

    /**
     * Needs Wi-Fi on and an address from Utility.intToIp that passes Utility.validateIpAddress
     * while Utility.ifNoIP and Utility.ifNoIP1 both return false; the SSID is not checked, so any
     * network counts.
     */
    public static boolean isConnectedToNetwork(Context context) {
        //Check for Active WiFi connection and ip address.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            return false;
        }
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        String ipAddress = Utility.intToIp(wifiInfo.getIpAddress());
        return (Utility.validateIpAddress(ipAddress) && !Utility.ifNoIP(ipAddress) && !Utility.ifNoIP1(ipAddress));
    }

    /**
     * Returns whether the platform accepted the request to disable Wi-Fi.
     */
    public static boolean turnOffWifi(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.setWifiEnabled(false);
    }

}
