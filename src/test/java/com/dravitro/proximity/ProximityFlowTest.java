package com.dravitro.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braintreepayments.api.PaymentAccounts;
import com.dravitro.checkout.CheckOut;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletAccount;
import com.dravitro.wallet.utils.Preferences;
import com.estimote.proximity_sdk.api.ProximityObserver;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.PicassoProvider;
import com.telrovan.mcscan.R;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.Stores;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mcommerce.vo.AddItemResponse;
import com.velvatra.mcommerce.vo.StartTripResponse;
import com.velvatra.mobile.MobileLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StoreServer;
import stubserver.WalletServer;

/**
 * Mobile checkout by lane (ProximityFlow) with a Visa card of the wallet, against the store and
 * wallet server replacements in-process, the payment SDK stand-in switched to paid and the beacon
 * SDK stand-in, which the tests tell when the phone reaches a lane.
 */
@RunWith(RobolectricTestRunner.class)
public class ProximityFlowTest {

    private StoreServer store;
    private WalletServer wallet;
    private Application app;
    private ActivityController<ProximityFlow> controller;

    @Before
    public void setUp() throws Exception {
        // Frames follow the test's clock, so the thank-you screen's endless logo animation advances with it.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        store = StoreServer.start(0);
        wallet = WalletServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setShopperServerOverride(app, "http://127.0.0.1:" + store.port());
        Preferences.setWalletServerAddress(app, "http://127.0.0.1:" + wallet.port() + "/");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone is on the store's Wi-Fi (an address of this machine), which the flow requires.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 23}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        PaymentAccounts.setPaid(true);
        new WalletAccount(wallet, "lane@example.com", app);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            controller.destroy();
        }
        MobileLibrary.getInstance().shutdown();
        Stores.endTripStatusPolls();
        PaymentAccounts.setPaid(false);
        store.stop();
        wallet.stop();
    }

    /** Runs the main looper and its clock until the condition holds; the servers answer on other threads. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A trip with a gallon of milk, started on the phone by the store library. */
    private void tripWithMilk() throws Exception {
        AppSettings.getInstance().setCustomerCredential(app, "6175550123");
        AppController.loadCatalinaMobileLibrary();
        List<Object> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> replies.add(msg.obj));
        MobileCommerce.getInstance().startTrip(handler);
        waitUntil(() -> replies.stream().anyMatch(r -> r instanceof StartTripResponse));
        MobileCommerce.getInstance().addItem("041220576463", Symbology.UPCA, handler);
        waitUntil(() -> replies.stream().anyMatch(r -> r instanceof AddItemResponse));
    }

    /** Pays the trip's total with the card, as the wallet's checkout starts the flow. */
    private ProximityFlow pay() {
        Intent intent = new Intent(app, ProximityFlow.class)
                .putExtra("KEY_PAYMENT_URI", "1111")
                .putExtra("KEY_PAYMENT_NETWORK_TYPE", "Visa")
                .putExtra("TRIP_ID", "100001")
                .putExtra("netTotalValue", "2.99");
        controller = Robolectric.buildActivity(ProximityFlow.class, intent).setup();
        return controller.get();
    }

    private static Fragment screen(ProximityFlow flow) {
        return flow.getSupportFragmentManager().findFragmentById(R.id.rl_proximity_container);
    }

    /** Waits for lane A, turns Bluetooth on when asked (the lane's scanner starts 4 s later) and walks into the lane. */
    private static void walkToLaneA(ProximityFlow flow) throws InterruptedException {
        waitUntil(() -> screen(flow) instanceof ProceedLaneAFragment);
        Dialog bluetooth = ShadowDialog.getLatestDialog();
        if (bluetooth != null && bluetooth.isShowing()) {
            bluetooth.findViewById(R.id.txt_proximity_bl_enable_popup_enable).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ProximityObserver.enter("laneA");
    }

    /** The store's next customer gets lane 1 once this checkout has released it. */
    private void waitForLaneOneFree() throws InterruptedException {
        waitUntil(() -> {
            try {
                return WalletAccount.call("GET", "http://127.0.0.1:" + store.port() + "/CCWebMobile/resources/customerReady/next-phone", null, null)
                        .get("lane").getAsInt() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void laneCheckoutEndsOnThankYou() throws Exception {
        tripWithMilk();
        ProximityFlow flow = pay();
        walkToLaneA(flow);
        waitUntil(() -> screen(flow) instanceof ProximityThankyouFragment);
        assertEquals("Total:$2.99", ((TextView) flow.findViewById(R.id.txt_thankyou_rate)).getText().toString());
        // The survey sheet opens with the store's survey PIN.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        TextView pin = ShadowDialog.getLatestDialog().findViewById(R.id.surveyPin);
        assertEquals(20, Utility.getStringLength(pin.getText().toString()));
        waitForLaneOneFree();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(flow.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
    }

    /** Print chosen on the thank-you screen of a sale without a trip id ends the wait with the print error. */
    @Test
    public void printWithoutTripIdShowsThePrintError() throws Exception {
        Preferences.setPrintReceiptAvailable(app, true);
        tripWithMilk();
        controller = Robolectric.buildActivity(ProximityFlow.class, new Intent(app, ProximityFlow.class)
                .putExtra("KEY_PAYMENT_URI", "1111")
                .putExtra("KEY_PAYMENT_NETWORK_TYPE", "Visa")
                .putExtra("netTotalValue", "2.99")).setup();
        ProximityFlow flow = controller.get();
        walkToLaneA(flow);
        waitUntil(() -> screen(flow) instanceof ProximityThankyouFragment);
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tvPrintOnly) != null));

        ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tvPrintOnly) != null)
                .findFirst().get().findViewById(R.id.tvPrintOnly).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, flow.findViewById(R.id.tvPrintError).getVisibility());
    }

    /** Two lane sales in a row, each charged at the wallet server as when the replacements run together. */
    @Test
    public void twoLaneSalesInARow() throws Exception {
        store.chargeThrough(wallet::charge);
        for (int sale = 0; sale < 2; sale++) {
            tripWithMilk();
            ProximityFlow flow = pay();
            walkToLaneA(flow);
            waitUntil(() -> screen(flow) instanceof ProximityThankyouFragment || screen(flow) instanceof PaymentUnavailableFragment);
            assertTrue(String.valueOf(screen(flow)), screen(flow) instanceof ProximityThankyouFragment);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
            controller.destroy();
            controller = null;
        }
    }

    @Test
    public void declinedPaymentShowsItsCodeAndPayAtRegisterLeavesTheFlow() throws Exception {
        ProximityFlow flow = pay(); // no trip on the store: the lane declines the payment
        walkToLaneA(flow);
        waitUntil(() -> screen(flow) instanceof PaymentUnavailableFragment);
        assertEquals("-1", ((TextView) flow.findViewById(R.id.txt_error_code)).getText().toString());
        flow.findViewById(R.id.btnPayAtRegister).performClick();
        assertTrue(flow.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(flow).getResultCode());
        waitForLaneOneFree();
    }

    /** A declined payment still shows its code when the phone reaches the lane more than 10 s after the decline. */
    @Test
    public void declinedPaymentShowsItsCodeWhenTheLaneIsReachedLate() throws Exception {
        ProximityFlow flow = pay(); // no trip on the store: the lane declines the payment
        waitUntil(() -> screen(flow) instanceof ProceedLaneAFragment);
        Dialog bluetooth = ShadowDialog.getLatestDialog();
        if (bluetooth != null && bluetooth.isShowing()) {
            bluetooth.findViewById(R.id.txt_proximity_bl_enable_popup_enable).performClick();
        }
        for (int i = 0; i < 10; i++) { // the decline arrives from the server's thread
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        ProximityObserver.enter("laneA");
        waitUntil(() -> screen(flow) instanceof PaymentUnavailableFragment || screen(flow) instanceof MobilePaymentRedirectFragment);
        assertTrue(String.valueOf(screen(flow)), screen(flow) instanceof PaymentUnavailableFragment);
        assertEquals("-1", ((TextView) flow.findViewById(R.id.txt_error_code)).getText().toString());
    }

    @Test
    public void beaconScannerErrorStillEndsTheCheckout() throws Exception {
        tripWithMilk();
        ProximityFlow flow = pay();
        waitUntil(() -> screen(flow) instanceof ProceedLaneAFragment);
        ProximityObserver.error(new IllegalStateException("Bluetooth scan failed"));
        waitUntil(() -> screen(flow) instanceof ProximityThankyouFragment);
    }

    /** Declining the Bluetooth permissions that mobile checkout asks for goes on to pay at the register. */
    @Test
    public void deniedBluetoothPaysAtTheRegister() throws Exception {
        AppSettings.getInstance().setCustomerCredential(app, "6175550123");
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.onRequestPermissionsResult(1003, new String[] {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(next.getComponent()));
        }
        assertTrue(started.toString(), started.stream().anyMatch(c -> c.contains(CheckOut.class.getName())));
    }
}
