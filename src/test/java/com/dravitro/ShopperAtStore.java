package com.dravitro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.squareup.picasso.PicassoProvider;
import com.velvatra.mobile.MobileLibrary;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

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

    @Override
    protected void after() {
        MobileLibrary.getInstance().shutdown();
        server.stop();
    }
}
