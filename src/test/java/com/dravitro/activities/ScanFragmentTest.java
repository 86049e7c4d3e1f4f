package com.dravitro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravitro.ShopperAtStore;
import com.dravitro.homescreen.HomeScreen;
import com.scandit.datacapture.barcode.data.Symbology;
import com.scandit.datacapture.core.source.Camera;
import com.scandit.datacapture.core.source.FrameSourceState;
import com.telrovan.mcscan.R;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.Replies;
import com.velvatra.mcommerce.vo.GetShoppingCartResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The trip scanner on the home screen, fed through the camera stand-in, against the store server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {

    private static final String CARD = "440000123451";
    private static final String MILK = "041220576463";
    private static final String BREAD = "072040001040";
    private static final String COLA = "012000000133";
    private static final String UNKNOWN = "012345678905";

    @Rule
    public final ShopperAtStore shopper = new ShopperAtStore(CARD);
    private final Replies replies = new Replies();

    @Before
    public void setUp() throws Exception {
        shopper.onStoreWifi();
    }

    /** The scan button starts a trip and opens the scanner; the item held to the camera lands in the store's cart. */
    @Test
    public void scannedItemGoesIntoTheCart() throws Exception {
        openScanner();

        Camera.getDefaultCamera().scan(MILK, Symbology.EAN13_UPCA);
        runMainLooper();

        MobileCommerce.getInstance().getShoppingCart(replies.handler);
        GetShoppingCartResponse cart = replies.next(GetShoppingCartResponse.class);
        assertEquals(1, cart.getItemVos().size());
        assertEquals(MILK, cart.getItemVos().get(0).getDisplayUpc());
    }

    /** In rapid scan an unknown barcode shows its message, and the scans after it still reach the cart. */
    @Test
    public void rapidScanGoesOnAfterAnUnknownBarcode() throws Exception {
        HomeScreen home = openScanner();
        home.findViewById(R.id.scan_view_rapidscan_text).performClick();

        for (String upc : new String[] {MILK, UNKNOWN, BREAD, COLA}) {
            Camera.getDefaultCamera().scan(upc, Symbology.EAN13_UPCA);
            runMainLooper();
        }

        MobileCommerce.getInstance().getShoppingCart(replies.handler);
        GetShoppingCartResponse cart = replies.next(GetShoppingCartResponse.class);
        List<String> upcs = new ArrayList<>();
        cart.getItemVos().forEach(item -> upcs.add(item.getDisplayUpc()));
        assertEquals(Arrays.asList(MILK, BREAD, COLA), upcs);
    }

    /** The scan button starts a trip and opens the scanner, ready to capture. */
    private static HomeScreen openScanner() throws InterruptedException {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.btn_scan_couponmode).performClick();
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
    private static void runMainLooper() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
