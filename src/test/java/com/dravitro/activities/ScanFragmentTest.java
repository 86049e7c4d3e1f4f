package com.dravitro.activities;

import static com.dravitro.ShopperAtStore.openScanner;
import static com.dravitro.ShopperAtStore.runMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.ShopperAtStore;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.slidingdrawer.CartContentFragment;
import com.scandit.datacapture.barcode.data.Symbology;
import com.scandit.datacapture.core.source.Camera;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        openScanner(R.id.btn_scan_couponmode);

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
        rapidScan(openScanner(R.id.btn_scan_couponmode), MILK, UNKNOWN, BREAD, COLA);

        MobileCommerce.getInstance().getShoppingCart(replies.handler);
        GetShoppingCartResponse cart = replies.next(GetShoppingCartResponse.class);
        List<String> upcs = new ArrayList<>();
        cart.getItemVos().forEach(item -> upcs.add(item.getDisplayUpc()));
        assertEquals(Arrays.asList(MILK, BREAD, COLA), upcs);
    }

    /** With milk scanned twice and then bread, the bread's details opened from the cart are still what shows after leaving the app and coming back. */
    @Test
    public void cartItemDetailsComeBackOnTheSameItem() throws Exception {
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = openScanner(controller, R.id.btn_scan_couponmode);
        rapidScan(home, MILK, MILK, BREAD);
        // Done closes the scanner and shows the cart as the store has it.
        home.findViewById(R.id.scan_view_rapidscan_text).performClick();
        runMainLooper();

        shadowOf((ListView) home.findViewById(R.id.cart_content_listview)).performItemClick(2);
        TextView description = home.findViewById(R.id.cart_list_details_item_description_one);
        assertEquals("White Bread 20 oz", description.getText().toString());

        controller.pause().stop().restart().resume();
        runMainLooper();
        assertEquals("White Bread 20 oz", description.getText().toString());
    }

    /** Closing the app right after Done in rapid scan, before the store has sent the cart, leaves the late cart unshown and nothing crashes. */
    @Test
    public void cartArrivingAfterTheAppClosedIsDropped() throws Exception {
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = openScanner(controller, R.id.btn_scan_couponmode);
        rapidScan(home, MILK);
        CartContentFragment cart = (CartContentFragment) home.getFragmentManager().findFragmentById(R.id.cart_content_fragment);

        // Done asks the store for the cart; its answer is handled only after the app has closed.
        home.findViewById(R.id.scan_view_rapidscan_text).performClick();
        home.finish();
        controller.pause().stop().destroy();
        runMainLooper();
        assertEquals(0, cart.getCartItemsCount());
    }

    /** Switches the scanner to rapid scan and holds each barcode to the camera in turn. */
    private static void rapidScan(HomeScreen home, String... upcs) throws InterruptedException {
        home.findViewById(R.id.scan_view_rapidscan_text).performClick();
        for (String upc : upcs) {
            Camera.getDefaultCamera().scan(upc, Symbology.EAN13_UPCA);
            runMainLooper();
        }
    }
}
