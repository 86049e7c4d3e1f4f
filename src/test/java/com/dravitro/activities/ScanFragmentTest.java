package com.dravitro.activities;

import static com.dravitro.ShopperAtStore.openScanner;
import static com.dravitro.ShopperAtStore.runMainLooper;
import static org.junit.Assert.assertEquals;

import com.dravitro.ShopperAtStore;
import com.dravitro.homescreen.HomeScreen;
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
import org.robolectric.RobolectricTestRunner;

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
        HomeScreen home = openScanner(R.id.btn_scan_couponmode);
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
}
