/*
 * Checks the home screen's price checker through the ShopperAtStore rule, which gives a shopper
 * with a card; onStoreWifi is called before each test. Each test opens the scanner from the price
 * button with openScanner, feeds a barcode to the default Camera, runs the main looper, and reads
 * the fragment tagged PriceDialog. The first test also adds the item, then asks MobileCommerce for
 * the cart, and Replies hands back the reply of the requested type.
 */
package com.dravitro.homescreen;

import static com.dravitro.ShopperAtStore.openScanner;
import static com.dravitro.ShopperAtStore.runMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dravitro.ShopperAtStore;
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

/** The price checker on the home screen, fed through the camera stand-in, against the store server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PriceCheckTest {

    private static final String CARD = "440000123451";
    /**
     * A 12-digit UPC that the server knows as a gallon of whole milk.
     */
    private static final String MILK = "041220576463";

    @Rule
    public final ShopperAtStore shopper = new ShopperAtStore(CARD);
    /**
     * Its handler is passed to MobileCommerce calls, and next(type) returns the reply of that
     * type.
     */
    private final Replies replies = new Replies();

    @Before
    public void setUp() throws Exception {
        shopper.onStoreWifi();
    }

    /** The price button checks the toggle and opens the scanner; the scanned item's price shows, and "add" puts it in the cart. */
    @Test
    public void scannedItemShowsItsPriceAndCanBeAdded() throws Exception {
        HomeScreen home = openScanner(R.id.btn_price_checker_couponmode);

        Camera.getDefaultCamera().scan(MILK, Symbology.EAN13_UPCA);
        // Runs the main looper so the price lookup's reply reaches the screen before the fragment
        // is read.
        runMainLooper();

        // findFragmentByTag returns null if the dialog never opened, which assertNotNull reports.
        DialogFragment price = (DialogFragment) home.getFragmentManager().findFragmentByTag("PriceDialog");
        assertNotNull(price);
        View dialog = price.getView();
        assertEquals("Whole Milk 1 Gallon", ((TextView) dialog.findViewById(R.id.item_name)).getText().toString());
        // The regular price, $3.49, and the card price, $2.99, show in separate views.
        assertEquals("$3.49", ((TextView) dialog.findViewById(R.id.item_regular_price)).getText().toString());
        assertEquals("$2.99", ((TextView) dialog.findViewById(R.id.item_card_price)).getText().toString());

        dialog.findViewById(R.id.btnAdd).performClick();
        // The add must finish before the cart is requested, or the cart could still be empty.
        runMainLooper();

        MobileCommerce.getInstance().getShoppingCart(replies.handler);
        GetShoppingCartResponse cart = replies.next(GetShoppingCartResponse.class);
        // Exactly one item, matched by display UPC, shows that a single add put in one line.
        assertEquals(1, cart.getItemVos().size());
        assertEquals(MILK, cart.getItemVos().get(0).getDisplayUpc());
    }

    /** An item on sale shows the store's sale message beside its dollar price. */
    @Test
    public void saleItemShowsItsPriceMessage() throws Exception {
        HomeScreen home = openScanner(R.id.btn_price_checker_couponmode);

        Camera.getDefaultCamera().scan(MILK, Symbology.EAN13_UPCA);
        runMainLooper();

        View dialog = ((DialogFragment) home.getFragmentManager().findFragmentByTag("PriceDialog")).getView();
        TextView message = dialog.findViewById(R.id.item_message);
        // The message view is visible only for an item with a sale message.
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Sale price with your card", message.getText().toString());
    }
}
