package com.dravitro.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.objects.LRProfile;
import com.dravitro.wallet.utils.Preferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;
import com.telrovan.mcscan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.WalletServer;

/**
 * The transaction history and a receipt through their own screens, against the wallet server
 * replacement in-process; the sale is recorded on the server as the checkout side would.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    private WalletServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = WalletServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Preferences.setWalletServerAddress(app, "http://127.0.0.1:" + server.port() + "/");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The phone is on the store's Wi-Fi, which opening a receipt requires.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 23}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static JsonObject call(String method, String url, String body, String auth) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (auth != null) {
            connection.setRequestProperty("Authorization", auth);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A signed-in wallet account whose Visa card ending 1111 paid 4.50 for a gallon of milk; returns the sale's id. */
    private String walletWithSale() throws Exception {
        String api = "http://127.0.0.1:" + server.port() + "/wallet/api/";
        String sott = call("GET", api + "sott", null, null).get("sottValue").getAsString();
        JsonObject data = call("POST", api + "register?sott=" + sott, "{\"Email\":[{\"Type\":\"Primary\",\"Value\":\"receipt@example.com\"}],"
                + "\"Password\":\"Analytical1\",\"PINInfo\":{\"PIN\":\"2580\"}}", null).getAsJsonObject("Data");
        String access = data.get("access_token").getAsString();
        String uid = data.getAsJsonObject("Profile").get("Uid").getAsString();
        call("GET", api + "customer/" + uid, null, access);
        String card = "\"custId\":\"" + uid + "\",\"cardType\":\"Visa\",\"cardNo\":\"1111\"";
        call("POST", api + "addCard", "{\"custId\":\"" + uid + "\",\"cardType\":\"Credit/Debit\",\"cardProvider\":\"Visa\","
                + "\"cardNo\":\"1111\",\"paymentMethodNounce\":\"nonce\"}", access);
        String token = call("POST", api + "paymentToken", "{" + card + "}", access).get("clientToken").getAsString();
        String sale = call("POST", api + "sale", "{\"paymentToken\":\"" + token + "\",\"amount\":4.5,\"receipt\":{\"trip_id\":100001,"
                + "\"store_id\":\"42\",\"trip_date\":\"12/17/2026\",\"net_total\":\"4.50\",\"tax\":\"0.25\",\"gross_total\":\"5.00\","
                + "\"phoneNumber\":\"617-555-0100\",\"addressline1\":\"1 Main St\",\"scannedItems\":[{\"regularPrice\":\"4.75\","
                + "\"product_abbreviation\":\"MILK GAL\",\"priceYouPay\":\"4.25\"}]}}", null).get("transactionId").getAsString();
        LRProfile profile = new LRProfile();
        profile.setuID(uid);
        LRLoginVO login = new LRLoginVO();
        login.setAccessToken(access);
        login.setLrProfile(profile);
        Preferences.setLRLoginData(app, login);
        return sale;
    }

    @Test
    public void historyListsTheSaleAndItsRowOpensTheReceipt() throws Exception {
        String sale = walletWithSale();
        TransactionsActivity history = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick(); // the location alert
        RecyclerView list = history.findViewById(R.id.transactionsRecycler);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("$4.50", ((TextView) row.findViewById(R.id.amountView)).getText().toString());

        row.findViewById(R.id.viewButton).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(sale, open.getStringExtra("paydiantReferenceId"));
        ReceiptsActivity receipt = Robolectric.buildActivity(ReceiptsActivity.class, open).setup().get();
        waitUntil(() -> receipt.findViewById(R.id.layoutPaydiant).isShown());
        assertEquals("[Store #42]", ((TextView) receipt.findViewById(R.id.shopNumberView)).getText().toString());
        assertEquals("4.50", ((TextView) receipt.findViewById(R.id.totalPlaceHolder)).getText().toString());
        assertEquals("Visa", ((TextView) receipt.findViewById(R.id.paymentTypePlaceHolder)).getText().toString());
        RecyclerView items = receipt.findViewById(R.id.scannedItemsRecycler);
        assertEquals(1, items.getAdapter().getItemCount());
    }
}
