package com.dravitro.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.telrovan.mcscan.R;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.Replies;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mcommerce.internalvos.TripStatus;
import com.velvatra.mcommerce.vo.AddItemResponse;
import com.velvatra.mcommerce.vo.StartTripResponse;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.util.LibrarySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StoreServer;

/** The traditional checkout screen, as the cart starts it, against the store server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CheckOutTest {

    private StoreServer server;
    private final Replies replies = new Replies();

    @Before
    public void setUp() throws Exception {
        server = StoreServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setShopperServerOverride(context, "http://127.0.0.1:" + server.port());
        AppSettings.getInstance().setCustomerCredential(context, "440000123451");
        AppController.loadCatalinaMobileLibrary();
    }

    @After
    public void tearDown() {
        MobileLibrary.getInstance().shutdown();
        server.stop();
    }

    /** With milk in the trip, the screen shows the checkout barcode while the store works, then the done screen. */
    @Test
    public void showsBarcodeThenDoneWhenTheStoreCompletesTheTrip() {
        MobileCommerce.getInstance().startTrip(replies.handler);
        assertTrue(replies.next(StartTripResponse.class).isSuccess());
        MobileCommerce.getInstance().addItem("041220576463", Symbology.UPCA, replies.handler);
        assertTrue(replies.next(AddItemResponse.class).isSuccess());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckOut.class)
                .putExtra("isAudit", false).putExtra("ForceAudit", false)
                .putExtra("CheckoutTotal", "$2.99").putExtra("CheckoutSavings", "$0.50").putExtra("CheckoutTax", "$0.00");
        CheckOut checkOut = Robolectric.buildActivity(CheckOut.class, intent).setup().get();

        Fragment almostDone = await(checkOut, CheckOutAlmostDoneFragment.class);
        String barcode = ((TextView) almostDone.getView().findViewById(R.id.checkout_barcode_value)).getText().toString();
        assertEquals(12, barcode.length());
        assertTrue(barcode, barcode.startsWith("4"));

        Fragment done = await(checkOut, CheckOutDoneFragment.class);
        assertEquals(checkOut.getString(R.string.checkout_total) + " $2.99",
                ((TextView) done.getView().findViewById(R.id.checkout_done_table_total_value)).getText().toString());
        assertEquals(TripStatus.NONE, LibrarySettings.getInstance().getTripStatus());
    }

    /** Runs the main looper until the checkout container holds a {@code type}, for up to 30 s. */
    private static Fragment await(CheckOut checkOut, Class<? extends Fragment> type) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // One task at a time: the done screen's bouncing logo posts frames without end, so idle() never returns.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Fragment shown = checkOut.getFragmentManager().findFragmentById(R.id.checkout_fragment_container);
            if (type.isInstance(shown)) {
                return shown;
            }
            assertTrue("no " + type.getSimpleName() + " within 30 s, shown: " + shown, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
