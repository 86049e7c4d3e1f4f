/*
 * Robolectric test of the transaction history and receipt screens. setUp starts a wallet server
 * and a store server on free ports, links store charges to the wallet's charge, points the app's
 * preferences at both and loads the library. walletWithSale then creates a wallet account, runs a
 * two-item trip through MobileCommerce and requests a checkout token, so the wallet holds one
 * sale. The test opens TransactionsActivity, waits for that single row, opens ReceiptsActivity
 * from the row's intent and reads item rows bound by row(). tearDown shuts the library down before
 * stopping both servers.
 */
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

import com.dravitro.objects.ScanITCheckoutToken;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.wallet.WalletAccount;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.webservices.CheckoutTokenService;
import com.squareup.picasso.PicassoProvider;
import com.telrovan.mcscan.R;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.Replies;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mcommerce.vo.AddItemResponse;
import com.velvatra.mcommerce.vo.StartTripResponse;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.internalvos.InternalBaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StoreServer;
import stubserver.WalletServer;

/**
 * The transaction history and a receipt through their own screens, against the wallet server
 * replacement in-process; the sale is a lane payment of a trip at the store server replacement,
 * which charges it at the wallet server as when the replacements run together.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    /**
     * Both servers are created in setUp and stopped in tearDown, one pair per test.
     */
    private WalletServer server;
    private StoreServer store;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = WalletServer.start(0);
        store = StoreServer.start(0);
        // Store charges are passed to the wallet server's charge, which is how the lane sale
        // reaches the wallet's transaction history.
        store.chargeThrough(server::charge);
        app = RuntimeEnvironment.getApplication();
        // The wallet address keeps a trailing slash, while the shopper override has none.
        Preferences.setWalletServerAddress(app, "http://127.0.0.1:" + server.port() + "/");
        AppSettings.getInstance().setShopperServerOverride(app, "http://127.0.0.1:" + store.port());
        AppSettings.getInstance().setCustomerCredential(app, "440000123451");
        AppController.loadCatalinaMobileLibrary();
        // Registers Picasso's provider so image loading in the history and receipt screens has an
        // application context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The phone is on the store's Wi-Fi, which opening a receipt requires.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 23}));
        // The WifiManager shadow now returns this connection info, so the app sees a Wi-Fi
        // address.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() {
        // The library is shut down first, while both servers can still answer.
        MobileLibrary.getInstance().shutdown();
        store.stop();
        server.stop();
    }

    /**
     * Up to 300 passes, each advancing the looper 100 ms and sleeping 20 ms, about 30 s of looper
     * time. The final assertTrue fails the test if the condition never held.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A signed-in wallet account whose Visa card ending 1111 paid at the lane for a gallon of milk ($2.99 with the card) and bread ($2.79). */
    private void walletWithSale() throws Exception {
        WalletAccount account = new WalletAccount(server, "receipt@example.com", app);
        // The token is read here and passed to the checkout request below, together with the
        // account's uid.
        String token = account.paymentToken();
        Replies replies = new Replies();
        // Each reply is posted to replies.handler, and next(...) takes the following reply of the
        // given class, so every request is checked before the next one is sent.
        MobileCommerce.getInstance().startTrip(replies.handler);
        assertTrue(replies.next(StartTripResponse.class).isSuccess());
        // The two UPCs are the milk and the bread, which the receipt rows below check in this
        // order.
        for (String upc : new String[] {"041220576463", "072040001040"}) {
            MobileCommerce.getInstance().addItem(upc, Symbology.UPCA, replies.handler);
            assertTrue(replies.next(AddItemResponse.class).isSuccess());
        }
        new CheckoutTokenService(account.uid, token, "device", "Visa", app, replies.handler).execute(null, replies.handler);
        // The checkout reply carries a ScanITCheckoutToken, and the sale counts as done only when
        // its status code is "125".
        assertEquals("125", ((ScanITCheckoutToken) replies.next(InternalBaseResponse.class).getResponse()).getStatusCode());
    }

    /** The list's row at {@code position}, as its adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // getAdapter() returns a wildcard type, so the cast lets the holder be created and bound
        // without type errors.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creating and binding the holder directly yields a row for any position, whether or not
        // the RecyclerView has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void historyListsTheSaleAndItsRowOpensTheReceipt() throws Exception {
        walletWithSale();
        TransactionsActivity history = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick(); // the location alert
        RecyclerView list = history.findViewById(R.id.transactionsRecycler);
        // Waits for the adapter and for exactly one laid-out row, the single sale made in
        // walletWithSale.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The list total is the sum of the two prices paid: 2.99 + 2.79 = 5.78.
        assertEquals("$5.78", ((TextView) row.findViewById(R.id.amountView)).getText().toString());

        row.findViewById(R.id.viewButton).performClick();
        // The row's button only records the intent, so the receipt screen is built from it by
        // hand.
        Intent open = shadowOf(history).getNextStartedActivity();
        ReceiptsActivity receipt = Robolectric.buildActivity(ReceiptsActivity.class, open).setup().get();
        // The receipt view turning visible is used as the sign that the receipt data has loaded.
        waitUntil(() -> receipt.findViewById(R.id.layoutPaydiant).isShown());
        assertEquals("[Store #1234]", ((TextView) receipt.findViewById(R.id.shopNumberView)).getText().toString());
        // The receipt shows the total without the dollar sign that the history row uses.
        assertEquals("5.78", ((TextView) receipt.findViewById(R.id.totalPlaceHolder)).getText().toString());
        assertEquals("Visa", ((TextView) receipt.findViewById(R.id.paymentTypePlaceHolder)).getText().toString());
        // Each item row: its name and price; the card savings and the price paid only for the milk.
        RecyclerView items = receipt.findViewById(R.id.scannedItemsRecycler);
        assertEquals(2, items.getAdapter().getItemCount());
        View milk = row(items, 0), bread = row(items, 1);
        assertEquals("Whole Milk 1 Gallon", ((TextView) milk.findViewById(R.id.itemNameView)).getText().toString());
        assertEquals("3.49", ((TextView) milk.findViewById(R.id.itemRegularPriceView)).getText().toString());
        // The savings are the regular price less the price paid: 3.49 − 2.99 = 0.50.
        assertEquals("0.50", ((TextView) milk.findViewById(R.id.bonusBuyPriceView)).getText().toString());
        assertEquals("2.99", ((TextView) milk.findViewById(R.id.priceYouPayView)).getText().toString());
        assertEquals("White Bread 20 oz", ((TextView) bread.findViewById(R.id.itemNameView)).getText().toString());
        assertEquals("2.79", ((TextView) bread.findViewById(R.id.itemRegularPriceView)).getText().toString());
        // Bread has no savings, so its bonus-buy layout is hidden instead of showing zero.
        assertEquals(View.GONE, bread.findViewById(R.id.bonusBuyLayout).getVisibility());
    }
}
