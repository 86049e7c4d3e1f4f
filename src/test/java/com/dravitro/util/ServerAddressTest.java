package com.dravitro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.dravitro.activities.ServerOverrides;
import com.telrovan.mcscan.R;
import com.velvatra.mobile.util.LibrarySettings;

import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Which shopper server the library talks to: the store server of the Wi-Fi subnet, or the one the user set. */
@RunWith(RobolectricTestRunner.class)
public class ServerAddressTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setCustomerCredential(app, "440012345674");
        AppController.loadCatalinaMobileLibrary();
    }

    private void joinWifi(byte... address) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (address.length > 0) {
            shadowOf(info).setInetAddress(InetAddress.getByAddress(address));
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** On the store Wi-Fi the library is pointed at host .10 of its subnet; without a Wi-Fi address nothing changes. */
    @Test
    public void storeWifiSubnetGivesTheServer() throws Exception {
        joinWifi();
        Utility.setIP(app);
        assertNull(AppSettings.getInstance().getShopperServerOverride(app));

        joinWifi((byte) 192, (byte) 168, (byte) 5, (byte) 23);
        Utility.validateAndSetIp(app);
        assertEquals("https://192.168.5.10", LibrarySettings.getInstance().getInstoreServerAddress());
    }

    /** A shopper server saved in ServerOverrides survives the Wi-Fi rule and the next library load. */
    @Test
    public void serverOverrideIsKept() throws Exception {
        joinWifi((byte) 192, (byte) 168, (byte) 5, (byte) 23);
        ServerOverrides overrides = Robolectric.setupActivity(ServerOverrides.class);
        ((EditText) overrides.findViewById(R.id.override_shopper_server_address)).setText("http://127.0.0.1:18080");
        overrides.findViewById(R.id.override_save).performClick();

        Utility.setIP(app);
        AppController.loadCatalinaMobileLibrary();
        Utility.validateAndSetIp(app);
        assertEquals("http://127.0.0.1:18080", LibrarySettings.getInstance().getInstoreServerAddress());
        assertEquals("http://127.0.0.1:18080", AppSettings.getInstance().getShopperServerOverride(app));
    }
}
