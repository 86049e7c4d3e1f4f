/*
 * Runs a shopper's scan-and-go trip against a commerce server through one shared MobileCommerce
 * object. Each public call checks that the mobile library is loaded and that the trip status
 * stored in LibrarySettings allows the call. It then hands a request and the app's Handler to a
 * web-caller agent. Every agent reports back through a Handler bound to this object, so
 * handleMessage is the one place that reads each response, moves the stored trip status on and
 * forwards a response to the app. Starting a trip chains server status, login, settings and
 * start-trip calls. Checkout chains a checkout call, repeated trip-status polls and trip
 * summaries, bounded by a 30-minute timer and by retry counters kept in static fields.
 */
package com.velvatra.mcommerce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.AppController;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.Preferences;
import com.velvatra.mcommerce.dataitems.TripSummary;
import com.velvatra.mcommerce.enums.AmountType;
import com.velvatra.mcommerce.enums.CheckOutStatus;
import com.velvatra.mcommerce.enums.Symbology;
import com.velvatra.mcommerce.internalvos.AddCouponToTripRequest;
import com.velvatra.mcommerce.internalvos.AddRemoveItemRequest;
import com.velvatra.mcommerce.internalvos.CheckOutProcessResponse;
import com.velvatra.mcommerce.internalvos.LoginResponse;
import com.velvatra.mcommerce.internalvos.OfferStatus;
import com.velvatra.mcommerce.internalvos.RetainShoppingCartRequest;
import com.velvatra.mcommerce.internalvos.ServerStatusResponse;
import com.velvatra.mcommerce.internalvos.StartTripProcessResponse;
import com.velvatra.mcommerce.internalvos.StartTripRequest;
import com.velvatra.mcommerce.internalvos.TripStatus;
import com.velvatra.mcommerce.internalvos.TripStatusResponse;
import com.velvatra.mcommerce.util.FailOverManager;
import com.velvatra.mcommerce.util.TripStatusExecutor;
import com.velvatra.mcommerce.vo.AddCouponToTripResponse;
import com.velvatra.mcommerce.vo.AddItemResponse;
import com.velvatra.mcommerce.vo.CheckOutResponse;
import com.velvatra.mcommerce.vo.GetShoppingCartResponse;
import com.velvatra.mcommerce.vo.RemoveItemResponse;
import com.velvatra.mcommerce.vo.RetainShoppingCartResponse;
import com.velvatra.mcommerce.vo.ServerAvailableResponse;
import com.velvatra.mcommerce.vo.SettingsResponse;
import com.velvatra.mcommerce.vo.StartTripResponse;
import com.velvatra.mcommerce.webcallers.AddCouponToTripAgent;
import com.velvatra.mcommerce.webcallers.AddItemAgent;
import com.velvatra.mcommerce.webcallers.AddItemWithAmountAgent;
import com.velvatra.mcommerce.webcallers.CheckOutAgent;
import com.velvatra.mcommerce.webcallers.GetCartAgent;
import com.velvatra.mcommerce.webcallers.LoginAgent;
import com.velvatra.mcommerce.webcallers.RemoveItemAgent;
import com.velvatra.mcommerce.webcallers.RetainShoppingCartAgent;
import com.velvatra.mcommerce.webcallers.ServerStatusAgent;
import com.velvatra.mcommerce.webcallers.SettingsAgent;
import com.velvatra.mcommerce.webcallers.StartTripAgent;
import com.velvatra.mcommerce.webcallers.TripSummaryAgent;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.enums.ResponseStatus;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.velvatra.mobile.util.LibrarySettings;
import com.velvatra.mobile.util.Utilities;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton entry point for mobile commerce trips.
 * 
 * Responsibilities include: 1. Validating the library is loaded before calling
 * the function 2. Validating the state of the trip before calling the function
 * 3. Creating an Agent to make the transaction 4. Firing a callback to the
 * registered application
 */
public class MobileCommerce implements Handler.Callback {
    private static final String TAG = MobileCommerce.class.getSimpleName();

    /**
     * Window in which failed or server-error trip-status polls are tolerated before checkout is
     * reported as timed out: 120 × 1000 = 120,000 ms. It only counts while tripStatusTimeStamp is
     * non-zero, which is from the start of checkout until the first good trip status.
     */
    private static final long TRIPSTATUS_TIME_OUT = 120 * 1000; // two minutes
    /**
     * Whole-checkout limit of 1800 × 1000 = 1,800,000 ms. When the timer scheduled with it fires,
     * isTimmerRunning drops to false, and the next trip-status response then ends the checkout as
     * timed out.
     */
    private static final long CHECKOUT_TIME_OUT = 1800 * 1000; // 30 minutes
    /**
     * Created eagerly when the class loads. getInstance only builds a new one after shutdown has
     * set this to null.
     */
    private static MobileCommerce instance = new MobileCommerce();
    /**
     * Assigned only when getInstance rebuilds the instance. The methods shown pass fresh Handler
     * objects bound to this object to each agent instead of using this field.
     */
    private static Handler handler;

    /**
     * Most recent trip status number from a good trip-status response, reset to 0 by checkOut.
     * Trip-summary handling falls back to it when the summary itself failed, and the poll timeout
     * checks compare it with 15.
     */
    private static int lastTripStatusNumber;
    /**
     * Checkout start time in milliseconds, set by checkOut and zeroed by the first good
     * trip-status response. While it is zero, the 120-second timeout checks cannot fire.
     */
    private static long tripStatusTimeStamp;
    /**
     * Trip status captured when checkOut runs. It is written back when checkout fails or times
     * out, so the trip returns to the state it had before checkout began.
     */
    private static TripStatus tripStatusAtCheckOut;
    /**
     * True from startCheckOutTimer until either the timer fires or stopCheckOutTimer runs. It is
     * written from the Timer's own thread as well as from the handler thread.
     */
    private static boolean isTimmerRunning;
    /**
     * Makes status number 20 trigger a trip summary only once per checkout; checkOut clears it.
     */
    private static boolean isTripSummaryCalled;
    /**
     * Timer objects for the current checkout, created by startCheckOutTimer and set to null by
     * stopCheckOutTimer.
     */
    private TimerTask timerTask;
    private Timer timer;

    /**
     * Barcode data copied from start-trip or checkout responses and repeated in later
     * CheckOutResponse callbacks: the checkout barcode for ALMOST_DONE and the audit barcode for
     * AUDIT. These are instance fields, so a new instance built after shutdown starts with them
     * null.
     */
    private String checkoutBarcodeNumber;
    private String auditBarcodeNumber;
    private String checkoutEncodedBarcodeImage;
    private String auditEncodedBarcodeImage;
    private String barcodeImageFormat;

    /**
     * @param isTCAcceptedForStartTrip the isTCAcceptedForStartTrip to set
     */
    public void setTCAcceptedForStartTrip(boolean isTCAcceptedForStartTrip) {
        this.isTCAcceptedForStartTrip = isTCAcceptedForStartTrip;
    }

    /**
     * @param isEmailRequiredForStartTrip the isEmailRequiredForStartTrip to set
     */
    public void setEmailRequiredForStartTrip(boolean isEmailRequiredForStartTrip) {
        this.isEmailRequiredForStartTrip = isEmailRequiredForStartTrip;
    }

    /**
     * @return the isTCAcceptedForStartTrip
     */
    public boolean isTCAcceptedForStartTrip() {
        return isTCAcceptedForStartTrip;
    }

    /**
     * @return the isEmailRequiredForStartTrip
     */
    public boolean isEmailRequiredForStartTrip() {
        return isEmailRequiredForStartTrip;
    }

    /**
     * Set from each successful start-trip response: true only when its status is NEW_TC_STATUS,
     * otherwise false. Failed start-trip responses leave it as it was.
     */
    private boolean isNewTCFlow = false;
    private boolean isTCAcceptedForStartTrip = false;
    private boolean isEmailRequiredForStartTrip = false;


    /**
     * Private, so instances come only from the static field and from getInstance.
     */
    private MobileCommerce() {

    }

    /**
     * @return the isNewTCFlow
     */
    public boolean isNewTCFlow() {
        return isNewTCFlow;
    }

    /**
     * @param isNewTCFlow the isNewTCFlow to set
     */
    public void setNewTCFlow(boolean isNewTCFlow) {
        this.isNewTCFlow = isNewTCFlow;
    }

    /**
     * Returns the shared object. After shutdown has cleared it, the next call creates a new object
     * together with a static Handler bound to that new object.
     */
    public static MobileCommerce getInstance() {
        if (instance == null) {
            instance = new MobileCommerce();
            handler = new Handler(instance);
        }

        return instance;
    }

    /**
     * Used to shutdown service
     */
    public void shutdown() {
        // Clears the singleton first so that later getInstance calls start fresh, then stops the
        // fail-over and trip-status helpers. The static checkout fields, such as counters,
        // timestamps and the timer flag, are not reset here.
        instance = null;
        FailOverManager.getInstance().shutDown();
        TripStatusExecutor.getInstance().shutDown();
    }

    /**
     * Runs the full chain: server status, then login, then settings, then start trip.
     */
    public synchronized void startTrip(Handler callback) {
        startTrip(false, callback);
    }

    /**
     * Used by the creating app to start a trip Second phase of trip - send
     * login request Third phase of trip - send settings request Fourth phase of
     * trip - send start trip
     * 
     * @param callback
     */
    public synchronized void startTrip(boolean refreshSettings, Handler callback) {
        // Must be called on a thread with a Looper. Each new Handler(this) binds to the calling
        // thread's Looper, and agent results are delivered on that thread to handleMessage.
        Logger.logDebug(TAG, "startTrip entry");

        // case 1 Validate Mobile Library is loaded
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            Utilities.sendLibraryNotInitializedResponse(callback, new StartTripResponse());
            return;
        }

        // case 3 Validate Trip Status is None
        Logger.logError(TAG,
                "TRIP STATUS :: " + LibrarySettings.getInstance().getTripStatus());
        // Only a trip status of NONE lets a new trip begin. A call made while the trip is in any
        // other status gets an out-of-sequence response on the app's callback and nothing is sent
        // to the server.
        if (LibrarySettings.getInstance().getTripStatus() != TripStatus.NONE) {
            Utilities.sendLibraryCallOutOfSequenceResponse(callback, new StartTripResponse());
            return;
        }

        // Initiate 3 phase of startTrip
        if (refreshSettings) {
            // With refreshSettings, the server-status and login steps are skipped and the chain
            // begins at settings, whose success response then starts the trip. Otherwise server
            // status comes first, and its handler goes on to login, then settings, then start
            // trip, passing the same app callback to every step.
            new SettingsAgent(new Handler(this)).execute(null, callback); // settings
        } else {
            new ServerStatusAgent(new Handler(this)).execute(null, callback); // server status

        }
    }

    /**
     * Runs only the settings request and skips both the library-loaded check and the trip-status
     * check. A successful settings response still leads to a start-trip request in handleMessage,
     * so this call also begins a trip.
     */
    public synchronized void startSettings(Handler callback) {
        new SettingsAgent(new Handler(this)).execute(null, callback); // settings
    }

    /**
     * Used by the creating app to start a trip directly, bypassing resume trip,
     * when a checkout barcode is required.
     * 
     * @param callback
     */

    public synchronized void startTripByPassResumeTrip(Handler callback) {
        Logger.logDebug(TAG, "startTrip entry");

        // case 1 Validate Mobile Library is loaded
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            Utilities.sendLibraryNotInitializedResponse(callback, new StartTripResponse());
            return;
        }

        // case 3 Validate Trip Status is Checkout Barcode Required
        if (LibrarySettings.getInstance().getTripStatus() != TripStatus.CHECKOUT_BARCODE_REQUIRED) {
            Utilities.sendLibraryCallOutOfSequenceResponse(callback, new StartTripResponse());
            return;
        }

        // Allowed only while the trip waits for a checkout barcode. It sends start trip directly
        // with the bypass flag set, skipping server status, login and settings, and its result
        // goes through the same start-trip handling as the normal chain.
        StartTripRequest startTripRequest = new StartTripRequest();
        startTripRequest.setByPassResumeTrip(true);
        StartTripAgent startTripAgent = new StartTripAgent(new Handler(this));
        startTripAgent.execute(startTripRequest, callback); // start trip
    }

    public void retainShoppingCart(boolean isResumeTrip, Handler callback) {
        Logger.logDebug(TAG, "retainShoppingCart entry");

        // case 1 Validate Mobile Library is loaded
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            Utilities.sendLibraryNotInitializedResponse(callback, new RetainShoppingCartResponse());
            return;
        }

        // Valid only after a login or start-trip response has set RESUME_TRIP_REQUIRED. In
        // handleMessage the answer moves the trip to IN_TRIP on success or back to NONE on
        // failure.
        if (LibrarySettings.getInstance().getTripStatus() != TripStatus.RESUME_TRIP_REQUIRED) {
            Utilities.sendLibraryCallOutOfSequenceResponse(callback,
                    new RetainShoppingCartResponse());
            return;
        }

        RetainShoppingCartAgent agent = new RetainShoppingCartAgent(new Handler(this));
        RetainShoppingCartRequest request = new RetainShoppingCartRequest();
        // isResumeTrip carries the shopper's choice to the server; this class does not act on it.
        request.setResumeTrip(isResumeTrip);
        agent.execute(request, callback);
    }

    public void addItem(String barcode, Symbology symbology, Handler callback) {
        Logger.logDebug(TAG, "addItem entry");

        // case 1 Validate Mobile Library is loaded
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            Utilities.sendLibraryNotInitializedResponse(callback, new AddItemResponse());
            return;
        }

        // case 3 Validate Trip Status is InTrip
        if (LibrarySettings.getInstance().getTripStatus() != TripStatus.IN_TRIP) {
            Utilities.sendLibraryCallOutOfSequenceResponse(callback, new AddItemResponse());
            return;
        }

        // default - invoke agent
        AddItemAgent agent = new AddItemAgent(new Handler(this));
        // Item calls are accepted only in IN_TRIP. The response goes to the app as received and
        // never changes the trip status.
        AddRemoveItemRequest request = new AddRemoveItemRequest();
        request.setBarcode(barcode);
        request.setSymbology(symbology);
        agent.execute(request, callback);
    }

    public void addItemWithAmount(String plu, Symbology symbology, AmountType amountType, String amount, Handler callback) {
        Logger.logDebug(TAG, "addItemWithQuantity entry");

        // case 1 Validate Mobile Library is loaded
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            Utilities.sendLibraryNotInitializedResponse(callback, new AddItemResponse());
            return;
        }

        // case 3 Validate Trip Status is InTrip
        if (LibrarySettings.getInstance().getTripStatus() != TripStatus.IN_TRIP) {
            Utilities.sendLibraryCallOutOfSequenceResponse(callback, new AddItemResponse());
            return;
        }

        // default - invoke agent
        AddItemWithAmountAgent addItemWithAmountAgent = new AddItemWithAmountAgent(new Handler(this));
        // Uses the same request type as barcode add and remove, but fills in plu, amount type and
        // amount instead of a barcode. The amount is passed on as a string without any checks
        // here.
        AddRemoveItemRequest addRemoveItemRequest = new AddRemoveItemRequest();
        addRemoveItemRequest.setSymbology(symbology);
        addRemoveItemRequest.setPlu(plu);
        addRemoveItemRequest.setAmountType(amountType);
        addRemoveItemRequest.setAmount(amount);
        addItemWithAmountAgent.execute(addRemoveItemRequest, callback);
    }

    public void removeItem(String barcode, Handler callback) {
        // case 1 Validate Mobile Library is loaded
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            Utilities.sendLibraryNotInitializedResponse(callback, new RemoveItemResponse());
            return;
        }

        // case 3 Validate Trip Status is InTrip
        if (LibrarySettings.getInstance().getTripStatus() != TripStatus.IN_TRIP) {
            Utilities.sendLibraryCallOutOfSequenceResponse(callback, new RemoveItemResponse());
            return;
        }

        // default - invoke agent
        RemoveItemAgent agent = new RemoveItemAgent(barcode, Symbology.UNKNOWN,
                new Handler(this));
        // Removal always uses UNKNOWN symbology. The barcode and symbology go both to the agent
        // constructor and into the request.
        AddRemoveItemRequest request = new AddRemoveItemRequest();
        request.setBarcode(barcode);
        request.setSymbology(Symbology.UNKNOWN);
        agent.execute(request, callback);
    }

    public synchronized void checkOut(Handler callback) {
        // Starts or continues checkout. From IN_TRIP it sends a checkout request. From
        // AUDIT_REQUIRED or CHECKOUT_BARCODE_REQUIRED, which only a start-trip response sets, it
        // skips that request and polls trip status at once. Every path that goes ahead sets
        // CHECKOUT_INITIATED, records the start time and starts the 30-minute timer.
        Logger.logDebug(TAG, "Check Out");

        // case 1 Validate Mobile Library is loaded
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            Utilities.sendLibraryNotInitializedResponse(callback, new CheckOutResponse());
            return;
        }
        // case 3 Validate Trip Status
        if (LibrarySettings.getInstance().getTripStatus() == TripStatus.CHECKOUT_INITIATED) {
            // A repeat call during a running checkout returns with no callback at all, so the
            // earlier run keeps its timer and counters.
            return;//already in progress
        }
        // These counters and flags are cleared once no checkout is in progress, so each checkout
        // starts with fresh retry limits and a fresh once-only summary flag.
        TripSummaryAgent.setTripsummaryAttemptCount(0);
        CheckOutAgent.setCheckoutAttemptCount(0);
        lastTripStatusNumber = 0;
        isTripSummaryCalled = false;
        // Captured even for calls that end out of sequence below. It is restored when checkout
        // fails or times out; for example, a failed checkout started from IN_TRIP puts the trip
        // back in IN_TRIP so items can be changed and checkout tried again.
        tripStatusAtCheckOut = LibrarySettings.getInstance().getTripStatus();
        if (LibrarySettings.getInstance().getTripStatus() != TripStatus.IN_TRIP) {
            if (LibrarySettings.getInstance().getTripStatus() == TripStatus.AUDIT_REQUIRED) {

                // Audit path: the app gets INITIATED and then AUDIT, in that order. The AUDIT
                // message carries the audit barcode that was saved from the start-trip response.
                CheckOutResponse checkOutResponse = new CheckOutResponse();
                checkOutResponse.setCheckOutStatus(CheckOutStatus.INITIATED);
                Utilities.sendCallbackMessage(callback, checkOutResponse);

                CheckOutResponse checkOutResponseAudit = new CheckOutResponse();
                checkOutResponseAudit.setCheckOutStatus(CheckOutStatus.AUDIT);
                checkOutResponseAudit.setAuditBarcodeNumber(getAuditBarcodeNumber());
                checkOutResponseAudit.setAuditEncodedBarcodeImage(getAuditEncodedBarcodeImage());
                checkOutResponseAudit.setBarcodeImageFormat(getBarcodeImageFormat());
                Utilities.sendCallbackMessage(callback, checkOutResponseAudit);

                // From here the server is polled instead of being asked to check out.
                // TripStatusExecutor receives both this object's handler and the app callback, and
                // the poll result is handled in the TripStatusResponse branch of handleMessage.
                LibrarySettings.getInstance().setTripStatus(TripStatus.CHECKOUT_INITIATED);
                tripStatusTimeStamp = System.currentTimeMillis();
                TripStatusExecutor.getInstance().setMobileCommerceCallback(new Handler(this));
                TripStatusExecutor.getInstance().setClientCallBack(callback);
                TripStatusExecutor.getInstance().startTripStatusAgent();
                startCheckOutTimer();
                return;
            }
            else if (LibrarySettings.getInstance().getTripStatus() == TripStatus.CHECKOUT_BARCODE_REQUIRED) {

                // Checkout-barcode path: only INITIATED is sent now. The checkout barcode reaches
                // the app later, in an ALMOST_DONE message built from a trip summary.
                CheckOutResponse checkOutResponse = new CheckOutResponse();
                checkOutResponse.setCheckOutStatus(CheckOutStatus.INITIATED);
                Utilities.sendCallbackMessage(callback, checkOutResponse);

                LibrarySettings.getInstance().setTripStatus(TripStatus.CHECKOUT_INITIATED);
                tripStatusTimeStamp = System.currentTimeMillis();
                TripStatusExecutor.getInstance().setMobileCommerceCallback(new Handler(this));
                TripStatusExecutor.getInstance().setClientCallBack(callback);
                TripStatusExecutor.getInstance().startTripStatusAgent();
                startCheckOutTimer();
                return;
            } else {
                // Any other status, including NONE and RESUME_TRIP_REQUIRED, is out of sequence.
                Utilities.sendLibraryCallOutOfSequenceResponse(callback, new CheckOutResponse());
                return;
            }

        }
        // The status is switched before anything else, so any further checkOut call returns early
        // from this point on.
        LibrarySettings.getInstance().setTripStatus(TripStatus.CHECKOUT_INITIATED);

        CheckOutResponse checkOutResponse = new CheckOutResponse();
        checkOutResponse.setCheckOutStatus(CheckOutStatus.INITIATED);
        Utilities.sendCallbackMessage(callback, checkOutResponse);
        // The timer starts before the request, so the 30-minute limit covers the checkout call as
        // well as all later polling.
        startCheckOutTimer();
        tripStatusTimeStamp = System.currentTimeMillis();
        CheckOutAgent checkoutAgent = new CheckOutAgent(new Handler(this));
        // The result comes back to handleMessage as a CheckOutProcessResponse.
        checkoutAgent.execute(null, callback);
    }

    public void getShoppingCart(Handler callback) {
        Logger.logDebug(TAG, "getCart entry");

        // case 1 Validate Mobile Library is loaded
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            Utilities.sendLibraryNotInitializedResponse(callback, new GetShoppingCartResponse());
            return;
        }

        // case 3 Validate Trip Status is InTrip
        if (LibrarySettings.getInstance().getTripStatus() != TripStatus.IN_TRIP) {
            Utilities.sendLibraryCallOutOfSequenceResponse(callback, new GetShoppingCartResponse());
            return;
        }

        // Like the item calls, this is allowed only in IN_TRIP, and the cart response is passed to
        // the app as received.
        GetCartAgent agent = new GetCartAgent(new Handler(this));
        agent.execute(null, callback);
    }

    public void addCouponToTrip(String couponId, Handler callback) {
        Logger.logDebug(TAG, "addCouponToTrip entry");

        // case 1 Validate Mobile Library is loaded
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            Utilities.sendLibraryNotInitializedResponse(callback, new AddCouponToTripResponse());
            return;
        }

        // case 3 Validate Trip Status is InTrip
        if (LibrarySettings.getInstance().getTripStatus() != TripStatus.IN_TRIP) {
            Utilities.sendLibraryCallOutOfSequenceResponse(callback, new AddCouponToTripResponse());
            return;
        }

        // The coupon id goes into the request's coupon number. The result is forwarded unchanged
        // and does not affect the trip status.
        AddCouponToTripRequest addCouponToTripRequest = new AddCouponToTripRequest();
        addCouponToTripRequest.setCouponNumber(couponId);
        AddCouponToTripAgent agent = new AddCouponToTripAgent(new Handler(this));
        agent.execute(addCouponToTripRequest, callback);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Central dispatcher for every agent result; messages whose obj is not an
        // InternalBaseResponse are ignored. For the plain Handler objects created here, the
        // returned boolean only decides whether Handler's own handleMessage also runs, and that
        // does nothing by default. What drives the flow is which agent is started next and which
        // response reaches the app.
        Logger.logError(TAG, "Inside handle message");

        // The instanceof test already rejects a null obj, so the extra null tests only add the
        // check on msg.
        if (msg != null && msg.obj != null && msg.obj instanceof InternalBaseResponse) {
            InternalBaseResponse baseResponse = (InternalBaseResponse) msg.obj;
            Logger.logError(TAG,
                    "Inside handle message msg obj "
                            + baseResponse.getResponse().getClass().getSimpleName());

            // With high availability on, the fail-over manager sees every response first.
            // Bundle.getBoolean returns false for a missing key, so unless the manager sets
            // returncallback, the response is dropped here and never reaches the app. A fail-over
            // can be triggered and the response still let through.
            if (LibrarySettings.getInstance().isHAAvailable()) {
                Bundle bundle = FailOverManager.getInstance().failOverCheck(baseResponse,
                        new Handler(this));
                if (bundle.getBoolean("performfailover")) {
                    FailOverManager.getInstance().performFailOver(baseResponse, new Handler(this));
                }

                if (!bundle.getBoolean("returncallback")) {
                    return false;
                }
            }

            // Step one of startTrip. In standalone mode the result is reported only as server
            // availability and no trip starts. Otherwise, success with status SUCCESS moves on to
            // login, and any other outcome resets the trip to NONE and reports a failed
            // StartTripResponse.
            if (baseResponse.getResponse() instanceof ServerStatusResponse) {
                Logger.logDebug(TAG, "Received message - ServerStatusResponse");
                ServerStatusResponse serverStatusResponse = (ServerStatusResponse) baseResponse
                        .getResponse();
                Logger.logDebug(TAG,
                        "ServerStatusResponse success = " + serverStatusResponse.isSuccess());

                if (serverStatusResponse.isStandaloneMode()) {
                    ServerAvailableResponse serverAvailableRes = new ServerAvailableResponse();
                    // Available means the success flag and a SUCCESS status together; a success
                    // flag with any other status is reported as unavailable.
                    serverAvailableRes.setMCommerceServerAvailable(
                            serverStatusResponse.isSuccess() && serverStatusResponse
                                    .getResponseStatus() == ResponseStatus.SUCCESS);
                    serverAvailableRes.setMessage(serverStatusResponse.getMessage());
                    serverAvailableRes.setResponseStatus(serverStatusResponse.getResponseStatus());
                    serverAvailableRes.setSuccess(serverStatusResponse.isSuccess());
                    // The standalone answer goes out as a ServerAvailableResponse rather than a
                    // StartTripResponse, and the trip status is not changed.
                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                            serverAvailableRes);
                } else {
                    if (serverStatusResponse.isSuccess()) {
                        if (serverStatusResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                            // The login result comes back as a LoginResponse, with the same app
                            // callback attached.
                            LoginAgent loginAgent = new LoginAgent(new Handler(this));
                            loginAgent.execute(null, baseResponse.getClientCallback());
                        } else {
                            // A success flag with a non-SUCCESS status ends the same way as an
                            // outright failure: status NONE plus a StartTripResponse that copies
                            // the message, the status and the success flag.
                            LibrarySettings.getInstance().setTripStatus(TripStatus.NONE);
                            StartTripResponse startTripResponse = new StartTripResponse();
                            startTripResponse.setMessage(serverStatusResponse.getMessage());
                            startTripResponse
                                    .setResponseStatus(serverStatusResponse.getResponseStatus());
                            startTripResponse.setSuccess(serverStatusResponse.isSuccess());
                            Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                    startTripResponse);
                        }
                    } else {
                        LibrarySettings.getInstance().setTripStatus(TripStatus.NONE);
                        StartTripResponse startTripResponse = new StartTripResponse();
                        startTripResponse.setMessage(serverStatusResponse.getMessage());
                        startTripResponse.setResponseStatus(serverStatusResponse.getResponseStatus());
                        startTripResponse.setSuccess(serverStatusResponse.isSuccess());
                        Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                startTripResponse);
                    }
                }
                return true;
            } else if (baseResponse.getResponse() instanceof LoginResponse) {
                // Step two. A failed login with TRIP_ALREADY_GO goes to the app without touching
                // the trip status. A successful login that says a trip can be resumed stops the
                // chain at RESUME_TRIP_REQUIRED. Any other success goes on to settings, and every
                // other outcome resets the trip to NONE.
                Logger.logDebug(TAG, "Received message - LoginResponse");
                LoginResponse loginResponse = (LoginResponse) baseResponse.getResponse();
                Logger.logDebug(TAG,
                        "LoginResponse success = " + loginResponse.isSuccess()
                        + ", resumeTrip=" + loginResponse.isResumeTrip());

                if (!loginResponse.isSuccess() && loginResponse
                        .getResponseStatus() == ResponseStatus.TRIP_ALREADY_GO) {
                    StartTripResponse startTripResponse = new StartTripResponse();
                    startTripResponse.setMessage(loginResponse.getMessage());
                    startTripResponse.setResponseStatus(loginResponse.getResponseStatus());
                    startTripResponse.setSuccess(loginResponse.isSuccess());
                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                            startTripResponse);
                    return true;
                } else {
                    if (loginResponse.isSuccess()) {
                        if (loginResponse
                                .getResponseStatus() == ResponseStatus.SUCCESS) {
                            if (loginResponse.isResumeTrip()) {
                                // The app must now answer through retainShoppingCart, the only
                                // call that accepts this status.
                                LibrarySettings.getInstance().setTripStatus(TripStatus.RESUME_TRIP_REQUIRED);
                                StartTripResponse startTripResponse = new StartTripResponse();
                                startTripResponse.setMessage(loginResponse.getMessage());
                                startTripResponse
                                        .setResponseStatus(loginResponse.getResponseStatus());
                                startTripResponse.setSuccess(loginResponse.isSuccess());
                                startTripResponse.setResumeTrip(loginResponse.isResumeTrip());
                                Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                        startTripResponse);
                                return false;
                            } else {
                                // The settings result comes back as a SettingsResponse.
                                new SettingsAgent(new Handler(this)).execute(null,
                                        baseResponse.getClientCallback());
                                return true;
                            }
                        } else {
                            LibrarySettings.getInstance().setTripStatus(TripStatus.NONE);
                            StartTripResponse startTripResponse = new StartTripResponse();
                            startTripResponse.setMessage(loginResponse.getMessage());
                            startTripResponse.setResponseStatus(loginResponse.getResponseStatus());
                            startTripResponse.setSuccess(loginResponse.isSuccess());
                            Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                    startTripResponse);
                        }
                    } else {
                        LibrarySettings.getInstance().setTripStatus(TripStatus.NONE);
                        StartTripResponse startTripResponse = new StartTripResponse();
                        startTripResponse.setMessage(loginResponse.getMessage());
                        startTripResponse.setResponseStatus(loginResponse.getResponseStatus());
                        startTripResponse.setSuccess(loginResponse.isSuccess());
                        Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                startTripResponse);
                    }
                    return false;
                }

            } else if (baseResponse.getResponse() instanceof SettingsResponse) {
                // Step three. A good settings response is first sent to the app on its own and
                // then the start-trip request follows, so the app receives two messages for one
                // startTrip. Failures reset the trip to NONE and are reported as a
                // StartTripResponse.
                Logger.logDebug(TAG, "Received message - SettingResponse");
                SettingsResponse setttingsResponse = (SettingsResponse) baseResponse.getResponse();
                Logger.logDebug(TAG,
                        "SettingsResponse success = " + setttingsResponse.isSuccess());
                if (setttingsResponse.isSuccess()) {
                    if (setttingsResponse
                            .getResponseStatus() == ResponseStatus.SUCCESS) {
                        Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                setttingsResponse);
                        new StartTripAgent(new Handler(this)).execute(null,
                                baseResponse.getClientCallback());
                        return true;
                    } else {
                        LibrarySettings.getInstance().setTripStatus(TripStatus.NONE);
                        StartTripResponse startTripResponse = new StartTripResponse();
                        startTripResponse.setMessage(setttingsResponse.getMessage());
                        startTripResponse.setResponseStatus(setttingsResponse.getResponseStatus());
                        startTripResponse.setSuccess(setttingsResponse.isSuccess());
                        Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                startTripResponse);
                    }
                } else {
                    LibrarySettings.getInstance().setTripStatus(TripStatus.NONE);
                    StartTripResponse startTripResponse = new StartTripResponse();
                    startTripResponse.setMessage(setttingsResponse.getMessage());
                    startTripResponse.setResponseStatus(setttingsResponse.getResponseStatus());
                    startTripResponse.setSuccess(setttingsResponse.isSuccess());
                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                            startTripResponse);
                }
                return false;

            } else if (baseResponse.getResponse() instanceof StartTripProcessResponse) {
                // Final step. Every field of the process response, including the TC fields, is
                // copied into the StartTripResponse for the app before the outcome is decided, so
                // every branch below sends the same filled-in object.
                Logger.logDebug(TAG, "Received message - StartTripResponse");
                StartTripProcessResponse startTripProcRes = (StartTripProcessResponse) baseResponse
                        .getResponse();
                StartTripResponse startTripResponse = new StartTripResponse();
                startTripResponse.setTripId(startTripProcRes.getTripId());
                startTripResponse.setDeliVisionAvailable(startTripProcRes.isDeliVisionAvailable());
                startTripResponse.setMessage(((StartTripProcessResponse) baseResponse.getResponse()).getMessage());
                startTripResponse.setResponseStatus(startTripProcRes.getResponseStatus());
                startTripResponse.setResumeTrip(startTripProcRes.isResumeTrip());
                startTripResponse.setStoreId(startTripProcRes.getStoreId());
                startTripResponse.setSuccess(startTripProcRes.isSuccess());
                startTripResponse.setCustomerCredential(startTripProcRes.getCustomerCredential());
                startTripResponse.setAuditReasonId(startTripProcRes.getAuditReasonId());
                startTripResponse.setNetTotal(startTripProcRes.getNetTotal());
                startTripResponse.setPsaSavings(startTripProcRes.getPsaSavings());

                //new TC flow parameters
                startTripResponse.setIsProfileCompleted(startTripProcRes.getIsProfileCompleted());
                startTripResponse.setScanitTcAccepted(startTripProcRes.isScanItTCAccepted());
                startTripResponse.setBrandTcAccepted(startTripProcRes.isBrandTCAccepted());
                startTripResponse.setEmail(startTripProcRes.getEmail());

                Logger.logDebug(TAG, "Received: StartTripResponse, Audio Reason ID: " + startTripProcRes.getAuditReasonId());

                Logger.logDebug(TAG, "StartTripResponse success = " + startTripProcRes.isSuccess());
                // On success, offer status is cleared and first-media-call is set, the same resets
                // the resume path makes.
                if (startTripProcRes.isSuccess()) {
                    LibrarySettings.getInstance().setOfferStatus(OfferStatus.NONE);
                    LibrarySettings.getInstance().setFirstMediaCall(true);
                    boolean newFlow = false;

                    // A NEW_TC_STATUS response is returned to the app at once and leaves the
                    // stored trip status untouched, so the trip does not become IN_TRIP on this
                    // path.
                    if (startTripProcRes.isSuccess() && startTripProcRes.getResponseStatus() == ResponseStatus.NEW_TC_STATUS) {
                        newFlow = true;
                    }

                    MobileCommerce.getInstance().setNewTCFlow(newFlow);

                    startTripResponse.setTcCustomerGracePeriod(startTripProcRes.isTcCustomerGracePeriod());
                    if (newFlow) {
                        Logger.logInfo(TAG, "New TC Response Received " + startTripProcRes.getResponseStatus());
                        Logger.logInfo(TAG, "ScanIt TC accepted: " + startTripProcRes.isScanItTCAccepted());
                        Logger.logInfo(TAG, "Brand TC accepted: " + startTripProcRes.isBrandTCAccepted());
                        Logger.logInfo(TAG, "Profile Completed: " + startTripProcRes.getIsProfileCompleted());


                        // Returns before the barcode handling and the trip-status change below.
                        Utilities.sendCallbackMessage(baseResponse.getClientCallback(), startTripResponse);
                        return true;
                    }

                    getInstance().setNewTCFlow(false);

                    // AUDIT_RESUMED and CHECKOUT_BARCODE_REQUIRED both store the audit and
                    // checkout barcodes for checkOut to send later. They differ only in the trip
                    // status they set, which picks the path checkOut takes. Any other successful
                    // status becomes IN_TRIP.
                    if (startTripProcRes.getResponseStatus() == ResponseStatus.AUDIT_RESUMED) {
                        setAuditBarcodeNumber(startTripProcRes.getAuditBarcodeNumber());
                        setAuditEncodedBarcodeImage(startTripProcRes.getAuditEncodedBarcodeImage());
                        setBarcodeImageFormat(startTripProcRes.getBarcodeImageFormat());

                        setCheckoutBarcodeNumber(startTripProcRes.getCheckoutBarcodeNumber());
                        setCheckoutEncodedBarcodeImage(startTripProcRes.getCheckoutEncodedBarcodeImage());
                        LibrarySettings.getInstance().setTripStatus(TripStatus.AUDIT_REQUIRED);
                    } else if (startTripProcRes.getResponseStatus() == ResponseStatus.CHECKOUT_BARCODE_REQUIRED) {
                        setAuditBarcodeNumber(startTripProcRes.getAuditBarcodeNumber());
                        setAuditEncodedBarcodeImage(startTripProcRes.getAuditEncodedBarcodeImage());
                        setBarcodeImageFormat(startTripProcRes.getBarcodeImageFormat());

                        setCheckoutBarcodeNumber(startTripProcRes.getCheckoutBarcodeNumber());
                        setCheckoutEncodedBarcodeImage(startTripProcRes.getCheckoutEncodedBarcodeImage());
                        LibrarySettings.getInstance().setTripStatus(TripStatus.CHECKOUT_BARCODE_REQUIRED);
                    } else {
                        LibrarySettings.getInstance().setTripStatus(TripStatus.IN_TRIP);
                    }

                    // The status set above decides which public calls the app may make next.
                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                            startTripResponse);

                    return true;

                } else {
                    // Failure resets the trip to NONE, except TRIP_NOT_AUTO_RESUMED. That case
                    // marks the response as resumable and sets RESUME_TRIP_REQUIRED, so
                    // retainShoppingCart is allowed next.
                    LibrarySettings.getInstance().setTripStatus(TripStatus.NONE);

                    if (startTripProcRes
                            .getResponseStatus() == ResponseStatus.TRIP_NOT_AUTO_RESUMED) {
                        startTripResponse.setResumeTrip(true);
                        LibrarySettings.getInstance().setTripStatus(
                                TripStatus.RESUME_TRIP_REQUIRED);
                    }

                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                            startTripResponse);
                }
                return false;

            } else if (baseResponse.getResponse() instanceof RetainShoppingCartResponse) {
                Logger.logDebug(TAG, "Received message - ResumeTripResponse");
                RetainShoppingCartResponse retainshopResponse = (RetainShoppingCartResponse) baseResponse
                        .getResponse();
                Logger.logDebug(TAG,
                        "ResumeTripResponse success = " + retainshopResponse.isSuccess());
                // Resume result: success puts the trip in IN_TRIP with the same offer and media
                // resets as a fresh start, and failure returns it to NONE. The app receives the
                // response either way.
                if (retainshopResponse.isSuccess()) {
                    LibrarySettings.getInstance().setTripStatus(TripStatus.IN_TRIP);
                    LibrarySettings.getInstance().setOfferStatus(OfferStatus.NONE);
                    LibrarySettings.getInstance().setFirstMediaCall(true);
                } else {
                    if (!retainshopResponse.isSuccess()) {
                        LibrarySettings.getInstance().setTripStatus(TripStatus.NONE);
                    }
                }
                Utilities.sendCallbackMessage(baseResponse.getClientCallback(), retainshopResponse);
                return true;

            } else if (baseResponse.getResponse() instanceof AddItemResponse) {
                // Item add and remove results go straight to the app, and the stored trip status
                // is unchanged on both outcomes.
                AddItemResponse addItemResponse = (AddItemResponse) baseResponse.getResponse();
                Logger.logDebug(TAG, "AddItemResponse success = " + addItemResponse.isSuccess());
                if (!addItemResponse.isSuccess()) {
                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(), addItemResponse);
                    return false;
                } else {
                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(), addItemResponse);
                    return true;
                }

            } else if (baseResponse.getResponse() instanceof RemoveItemResponse) {
                RemoveItemResponse removeItemResponse = (RemoveItemResponse) baseResponse
                        .getResponse();
                Logger.logDebug(TAG,
                        "RemoveItemResponse success = " + removeItemResponse.isSuccess());
                if (!removeItemResponse.isSuccess()) {
                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                            removeItemResponse);
                    return false;
                } else {
                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                            removeItemResponse);
                    return true;
                }
            } else if (baseResponse.getResponse() instanceof GetShoppingCartResponse) {
                Logger.logDebug(TAG, "Received message - GetShoppingCartResponse");
                GetShoppingCartResponse getCartResponse = (GetShoppingCartResponse) baseResponse
                        .getResponse();
                Logger.logDebug(TAG, "GetCartResponse success = " + getCartResponse.isSuccess());
                // Cart and coupon results are forwarded as received.
                Utilities.sendCallbackMessage(baseResponse.getClientCallback(), getCartResponse);
                return true;
            } else if (baseResponse.getResponse() instanceof AddCouponToTripResponse) {
                Logger.logDebug(TAG, "Received message - AddCouponToTripResponse");
                AddCouponToTripResponse addCouponToTripResponse = (AddCouponToTripResponse) baseResponse
                        .getResponse();
                Logger.logDebug(TAG,
                        "AddCouponToTripResponse success = " + addCouponToTripResponse.isSuccess());
                Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                        addCouponToTripResponse);
                return true;
            } else if (baseResponse.getResponse() instanceof CheckOutProcessResponse) {
                // Checkout result. The barcode fields are overwritten from this response before
                // any branch runs, even on failure, so later AUDIT and ALMOST_DONE messages use
                // these values.
                CheckOutProcessResponse checkoutProcessResponse = (CheckOutProcessResponse) baseResponse
                        .getResponse();
                setAuditEncodedBarcodeImage(checkoutProcessResponse.getAuditBarcodeImage());
                setAuditBarcodeNumber(checkoutProcessResponse.getAuditBarcodeNumber());
                setBarcodeImageFormat(checkoutProcessResponse.getBarcodeImageFormat());

                setCheckoutEncodedBarcodeImage(checkoutProcessResponse.getCheckoutBarcodeImage());
                setCheckoutBarcodeNumber(checkoutProcessResponse.getCheckoutBarcodeNumber());

                // A server error or timeout does not fail checkout. Trip status is polled instead,
                // and the 120-second window from checkOut's timestamp decides when repeated poll
                // failures give up.
                if (checkoutProcessResponse.getResponseStatus() == ResponseStatus.SERVER_ERROR
                        || checkoutProcessResponse
                        .getResponseStatus() == ResponseStatus.SERVER_TIMEOUT) {
                    TripStatusExecutor.getInstance().setMobileCommerceCallback(new Handler(this));
                    TripStatusExecutor.getInstance().setClientCallBack(baseResponse.getClientCallback());
                    TripStatusExecutor.getInstance().startTripStatusAgent();
                    return false;
                } else {
                    // DEVICE_TRIP_OUT_OF_CONTEXT ends checkout with a multiple-device status. The
                    // timer stops and the trip status returns to the value captured by checkOut.
                    if (!checkoutProcessResponse.isSuccess() && checkoutProcessResponse
                            .getResponseStatus() == ResponseStatus.DEVICE_TRIP_OUT_OF_CONTEXT) {
                        CheckOutResponse checkoutResponse = new CheckOutResponse();
                        checkoutResponse.setSuccess(false);
                        checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                        checkoutResponse
                                .setCheckOutStatus(
                                        CheckOutStatus.CHECKOUT_FAILED_WITH_MULTIPLE_DEVICE);
                        Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                checkoutResponse);

                        Map<String, String> params = new HashMap<>();
                        params.put("message", "Checkout Error");
                        params.put("service_status", "Success");
                        AXAAnalytics.logEvent("checkout_traditional",
                                "checkout_traditional_error", params);

                        stopCheckOutTimer();
                        LibrarySettings.getInstance().setTripStatus(tripStatusAtCheckOut);
                        return true;
                    } else if (!checkoutProcessResponse.isSuccess()
                            && checkoutProcessResponse.getTripStatusNumber() < 10) {
                        // checkout fail response - checkout fail
                        CheckOutResponse checkoutResponse = new CheckOutResponse();
                        // A failure whose trip status number is below 10 is final; for example, 5
                        // produces CHECKOUT_ERROR and a restored status, while 10 or more falls
                        // through to polling below.
                        checkoutResponse.setSuccess(false);
                        checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                        checkoutResponse.setCheckOutStatus(CheckOutStatus.CHECKOUT_ERROR);
                        Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                checkoutResponse);

                        Map<String, String> params = new HashMap<>();
                        params.put("message", "Checkout Error");
                        params.put("service_status", "Success");
                        AXAAnalytics.logEvent("checkout_traditional",
                                "checkout_traditional_error", params);

                        stopCheckOutTimer();
                        LibrarySettings.getInstance().setTripStatus(tripStatusAtCheckOut);
                        return true;
                    } else if (!checkoutProcessResponse.isSuccess()
                            && checkoutProcessResponse.getTripStatusNumber() >= 10) {
                        // A failure with a number of 10 or above is treated as still in progress
                        // and handed to polling. The timer keeps running.
                        TripStatusExecutor.getInstance().setMobileCommerceCallback(new Handler(this));
                        TripStatusExecutor.getInstance().setClientCallBack(baseResponse.getClientCallback());
                        TripStatusExecutor.getInstance().startTripStatusAgent();
                        return false;
                    } else { // Response is success
                        // Success with audit required first tells the app to show the audit
                        // barcode, then keeps polling like the plain success path.
                        if (checkoutProcessResponse.isAuditRequired()) {
                            CheckOutResponse checkoutResponse = new CheckOutResponse();
                            checkoutResponse.setSuccess(true);
                            checkoutResponse
                                    .setAuditReasonId(checkoutProcessResponse.getAuditReasonId());
                            checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                            checkoutResponse.setCheckOutStatus(CheckOutStatus.AUDIT);
                            checkoutResponse.setAuditEncodedBarcodeImage(getAuditEncodedBarcodeImage());
                            checkoutResponse.setAuditBarcodeNumber(getAuditBarcodeNumber());
                            checkoutResponse.setBarcodeImageFormat(getBarcodeImageFormat());
                            Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                    checkoutResponse);
                            TripStatusExecutor.getInstance()
                                    .setMobileCommerceCallback(new Handler(this));
                            TripStatusExecutor.getInstance().setClientCallBack(baseResponse.getClientCallback());
                            TripStatusExecutor.getInstance().startTripStatusAgent();
                            return true;
                        } else {
                            // checkout accepted - start trip status executor
                            TripStatusExecutor.getInstance()
                                    .setMobileCommerceCallback(new Handler(this));
                            TripStatusExecutor.getInstance().setClientCallBack(baseResponse.getClientCallback());
                            TripStatusExecutor.getInstance().startTripStatusAgent();
                            return true;
                        }

                    }
                }

            } else if (baseResponse.getResponse() instanceof TripSummary) {

                // Trip summary result. Because && binds tighter than ||, the first branch covers
                // any success and any failure other than SERVER_ERROR or SERVER_TIMEOUT; only
                // those two server failures reach the retry branch.
                TripSummary tripSummary = (TripSummary) baseResponse.getResponse();

                if (tripSummary.isSuccess() || tripSummary
                        .getResponseStatus() != ResponseStatus.SERVER_ERROR
                        && tripSummary
                        .getResponseStatus() != ResponseStatus.SERVER_TIMEOUT) {
                    // A usable summary ends the run of consecutive retries.
                    TripSummaryAgent.setTripsummaryAttemptCount(0);

                    if (tripSummary.isSuccess()) {
                        // The checkout-complete code comes from LibrarySettings. Any other number
                        // means the summary is interim, so ALMOST_DONE is sent with the checkout
                        // barcode and the summary, and polling continues.
                        if (tripSummary
                                .getTripStatusNumber() != LibrarySettings.getInstance().getCustomizationCheckoutCompleteCode()) {
                            CheckOutResponse checkoutResponse = new CheckOutResponse();
                            checkoutResponse.setSuccess(true);
                            checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                            checkoutResponse.setCheckOutStatus(CheckOutStatus.ALMOST_DONE);
                            checkoutResponse.setCheckoutEncodedBarcodeImage(getCheckoutEncodedBarcodeImage());
                            checkoutResponse.setCheckoutBarcodeNumber(getCheckoutBarcodeNumber());
                            checkoutResponse.setBarcodeImageFormat(getBarcodeImageFormat());
                            checkoutResponse.setTripSummary(tripSummary);
                            Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                    checkoutResponse);
                            TripStatusExecutor.getInstance()
                                    .setMobileCommerceCallback(new Handler(this));
                            TripStatusExecutor.getInstance()
                                    .setClientCallBack(baseResponse.getClientCallback());
                            TripStatusExecutor.getInstance().startTripStatusAgent();
                            return false;
                        } else if (tripSummary
                                .getTripStatusNumber() == LibrarySettings.getInstance().getCustomizationCheckoutCompleteCode()) {
                            // Complete: the trip returns to NONE, the summary goes to the app and
                            // the timer stops, which ends this checkout.
                            LibrarySettings.getInstance().setTripStatus(TripStatus.NONE);

                            CheckOutResponse checkoutResponse = new CheckOutResponse();
                            checkoutResponse.setSuccess(true);
                            checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                            checkoutResponse.setCheckOutStatus(CheckOutStatus.COMPLETE);
                            checkoutResponse.setTripSummary(tripSummary);
                            Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                    checkoutResponse);
                            stopCheckOutTimer();
                            return true;
                        }
                    } else {
                        // A failed summary that is not a server error is judged by the last polled
                        // trip status number instead, and no summary is attached to the message.
                        if (lastTripStatusNumber != LibrarySettings.getInstance().getCustomizationCheckoutCompleteCode()) {
                            CheckOutResponse checkoutResponse = new CheckOutResponse();
                            checkoutResponse.setSuccess(true);
                            checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                            checkoutResponse.setCheckOutStatus(CheckOutStatus.ALMOST_DONE);
                            checkoutResponse.setCheckoutEncodedBarcodeImage(getCheckoutEncodedBarcodeImage());
                            checkoutResponse.setCheckoutBarcodeNumber(getCheckoutBarcodeNumber());
                            checkoutResponse.setBarcodeImageFormat(getBarcodeImageFormat());
                            Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                    checkoutResponse);
                            TripStatusExecutor.getInstance()
                                    .setMobileCommerceCallback(new Handler(this));
                            TripStatusExecutor.getInstance()
                                    .setClientCallBack(baseResponse.getClientCallback());
                            TripStatusExecutor.getInstance().startTripStatusAgent();
                        } else if (lastTripStatusNumber == LibrarySettings.getInstance().getCustomizationCheckoutCompleteCode()) {
                            LibrarySettings.getInstance().setTripStatus(TripStatus.NONE);
                            CheckOutResponse checkoutResponse = new CheckOutResponse();
                            checkoutResponse.setSuccess(true);
                            checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                            checkoutResponse.setCheckOutStatus(CheckOutStatus.COMPLETE);
                            Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                    checkoutResponse);
                            stopCheckOutTimer();
                        }
                        return false;
                    }
                } else { // tripsummary fail and response status is server timeout or server error
                    // The count is zeroed by checkOut and by each usable summary. The first and
                    // second server failures in a row give 1 and 2, both below 3, so the summary
                    // is requested again. The third gives 3, the count is reset and the last
                    // polled number decides the outcome as above.
                    TripSummaryAgent.incrementTripsummaryAttemptCount();
                    if (TripSummaryAgent.getTripsummaryAttemptCount() < 3) {
                        TripSummaryAgent tripSummaryAgent = new TripSummaryAgent(new Handler(this));
                        tripSummaryAgent.execute(null, baseResponse.getClientCallback());
                        return false;
                    } else {
                        TripSummaryAgent.setTripsummaryAttemptCount(0);
                        if (lastTripStatusNumber != LibrarySettings.getInstance().getCustomizationCheckoutCompleteCode()) {
                            CheckOutResponse checkoutResponse = new CheckOutResponse();
                            checkoutResponse.setSuccess(true);
                            checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                            checkoutResponse.setCheckOutStatus(CheckOutStatus.ALMOST_DONE);
                            checkoutResponse.setCheckoutEncodedBarcodeImage(getCheckoutEncodedBarcodeImage());
                            checkoutResponse.setCheckoutBarcodeNumber(getCheckoutBarcodeNumber());
                            checkoutResponse.setBarcodeImageFormat(getBarcodeImageFormat());
                            Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                    checkoutResponse);
                            TripStatusExecutor.getInstance()
                                    .setMobileCommerceCallback(new Handler(this));
                            TripStatusExecutor.getInstance()
                                    .setClientCallBack(baseResponse.getClientCallback());
                            TripStatusExecutor.getInstance().startTripStatusAgent();
                        } else if (lastTripStatusNumber == LibrarySettings.getInstance().getCustomizationCheckoutCompleteCode()) {
                            LibrarySettings.getInstance().setTripStatus(TripStatus.NONE);
                            CheckOutResponse checkoutResponse = new CheckOutResponse();
                            checkoutResponse.setSuccess(true);
                            checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                            checkoutResponse.setCheckOutStatus(CheckOutStatus.COMPLETE);
                            Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                    checkoutResponse);
                            stopCheckOutTimer();
                        }
                        return false;
                    }
                }
            } else if (baseResponse.getResponse() instanceof TripStatusResponse) {
                // Checked before the response is read. Once the 30-minute timer has fired, any
                // poll result ends checkout as CHECKOUT_TIMED_OUT, restores the captured trip
                // status and starts no further poll. stopCheckOutTimer is not called because the
                // timer has already run out.
                if (!isTimmerRunning) {
                    CheckOutResponse checkoutResponse = new CheckOutResponse();
                    checkoutResponse.setSuccess(true);
                    checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                    checkoutResponse.setCheckOutStatus(CheckOutStatus.CHECKOUT_TIMED_OUT);
                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                            checkoutResponse);
                    LibrarySettings.getInstance().setTripStatus(tripStatusAtCheckOut);
                    return false;
                }

                TripStatusResponse tripStatusResponse = (TripStatusResponse) baseResponse
                        .getResponse();
                if (tripStatusResponse.isSuccess()) {
                    if (tripStatusResponse
                            .getResponseStatus() != ResponseStatus.SERVER_ERROR
                            && tripStatusResponse
                            .getResponseStatus() != ResponseStatus.SERVER_TIMEOUT) {
                        // Zeroing the timestamp after the first good status turns off the
                        // 120-second timeout for the rest of this checkout. From then on only the
                        // 30-minute timer can end it as timed out.
                        tripStatusTimeStamp = 0;

                        // Stored before the switch so that trip-summary handling and the timeout
                        // checks see the latest number.
                        lastTripStatusNumber = tripStatusResponse.getTripStatusNumber();
                        switch (tripStatusResponse.getTripStatusNumber()) {
                            case 0:
                                // Number 0 re-sends checkout with a TEMPORARY_DELAY notice.
                                // Starting from the 0 set by checkOut, the first and second 0 give
                                // 1 and 2 and retry. The third gives 3, so checkout fails with
                                // ERROR, the timer stops and the trip status is restored.
                                CheckOutAgent.incrementCheckoutAttemptCount();
                                if (CheckOutAgent.getCheckoutAttemptCount() < 3) {
                                    CheckOutResponse checkoutResponse = new CheckOutResponse();
                                    checkoutResponse.setSuccess(true);
                                    checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                                    checkoutResponse.setCheckOutStatus(CheckOutStatus.TEMPORARY_DELAY);
                                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                            checkoutResponse);
                                    CheckOutAgent checkoutAgent = new CheckOutAgent(new Handler(this));
                                    checkoutAgent.execute(null, baseResponse.getClientCallback());
                                } else {
                                    CheckOutAgent.setCheckoutAttemptCount(0);
                                    CheckOutResponse checkoutResponse = new CheckOutResponse();
                                    checkoutResponse.setSuccess(false);
                                    checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                                    checkoutResponse.setCheckOutStatus(CheckOutStatus.ERROR);
                                    Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                            checkoutResponse);
                                    stopCheckOutTimer();
                                    LibrarySettings.getInstance().setTripStatus(tripStatusAtCheckOut);
                                }
                                break;
                            case 1:
                                // Number 1 ends checkout with ERROR at once, stopping the timer
                                // and restoring the captured status.
                                CheckOutResponse checkoutResponse = new CheckOutResponse();
                                checkoutResponse.setSuccess(false);
                                checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                                checkoutResponse.setCheckOutStatus(CheckOutStatus.ERROR);
                                Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                        checkoutResponse);
                                stopCheckOutTimer();
                                LibrarySettings.getInstance().setTripStatus(tripStatusAtCheckOut);
                                break;
                            case 15:
                                // Numbers 15, 16 and 10, and any value without its own case,
                                // simply poll again.
                                TripStatusExecutor.getInstance()
                                        .setMobileCommerceCallback(new Handler(this));
                                TripStatusExecutor.getInstance()
                                        .setClientCallBack(baseResponse.getClientCallback());
                                TripStatusExecutor.getInstance().startTripStatusAgent();
                                break;
                            case 16:
                                TripStatusExecutor.getInstance()
                                        .setMobileCommerceCallback(new Handler(this));
                                TripStatusExecutor.getInstance()
                                        .setClientCallBack(baseResponse.getClientCallback());
                                TripStatusExecutor.getInstance().startTripStatusAgent();
                                break;
                            case 10:
                                TripStatusExecutor.getInstance()
                                        .setMobileCommerceCallback(new Handler(this));
                                TripStatusExecutor.getInstance()
                                        .setClientCallBack(baseResponse.getClientCallback());
                                TripStatusExecutor.getInstance().startTripStatusAgent();
                                break;
                            case 30:
                                // Number 30 stores the survey pin when it is present, not blank
                                // and accepted by Utility.isValidSurveyPin, and records either way
                                // whether a pin is available. It then requests the trip summary;
                                // unlike 20, this is not limited to once.
                                String surveyPIN = ((TripStatusResponse) baseResponse.getResponse()).getSurveyLinkPin();
                                boolean bPinAvailable = (surveyPIN != null
                                        && !surveyPIN.trim().isEmpty()
                                        && Utility.isValidSurveyPin(surveyPIN)); //Validate the survey pin 
                                Preferences.setPinAvailable(bPinAvailable);
                                Logger.logInfo(TAG, "PIN Available: " + bPinAvailable);

                                if (bPinAvailable) {
                                    Preferences.setSurveyLinkPin(AppController.getAppContext(), surveyPIN);
                                    // The survey start time is stamped only when a valid pin has
                                    // been saved.
                                    Preferences.setLastSurveyStartTimeStamp(AppController.getAppContext(), System.currentTimeMillis());
                                }

                                TripSummaryAgent tripSummaryAgent = new TripSummaryAgent(new Handler(this));

                                tripSummaryAgent.execute(null, baseResponse.getClientCallback());
                                break;
                            case 20:
                                // Number 20 requests the summary only the first time in each
                                // checkout, and later 20s keep polling. After that first request,
                                // the summary handling decides whether to poll again.
                                if (isTripSummaryCalled) {
                                    TripStatusExecutor.getInstance()
                                            .setMobileCommerceCallback(new Handler(this));
                                    TripStatusExecutor.getInstance()
                                            .setClientCallBack(baseResponse.getClientCallback());
                                    TripStatusExecutor.getInstance().startTripStatusAgent();
                                } else {
                                    isTripSummaryCalled = true;
                                    new TripSummaryAgent(new Handler(this))
                                            .execute(null, baseResponse.getClientCallback());
                                }
                                break;
                            default:
                                TripStatusExecutor.getInstance()
                                        .setMobileCommerceCallback(new Handler(this));
                                TripStatusExecutor.getInstance()
                                        .setClientCallBack(baseResponse.getClientCallback());
                                TripStatusExecutor.getInstance().startTripStatusAgent();
                                break;
                        }
                        return false;
                    } else { // Handle SERVER_TIMEOUT and SERVER_ERROR
                        // On a server error or timeout from a poll, checkout gives up only when
                        // three things hold: the last number is below 15, the timestamp is still
                        // set and more than 120,000 ms have passed. For example, a checkout
                        // started at t and failing at t + 130,000 ms with last number 0 times out.
                        // At t + 60,000 ms, or with last number 15, it polls again.
                        if (lastTripStatusNumber < 15 && tripStatusTimeStamp != 0
                                && System.currentTimeMillis()
                                - tripStatusTimeStamp > TRIPSTATUS_TIME_OUT) {
                            CheckOutResponse checkoutResponse = new CheckOutResponse();
                            checkoutResponse.setSuccess(true);
                            checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                            checkoutResponse.setCheckOutStatus(CheckOutStatus.CHECKOUT_TIMED_OUT);
                            Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                    checkoutResponse);
                            stopCheckOutTimer();
                            LibrarySettings.getInstance().setTripStatus(tripStatusAtCheckOut);
                            return false;
                        } else {
                            TripStatusExecutor.getInstance()
                                    .setMobileCommerceCallback(new Handler(this));
                            TripStatusExecutor.getInstance()
                                    .setClientCallBack(baseResponse.getClientCallback());
                            TripStatusExecutor.getInstance().startTripStatusAgent();
                            return false;
                        }
                    }
                } else { // trip status request failed
                    // The same give-up rule applies when the poll request itself failed.
                    if (lastTripStatusNumber < 15 && tripStatusTimeStamp != 0
                            && System.currentTimeMillis()
                            - tripStatusTimeStamp > TRIPSTATUS_TIME_OUT) {
                        CheckOutResponse checkoutResponse = new CheckOutResponse();
                        checkoutResponse.setSuccess(true);
                        checkoutResponse.setResponseStatus(ResponseStatus.SUCCESS);
                        checkoutResponse.setCheckOutStatus(CheckOutStatus.CHECKOUT_TIMED_OUT);
                        Utilities.sendCallbackMessage(baseResponse.getClientCallback(),
                                checkoutResponse);
                        stopCheckOutTimer();
                        LibrarySettings.getInstance().setTripStatus(tripStatusAtCheckOut);
                        return false;
                    } else {
                        TripStatusExecutor.getInstance()
                                .setMobileCommerceCallback(new Handler(this));
                        TripStatusExecutor.getInstance()
                                .setClientCallBack(baseResponse.getClientCallback());
                        TripStatusExecutor.getInstance().startTripStatusAgent();
                        return false;
                    }
                }
            }
        }

        // Reached for messages that do not carry an InternalBaseResponse and for response types
        // not handled above.
        return false;
    }

    /**
     * Arms the 30-minute checkout limit. The TimerTask runs once on the Timer's background thread
     * and only clears isTimmerRunning, so the timeout is acted on at the next trip-status response
     * rather than when it fires. Each call creates a new Timer and replaces the references to any
     * earlier one.
     */
    private void startCheckOutTimer() {
        isTimmerRunning = true;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                isTimmerRunning = false;
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, CHECKOUT_TIME_OUT);
    }

    /**
     * Cancels the pending task and the Timer thread, then drops both. It dereferences timerTask
     * and timer, so it expects startCheckOutTimer to have run since the last stop.
     */
    private void stopCheckOutTimer() {
        isTimmerRunning = false;
        timerTask.cancel();
        timer.cancel();
        timerTask = null;
        timer = null;
    }

    /**
     * Holds whatever the last start-trip or checkout response supplied; it is null until one
     * arrives.
     */
    public String getCheckoutBarcodeNumber() {
        return checkoutBarcodeNumber;
    }

    public void setCheckoutBarcodeNumber(String checkoutBarcodeNumber) {
        this.checkoutBarcodeNumber = checkoutBarcodeNumber;
    }

    public String getAuditBarcodeNumber() {
        return auditBarcodeNumber;
    }

    public void setAuditBarcodeNumber(String auditBarcodeNumber) {
        this.auditBarcodeNumber = auditBarcodeNumber;
    }

    /**
     * Kept as received. barcodeImageFormat is stored alongside it and sent with both the audit and
     * checkout images.
     */
    public String getCheckoutEncodedBarcodeImage() {
        return checkoutEncodedBarcodeImage;
    }

    public void setCheckoutEncodedBarcodeImage(String checkoutEncodedBarcodeImage) {
        this.checkoutEncodedBarcodeImage = checkoutEncodedBarcodeImage;
    }

    public String getAuditEncodedBarcodeImage() {
        return auditEncodedBarcodeImage;
    }

    public void setAuditEncodedBarcodeImage(String auditEncodedBarcodeImage) {
        this.auditEncodedBarcodeImage = auditEncodedBarcodeImage;
    }

    public String getBarcodeImageFormat() {
        return barcodeImageFormat;
    }

    public void setBarcodeImageFormat(String barcodeImageFormat) {
        this.barcodeImageFormat = barcodeImageFormat;
    }

}
