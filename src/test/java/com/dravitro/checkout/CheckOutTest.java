package com.dravitro.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.dialogs.RatingDialog;
import com.dravitro.models.GetCsatResponse;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Utility;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telrovan.mcscan.R;
import com.velvatra.mcommerce.MobileCommerce;
import com.velvatra.mcommerce.Replies;
import com.velvatra.mcommerce.Stores;
import com.velvatra.mcommerce.enums.CheckOutStatus;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mcommerce.internalvos.TripStatus;
import com.velvatra.mcommerce.vo.AddItemResponse;
import com.velvatra.mcommerce.vo.CheckOutResponse;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubserver.StoreServer;

/** The traditional checkout screen, as the cart starts it, against the store server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CheckOutTest {

    private StoreServer server;
    private final Replies replies = new Replies();

    @Before
    public void setUp() throws Exception {
        server = StoreServer.start(0);
        useServer();
    }

    private void useServer() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setShopperServerOverride(context, "http://127.0.0.1:" + server.port());
        AppSettings.getInstance().setCustomerCredential(context, "440000123451");
        AppController.loadCatalinaMobileLibrary();
    }

    @After
    public void tearDown() throws InterruptedException {
        MobileLibrary.getInstance().shutdown();
        Stores.endTripStatusPolls();
        server.stop();
    }

    /** Starts a trip with milk in it and opens the checkout screen as the cart does. */
    private CheckOut checkOutMilk() {
        return checkOutMilkScreen().get();
    }

    /** As {@link #checkOutMilk}, keeping the screen's controller so a test can close it. */
    private ActivityController<CheckOut> checkOutMilkScreen() {
        MobileCommerce.getInstance().startTrip(replies.handler);
        assertTrue(replies.next(StartTripResponse.class).isSuccess());
        MobileCommerce.getInstance().addItem("041220576463", Symbology.UPCA, replies.handler);
        assertTrue(replies.next(AddItemResponse.class).isSuccess());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckOut.class)
                .putExtra("isAudit", false).putExtra("ForceAudit", false)
                .putExtra("CheckoutTotal", "$2.99").putExtra("CheckoutSavings", "$0.50").putExtra("CheckoutTax", "$0.00");
        return Robolectric.buildActivity(CheckOut.class, intent).setup();
    }

    /** With milk in the trip, the screen shows the checkout barcode and savings while the store works, then the done screen and the survey. */
    @Test
    public void showsBarcodeThenDoneWhenTheStoreCompletesTheTrip() {
        CheckOut checkOut = checkOutMilk();
        Fragment almostDone = await(checkOut, CheckOutAlmostDoneFragment.class);
        String barcode = ((TextView) almostDone.getView().findViewById(R.id.checkout_barcode_value)).getText().toString();
        assertEquals(12, barcode.length());
        assertTrue(barcode, barcode.startsWith("4"));
        // The store's trip summary carries the milk's card savings.
        assertEquals("$0.50", ((TextView) almostDone.getView().findViewById(R.id.cad_table_non_targeted_savings_value)).getText().toString());

        Fragment done = await(checkOut, CheckOutDoneFragment.class);
        assertEquals(checkOut.getString(R.string.checkout_total) + " $2.99",
                ((TextView) done.getView().findViewById(R.id.checkout_done_table_total_value)).getText().toString());
        assertEquals(TripStatus.NONE, LibrarySettings.getInstance().getTripStatus());
        // The survey sheet opens with the store's survey PIN.
        await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        TextView pin = ShadowDialog.getLatestDialog().findViewById(R.id.surveyPin);
        assertEquals(20, Utility.getStringLength(pin.getText().toString()));
    }

    /** A first trip with audits on stops at the audit screen, which shows the audit barcode's image and number. */
    @Test
    public void auditScreenShowsTheAuditBarcode() throws Exception {
        MobileLibrary.getInstance().shutdown();
        server.stop();
        server = Stores.start("\"audits\": false", "\"audits\": true");
        useServer();
        CheckOut checkOut = checkOutMilk();

        View audit = await(checkOut, CheckOutAuditFragment.class).getView();
        assertNotNull(((ImageView) audit.findViewById(R.id.checkout_barcode_image)).getDrawable());
        assertEquals(View.GONE, audit.findViewById(R.id.checkout_barcode_error).getVisibility());
        assertTrue(((TextView) audit.findViewById(R.id.checkout_barcode_value)).getText().toString().matches("5\\d{11}"));
    }

    /** With cashier assist on, a returning shopper's audit gets the new audit screen. */
    @Test
    public void returningShopperAuditShowsTheNewAuditScreen() {
        AppSettings.getInstance().setCashierAssistScreenOn(true);
        AppSettings.getInstance().setFirstTimeCustomer(false);
        CheckOut checkOut = checkOutMilk();
        CheckOutResponse audit = new CheckOutResponse();
        audit.setCheckOutStatus(CheckOutStatus.AUDIT);
        audit.setAuditReasonId(1);
        audit.setAuditBarcodeNumber("512345678900");

        checkOut.handleMessage(Message.obtain(null, 0, audit));
        checkOut.getFragmentManager().executePendingTransactions();
        assertTrue(checkOut.getFragmentManager().findFragmentById(R.id.checkout_fragment_container) instanceof CheckoutNewAuditFragment);
    }

    /** Leaving the barcode screen before the store answers the rating lookup shows no rating prompt and nothing crashes. */
    @Test
    public void leavingBeforeTheRatingLookupAnswersShowsNoRatingPrompt() throws Exception {
        ActivityController<CheckOut> screen = checkOutMilkScreen();
        await(screen.get(), CheckOutAlmostDoneFragment.class);
        // The store's answer (flag set: this store asks for ratings) waits on the main looper while the screen closes.
        long end = System.currentTimeMillis() + 30_000;
        StringBuilder queue = new StringBuilder();
        while (!queue.toString().contains(GetCsatResponse.class.getName())) {
            assertTrue("no rating lookup answer within 30 s", System.currentTimeMillis() < end);
            Thread.sleep(5);
            queue.setLength(0);
            Looper.getMainLooper().dump(queue::append, "");
        }
        screen.pause().stop().destroy();

        // The store still completes the trip; waiting for it leaves no checkout running for the next test.
        await(() -> LibrarySettings.getInstance().getTripStatus() == TripStatus.NONE);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    /** Runs the main looper until the checkout container holds a {@code type}, for up to 30 s. */
    private static Fragment await(CheckOut checkOut, Class<? extends Fragment> type) {
        await(() -> type.isInstance(checkOut.getFragmentManager().findFragmentById(R.id.checkout_fragment_container)));
        return checkOut.getFragmentManager().findFragmentById(R.id.checkout_fragment_container);
    }

    /** Runs the main looper until the condition holds, for up to 30 s. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // One task at a time: the done screen's bouncing logo posts frames without end, so idle() never returns.
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("not within 30 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
