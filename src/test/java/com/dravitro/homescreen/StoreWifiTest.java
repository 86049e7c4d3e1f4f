package com.dravitro.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dravitro.ShopperAtStore;
import com.dravitro.util.AppSettings;
import com.telrovan.mcscan.R;
import com.velvatra.mcommerce.internalvos.TripStatus;
import com.velvatra.mobile.util.LibrarySettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The store Wi-Fi prompt of the home screen joins the store network (Robolectric's Wi-Fi shadows are the radio). */
@RunWith(RobolectricTestRunner.class)
public class StoreWifiTest {

    @Rule
    public final ShopperAtStore shopper = new ShopperAtStore("440000123451");
    private final Context context = shopper.context;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Joined to another network, which gives no address.
        joined("OtherNet", new byte[4]);
    }

    private void joined(String ssid, byte[] address) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByAddress(address));
        shadowOf(wifi).setConnectionInfo(info);
    }

    private void inRange(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids)
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[ESS]", -50, 2412));
        shadowOf(wifi).setScanResults(results);
    }

    /** Shows the prompt and taps its OK; returns the prompt. */
    private static AlertDialog promptOk(HomeScreen home) {
        home.showWifiErrorDialog();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return prompt;
    }

    @Test
    public void okJoinsTheStoreNetworkAndStartsTheTrip() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        // Out of range: the Oops alert.
        inRange("OtherNet");
        AlertDialog prompt = promptOk(home);
        AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(prompt, oops);
        assertEquals(context.getString(R.string.dialog_title_oops), shadowOf(oops).getTitle().toString());
        oops.dismiss();

        // In range, under an override ESSID: joins it, says so and starts the trip.
        AppSettings.getInstance().setOverridedESSID(context, "StoreLab");
        inRange("OtherNet", "StoreLab");
        promptOk(home);
        assertEquals("\"StoreLab\"", shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID);
        joinedStoreLab();

        assertEquals(context.getString(R.string.toast_wifi_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(TripStatus.IN_TRIP, LibrarySettings.getInstance().getTripStatus());
    }

    /** The steps of the join (the old network dropping, connecting) don't start it over: the trip starts once joined. */
    @Test
    public void joinStepsWaitForTheConnection() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        AppSettings.getInstance().setOverridedESSID(context, "StoreLab");
        inRange("OtherNet", "StoreLab");
        promptOk(home);
        // A new scan would answer only after the join: here none answers.
        inRange();
        stateChanged(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        stateChanged(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING);
        shadowOf(Looper.getMainLooper()).idle();
        joinedStoreLab();

        assertEquals(TripStatus.IN_TRIP, LibrarySettings.getInstance().getTripStatus());
    }

    private void stateChanged(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state)));
    }

    /** Joins StoreLab and gives the app 3 s to say so, then waits for the trip that it starts. */
    private void joinedStoreLab() throws Exception {
        joined("StoreLab", new byte[] {(byte) 192, (byte) 168, 5, 23});
        stateChanged(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 200 && LibrarySettings.getInstance().getTripStatus() != TripStatus.IN_TRIP; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
