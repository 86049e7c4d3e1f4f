package com.dravitro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dravitro.homescreen.HomeScreen;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.scandit.datacapture.core.source.Camera;
import com.scandit.datacapture.core.source.FrameSourceState;
import com.squareup.picasso.PicassoProvider;
import com.velvatra.mobile.MobileLibrary;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StoreServer;

/**
 * A shopper registered with a loyalty card, whose app talks to the store server replacement on a
 * free port, with the camera and location allowed: set up before each test, shut down after it.
 */
public class ShopperAtStore extends ExternalResource {

    public final Context context = RuntimeEnvironment.getApplication();
    public StoreServer server;
    private final String card;

    public ShopperAtStore(String card) {
        this.card = card;
    }

    @Override
    protected void before() throws Throwable {
        server = StoreServer.start(0);
        AppSettings.getInstance().setServerOverrideEnabled(context, true);
        AppSettings.getInstance().setShopperServerOverride(context, "http://127.0.0.1:" + server.port());
        AppSettings.getInstance().setCustomerCredential(context, card);
        AppController.loadCatalinaMobileLibrary();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // Picasso takes its context from its provider, which Robolectric does not start by itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The phone is on the store's Wi-Fi: it has an address there (the shopper server override still wins). */
    public void onStoreWifi() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 5, 23}));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** Opens the home screen and taps the button that opens its scanner; returns when the scanner captures. */
    public static HomeScreen openScanner(int button) throws InterruptedException {
        return openScanner(Robolectric.buildActivity(HomeScreen.class).setup(), button);
    }

    /** Taps the button of the home screen (set up by {@code controller}) that opens its scanner; returns when the scanner captures. */
    public static HomeScreen openScanner(ActivityController<HomeScreen> controller, int button) throws InterruptedException {
        HomeScreen home = controller.get();
        home.findViewById(button).performClick();
        runMainLooper();
        // The fragment switches the camera on and enables capture a second after the camera answers: a switch
        // queued behind it on the camera's frame thread tells when that answer is in.
        CountDownLatch cameraOn = new CountDownLatch(1);
        Camera.getDefaultCamera().switchToDesiredState(FrameSourceState.ON, on -> cameraOn.countDown());
        assertTrue(cameraOn.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /** Runs the main looper for a while, so that web calls on other threads can answer. */
    public static void runMainLooper() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Override
    protected void after() {
        MobileLibrary.getInstance().shutdown();
        server.stop();
    }
}
