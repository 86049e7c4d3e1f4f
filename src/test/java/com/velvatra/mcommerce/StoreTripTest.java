/*
 * Runs the store library's in-store trip flows end to end against a local StoreServer on a free
 * port. Each test makes library or agent calls that answer to one shared handler, then blocks in
 * Replies.next for the expected response type. setUp points the shopper server override at that
 * port and sets the card as customer credential before loading the library. tearDown shuts the
 * library down, stops the server, then ends leftover trip status polls. Library state, such as the
 * MobileCommerce singleton and LibrarySettings' trip status, carries between calls within a test,
 * and restart() reloads the library so that start trip must answer from the server's record of the
 * card's trip.
 */
package com.velvatra.mcommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;

import com.dravitro.database.DatabaseHelper;
import com.dravitro.database.OfflineDatabaseHelper;
import com.dravitro.objects.RewardPoints;
import com.dravitro.objects.ScanITCheckoutToken;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Utility;
import com.dravitro.webservices.CheckoutTokenService;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.webservices.GetRewardsService;
import com.velvatra.mcommerce.dataitems.TripSummary;
import com.velvatra.mcommerce.enums.CheckOutStatus;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mcommerce.internalvos.CheckOutProcessResponse;
import com.velvatra.mcommerce.internalvos.TripStatus;
import com.velvatra.mcommerce.vo.AddItemResponse;
import com.velvatra.mcommerce.vo.AddMultipleItemResponse;
import com.velvatra.mcommerce.vo.CheckOutResponse;
import com.velvatra.mcommerce.vo.GetShoppingCartResponse;
import com.velvatra.mcommerce.vo.RemoveItemResponse;
import com.velvatra.mcommerce.vo.RetainShoppingCartResponse;
import com.velvatra.mcommerce.vo.StartTripResponse;
import com.velvatra.mcommerce.webcallers.AddMultipleItemAgent;
import com.velvatra.mcommerce.webcallers.CheckOutAgent;
import com.velvatra.mcommerce.webcallers.GetCartAgent;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.velvatra.mobile.util.LibrarySettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StoreServer;

/** In-store trips through the store library, against the store server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StoreTripTest {

    /**
     * Customer credential for every test but the terms one; the rewards lookup sends it with its
     * check digit removed.
     */
    private static final String CARD = "440000123451";
    /**
     * Card price 2.99 against list price 3.49 gives the $0.50 savings asserted on the added item,
     * the cart and the year-to-date rewards.
     */
    private static final String MILK = "041220576463";   // $3.49, $2.99 with the card
    /**
     * Removed again in the full trip, so the cart ends with milk alone at $2.99.
     */
    private static final String BREAD = "072040001040";  // $2.79

    /**
     * Reassigned in the audit test to a server built from edited data, so tearDown stops whichever
     * one is current.
     */
    private StoreServer server;
    private Context context;
    /**
     * JUnit creates a fresh instance for each test, so each test gets its own queue and replies
     * left over by one test never reach the next.
     */
    private final Replies replies = new Replies();
    private final Handler reply = replies.handler;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, read back through port() for the override
        // URL.
        server = StoreServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // These settings are in place before the library loads; tests that change them later call
        // restart() so that a newly loaded library runs with the new server or card.
        AppSettings.getInstance().setShopperServerOverride(context, "http://127.0.0.1:" + server.port());
        AppSettings.getInstance().setCustomerCredential(context, CARD);
        AppController.loadCatalinaMobileLibrary();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Stores.endTripStatusPolls expects the library to be shut down already, so this order has
        // to stay.
        MobileLibrary.getInstance().shutdown();
        server.stop();
        Stores.endTripStatusPolls();
    }

    /**
     * Starts a trip on the singleton and asserts success with the trip status at IN_TRIP; the
     * server's message is shown if the start fails.
     */
    private MobileCommerce startTrip() {
        MobileCommerce commerce = MobileCommerce.getInstance();
        commerce.startTrip(reply);
        // next(Class) drops any other replies queued ahead of the start reply.
        StartTripResponse start = replies.next(StartTripResponse.class);
        assertTrue(start.getMessage(), start.isSuccess());
        assertEquals(TripStatus.IN_TRIP, LibrarySettings.getInstance().getTripStatus());
        return commerce;
    }

    /** A cart reply that lacks its totals and items is a failure, not an empty cart. */
    @Test
    public void cartReplyWithoutItsFieldsIsNoSuccess() throws Exception {
        // Calls the agent's parser directly, with no server round trip: success true alone, with
        // no totals or items, must still give a failed response.
        GetShoppingCartResponse cart = new GetCartAgent(reply).handleResult(new JSONObject("{\"success\":true,\"status\":0,\"message\":\"\"}"));
        assertFalse(cart.isSuccess());
    }

    /** Start, scan two items, take one out, read the cart, check out and wait until the register completes the trip. */
    @Test
    public void tripFromScanToCompletedCheckout() {
        MobileCommerce commerce = startTrip();

        commerce.addItem(MILK, Symbology.UPCA, reply);
        AddItemResponse milk = replies.next(AddItemResponse.class);
        assertTrue(milk.isSuccess());
        // The card price, not the $3.49 list price.
        assertEquals("$2.99", milk.getItemVo().getFinalPrice());
        // The display item at index 1 carries the savings, 3.49 - 2.99.
        assertEquals("$0.50", milk.getItemVo().getDisplayItems().get(1).getValue());
        commerce.addItem(BREAD, Symbology.UPCA, reply);
        AddItemResponse bread = replies.next(AddItemResponse.class);

        // Removes by the id that the add response gave, not by UPC.
        commerce.removeItem(bread.getItemVo().getItemId(), reply);
        RemoveItemResponse removed = replies.next(RemoveItemResponse.class);
        assertTrue(removed.isSuccess());
        // The removed item is reported back, with its display UPC matching the scanned code.
        assertEquals(BREAD, removed.getItemVo().getDisplayUpc());

        commerce.getShoppingCart(reply);
        GetShoppingCartResponse cart = replies.next(GetShoppingCartResponse.class);
        assertEquals(1, cart.getItemVos().size());
        // Equal to the milk's card price alone, so no tax is added to this cart.
        assertEquals("$2.99", cart.getNetTotalWithTax());
        assertEquals("$0.50", cart.getTotalSavings());

        commerce.checkOut(reply);
        // Keeps every status seen, so a failing assertion below can print the whole sequence.
        List<CheckOutStatus> seen = new ArrayList<>();
        CheckOutResponse checkout;
        // Checkout answers repeatedly as the register moves on; the loop stops at COMPLETE or
        // ERROR, and if neither arrives, next() throws after 30 s.
        do {
            checkout = replies.next(CheckOutResponse.class);
            seen.add(checkout.getCheckOutStatus());
        } while (checkout.getCheckOutStatus() != CheckOutStatus.COMPLETE && checkout.getCheckOutStatus() != CheckOutStatus.ERROR);
        assertEquals(CheckOutStatus.COMPLETE, checkout.getCheckOutStatus());
        // ALMOST_DONE must have come among the interim replies, not only the final COMPLETE.
        assertTrue(seen.toString(), seen.contains(CheckOutStatus.ALMOST_DONE));
        TripSummary summary = checkout.getTripSummary();
        assertEquals(1, summary.getNumberItemsInCart());
        assertEquals("$2.99", summary.getNetTotalWithTaxFormatted());
        assertEquals(3, summary.getDisplayItems().size());
        // A completed checkout leaves the library with no trip.
        assertEquals(TripStatus.NONE, LibrarySettings.getInstance().getTripStatus());
        // The store's survey PIN is kept for the survey sheet.
        assertTrue(Preferences.isPinAvailable());
        assertEquals(20, Utility.getStringLength(Preferences.getSurveyLinkPin(context)));

        // The account page asks for the card without its check digit, as AccountDetailsActivity does.
        GetRewardsService rewards = new GetRewardsService(context, reply);
        rewards.setParams(Utility.removeCheckDigit(context, CARD), null);
        // The rewards reply arrives on the same handler, with a RewardPoints as its obj.
        rewards.execute();
        RewardPoints points = replies.next(RewardPoints.class);
        assertEquals("0", points.getStatusCode());
        // The year-to-date savings are this trip's $0.50, given without a currency sign.
        assertEquals("0.50", points.getYearToDateSavings());
        assertEquals("2", points.getGasRewardPoints());
    }

    /** Taking an item out with no trip started is turned down as a remove, which the cart handles as one. */
    @Test
    public void removeOutsideATripIsTurnedDownAsARemove() {
        // No startTrip here: the library loaded in setUp has no trip yet.
        MobileCommerce.getInstance().removeItem(MILK, reply);
        // The untyped next() catches whatever reply comes first, and it is printed if it is not a
        // RemoveItemResponse.
        Object answer = replies.next().obj;
        assertTrue(String.valueOf(answer), answer instanceof RemoveItemResponse);
        assertEquals(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE, ((RemoveItemResponse) answer).getResponseStatus());
    }

    /** The app is started again: a new library, whose start trip answers from the card's trip at the store. */
    private StartTripResponse restart() {
        MobileLibrary.getInstance().shutdown();
        AppController.loadCatalinaMobileLibrary();
        MobileCommerce.getInstance().startTrip(reply);
        return replies.next(StartTripResponse.class);
    }

    /** A trip with items comes back with its id to be kept; once in checkout, it resumes at its checkout barcode. */
    @Test
    public void restartResumesTheTripAtTheStore() {
        // A plain start, without startTrip()'s assertions; only the trip id is kept.
        MobileCommerce.getInstance().startTrip(reply);
        String tripId = replies.next(StartTripResponse.class).getTripId();
        // Puts an item in the cart, so the restart finds a trip in progress.
        MobileCommerce.getInstance().addItem(MILK, Symbology.UPCA, reply);
        replies.next(AddItemResponse.class);

        StartTripResponse inProgress = restart();
        // The trip is not resumed on its own; here the test chooses to keep it by retaining the
        // cart.
        assertEquals(ResponseStatus.TRIP_NOT_AUTO_RESUMED, inProgress.getResponseStatus());
        assertEquals(tripId, inProgress.getTripId());
        MobileCommerce.getInstance().retainShoppingCart(true, reply);
        assertTrue(replies.next(RetainShoppingCartResponse.class).isSuccess());

        // The checkout request of the app's checkout, waited for here as the app leaves.
        new CheckOutAgent(reply).execute(null, reply);
        // Agent calls answer with an InternalBaseResponse that wraps the actual response,
        // unwrapped by getResponse().
        assertTrue(((CheckOutProcessResponse) replies.next(InternalBaseResponse.class).getResponse()).isSuccess());
        StartTripResponse atRegister = restart();
        // After that checkout request, the restart asks for the checkout barcode, and the
        // library's trip status matches it.
        assertEquals(ResponseStatus.CHECKOUT_BARCODE_REQUIRED, atRegister.getResponseStatus());
        assertEquals(tripId, atRegister.getTripId());
        assertEquals(TripStatus.CHECKOUT_BARCODE_REQUIRED, LibrarySettings.getInstance().getTripStatus());
    }

    /** A first trip with audits on stops at the audit; started again, it resumes there with the audit barcode's image. */
    @Test
    public void restartAtTheAuditResumesWithItsBarcode() throws Exception {
        // The default server is stopped and replaced; Stores.start swaps each first text in the
        // data for the second, here turning audits on and raising checkoutStepSeconds from 5 to
        // 60.
        server.stop();
        server = Stores.start("\"audits\": false", "\"audits\": true", "\"checkoutStepSeconds\": 5", "\"checkoutStepSeconds\": 60");
        // The new server has a new port, so the override must be set again before restart()
        // reloads the library.
        AppSettings.getInstance().setShopperServerOverride(context, "http://127.0.0.1:" + server.port());
        // restart() serves as this test's first trip start, on the new server.
        String tripId = restart().getTripId();
        MobileCommerce.getInstance().addItem(MILK, Symbology.UPCA, reply);
        replies.next(AddItemResponse.class);
        MobileCommerce.getInstance().checkOut(reply);
        CheckOutResponse audit;
        // Skips the INITIATED replies; the first other status must be AUDIT.
        do {
            audit = replies.next(CheckOutResponse.class);
        } while (audit.getCheckOutStatus() == CheckOutStatus.INITIATED);
        assertEquals(CheckOutStatus.AUDIT, audit.getCheckOutStatus());

        // Restarted while held at the audit, the same trip comes back as AUDIT_RESUMED.
        StartTripResponse resumed = restart();
        assertEquals(ResponseStatus.AUDIT_RESUMED, resumed.getResponseStatus());
        assertEquals(tripId, resumed.getTripId());
        // Checking out again brings the audit reply that carries the barcode number and image.
        MobileCommerce.getInstance().checkOut(reply);
        do {
            audit = replies.next(CheckOutResponse.class);
        } while (audit.getCheckOutStatus() == CheckOutStatus.INITIATED);
        assertEquals(CheckOutStatus.AUDIT, audit.getCheckOutStatus());
        assertEquals(12, audit.getAuditBarcodeNumber().length());
        // The base64 text must decode into an image.
        assertNotNull(Utility.decodeBase64Image(audit.getAuditEncodedBarcodeImage()));
    }

    /** A card with newer terms is asked to accept them; accepted, its trip starts. */
    @Test
    public void newTermsAreAskedForUntilAccepted() {
        // A different card, for which the server reports newer terms.
        AppSettings.getInstance().setCustomerCredential(context, "440000555559");
        // restart() makes the newly loaded library start with this card.
        StartTripResponse terms = restart();
        // isSuccess is true here too, so only the response status tells this apart from a started
        // trip.
        assertTrue(terms.isSuccess());
        assertEquals(ResponseStatus.NEW_TC_STATUS, terms.getResponseStatus());
        assertTrue(terms.getIsProfileCompleted());

        // The acceptance flag is set before startSettings, which answers with a StartTripResponse
        // on the same handler.
        MobileCommerce.getInstance().setTCAcceptedForStartTrip(true);
        MobileCommerce.getInstance().startSettings(reply);
        StartTripResponse accepted = replies.next(StartTripResponse.class);
        assertEquals(ResponseStatus.SUCCESS, accepted.getResponseStatus());
        // Once the terms are accepted, the library is in a trip.
        assertEquals(TripStatus.IN_TRIP, LibrarySettings.getInstance().getTripStatus());
    }

    /** Scans queued while offline go up as one batch; each comes back added, set aside or not found. */
    @Test
    public void offlineScansUploadAsOneBatch() {
        startTrip();
        DatabaseHelper database = new DatabaseHelper(context);
        OfflineDatabaseHelper.addOfflineItemToDatabase(database, MILK, "UPCA");
        // Three queued scans: one the store sells, one it sets aside and one it does not sell, as
        // the inline notes say.
        OfflineDatabaseHelper.addOfflineItemToDatabase(database, "033383000480", "UPCA");  // watermelon: set aside
        OfflineDatabaseHelper.addOfflineItemToDatabase(database, "000000000017", "UPCA");  // not sold here

        // The agent is run directly with the queued items and answers on the shared handler, with
        // its result wrapped as in the checkout request.
        new AddMultipleItemAgent(reply).execute(OfflineDatabaseHelper.getOfflineItems(database), reply);
        AddMultipleItemResponse batch = (AddMultipleItemResponse) replies.next(InternalBaseResponse.class).getResponse();
        assertTrue(batch.isSuccess());
        // Only the milk counts as added; the other two land in their own lists.
        assertEquals(1, batch.getItemAddOrRemoveSuccessList().size());
        assertEquals("033383000480", batch.getSetAsideItemList().get(0).getScannedItemUpc());
        assertEquals("000000000017", batch.getExceptionItemList().get(0).getScannedItemUpc());

        // The cart confirms that only the added milk reached it.
        MobileCommerce.getInstance().getShoppingCart(reply);
        GetShoppingCartResponse cart = replies.next(GetShoppingCartResponse.class);
        assertEquals(1, cart.getItemVos().size());
        assertEquals(MILK, cart.getItemVos().get(0).getDisplayUpc());
    }

    /** Mobile payment hands the wallet's payment token to the store within the trip's session; no token, no payment. */
    @Test
    public void checkoutTokenPaysOnlyWithAToken() {
        // A trip with an item in it, so the token is handed over within the trip's session.
        startTrip();
        MobileCommerce.getInstance().addItem(BREAD, Symbology.UPCA, reply);
        replies.next(AddItemResponse.class);

        // Both calls pass the same arguments except the token, so the token alone decides the
        // outcome; the asserted codes are the server's answers for each case.
        new CheckoutTokenService("C1", "tok-visa", "device", "VISA", context, reply).execute(null, reply);
        ScanITCheckoutToken paid = (ScanITCheckoutToken) replies.next(InternalBaseResponse.class).getResponse();
        assertEquals("125", paid.getStatusCode());

        new CheckoutTokenService("C1", null, "device", "VISA", context, reply).execute(null, reply);
        ScanITCheckoutToken declined = (ScanITCheckoutToken) replies.next(InternalBaseResponse.class).getResponse();
        assertEquals("-1", declined.getStatusCode());
        // The refusal comes with a non-empty message.
        assertFalse(declined.getMessage().isEmpty());
    }
}
