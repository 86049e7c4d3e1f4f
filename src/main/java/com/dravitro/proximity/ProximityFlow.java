/*
 * Runs an in-store mobile checkout screen that pairs a Braintree payment (a stored card token or a
 * Google Pay nonce) with Estimote beacon detection of the checkout area and of an assigned lane,
 * then shows a single outcome fragment. The payment side runs clientTokenHandler, then
 * paymentTokenHandler or the Google Pay nonce callback, then getBraintreeDeviceData and
 * CheckoutTokenService, whose reply reaches handleMessage and handleCheckoutStatus. At the same
 * time callLaneService asks the server for a lane; handleCustomerReady polls while the customer is
 * queued, then starts a lane scanner and a lane timer. Entering the lane zone, or a timer running
 * out, ends the beacon side. Both sides meet in checkPaymentBeaconStatus, which acts only when
 * paymentCompleteStatus and beaconCompleteStatus are both set and statusUpdated is still false.
 */
package com.dravitro.proximity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.GooglePaymentCardNonce;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.objects.CheckoutComplete;
import com.dravitro.objects.CustomerClear;
import com.dravitro.objects.CustomerClose;
import com.dravitro.objects.CustomerReady;
import com.dravitro.objects.ScanITCheckoutToken;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Constants;
import com.dravitro.util.FontUtils;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.activities.BaseWalletActivity;
import com.dravitro.wallet.activities.WalletCheckoutCardsActivity;
import com.dravitro.wallet.objects.WalletClientTokenObject;
import com.dravitro.wallet.objects.WalletPaymentTokenObject;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.webservices.CheckoutCompleteService;
import com.dravitro.webservices.CheckoutTokenService;
import com.dravitro.webservices.CustomerClearService;
import com.dravitro.webservices.CustomerReadyService;
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials;
import com.estimote.proximity_sdk.api.ProximityObserver;
import com.estimote.proximity_sdk.api.ProximityObserverBuilder;
import com.estimote.proximity_sdk.api.ProximityZone;
import com.estimote.proximity_sdk.api.ProximityZoneBuilder;
import com.estimote.proximity_sdk.api.ProximityZoneContext;
import com.google.android.gms.wallet.TransactionInfo;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own callback target in three roles: Handler.Callback for service replies posted
 * through callBackHandler or new Handler(this), Braintree listener for nonce, cancel and error
 * events, and click listener for the "never mind" text.
 */
public class ProximityFlow extends BaseWalletActivity implements View.OnClickListener, Handler.Callback, PaymentMethodNonceCreatedListener, BraintreeCancelListener, BraintreeErrorListener {

	private static final String TAG = "ProximityFlow";

	/**
	 * Timer lengths are in seconds and are multiplied by 1000 when posted. On the checkout timer's
	 * non-frozen path, the no-beacon alert comes at about 45 + 45 = 90 s. The final close alert
	 * comes 10 + 90 = 100 s after that, and the redirect 10 s later, about 200 s in all.
	 */
	private static final int CHECK_BEACON_TIMEOUT = 90;
	private static final int FROZEN_CHECK_TIMEOUT = 45;
	private static final int CHECKOUTZONE_ALERT_TIMEOUT = 10;
	private static final int LANE_TOTAL_TIMEOUT = 120;
	private static final int LANE_ALERT_TIMEOUT = 20;

	/**
	 * Values stored in zoneState. Lane-zone entry and the frozen-lane Yes button move it from
	 * STATE_ZONE_CHECKOUT to STATE_ZONE_A or STATE_ZONE_B, and restartCheckoutZone can set any
	 * value. Checkout-zone entry advances it only from STATE_INIT.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_ZONE_CHECKOUT = 1;
	private static final int STATE_ZONE_A = 2;
	private static final int STATE_ZONE_B = 3;

	/**
	 * Compared with the lane number from the customer-ready reply. -1 marks no lane: either a
	 * failed customer-ready reply or a customer who has left the checkout zone. In
	 * callFreeLaneService, any value other than these two selects the queue-clear call instead of
	 * a lane release.
	 */
	private static final int LANE_A = 1;
	private static final int LANE_B = 2;

	/**
	 * Chooses which scanner executeZoneAction starts. It is carried through the Bluetooth prompt
	 * so that the same scanner starts once Bluetooth is enabled.
	 */
	private enum ProximityType {
		CHECKOUTZONE, LANEA, LANEB
	}

	/**
	 * The scanner starters set ACTIVE, and the timers compare against FROZEN to decide whether to
	 * show a frozen alert.
	 */
	private enum BeaconScannerStatus {
		ACTIVE, FROZEN, HOLD, NONE
	}

	/**
	 * Recorded by paymentCompleteHandler and read by checkPaymentBeaconStatus to choose between
	 * the failure, redirect and success screens.
	 */
	private enum PaymentStatusType {
		FAIL, REDIRECT, SUCCESS
	}

	/**
	 * Drives both timer runnables. The lane timer switches on ordinal() rather than on the
	 * constants, so ordinals 0, 1, 3, 4, 5 and 6 stand for START, CHECK_FROZEN, ALERT_NO,
	 * ALERT_TIMEOUT, WAIT and END. Reordering these constants, or inserting one before END,
	 * changes how the lane timer behaves.
	 */
	private enum TimerAction {
		START, CHECK_FROZEN, ALERT_FROZEN, ALERT_NO, ALERT_TIMEOUT, WAIT, END,
		CHECK_BEACON_1, ALERT_BEACON_1,
		CHECK_BEACON_2, ALERT_BEACON_2, OOPS, REDIRECT
	}

	private TextView txtProceedCheckout;
	private TextView txtNevermind;
	/**
	 * Registered through updateApi. callDefaultPaymentMethodFragment notifies it when a default
	 * wallet method is available, and does nothing if none was registered.
	 */
	TenderScreenCalled updatfrag;
	boolean isZoneB;
	private ProximityZone laneAzone;
	private ProximityZone laneBzone;
	/**
	 * Set to ACTIVE by the lane scanner starters and by lane-zone entry. The lane timer's
	 * CHECK_FROZEN step shows the frozen-lane alert when it is FROZEN.
	 */
	private BeaconScannerStatus currentLaneStatus;
	protected boolean isDefaultPaymentCalled;

	/**
	 * Set by callFreeLaneService and cleared by callLaneService. While it is true, a queued
	 * customer-ready poll that fires skips its service call, so a lane that was just released is
	 * not requested again.
	 */
	private boolean hasFreeLaneCalled;
	/**
	 * One-shot guard so the success fragment is pushed at most once per activity instance.
	 */
	private boolean paymentSuccessfulScreenShown;
	/**
	 * Zone radii passed to inCustomRange: the checkout zone uses the far value and each lane zone
	 * uses the near value. initEstimote replaces either default with the WalletSettings value
	 * whenever that value is non-zero.
	 */
	private double beaconNearRange = 2.0;
	private double beaconFarRange = 5.0;
	/**
	 * True from the "never mind" tap until one of the dialog's buttons is pressed. While it is
	 * true, callLaneAfragment and callLaneBfragment skip defining the lane zone and starting its
	 * timer and scanner.
	 */
	private boolean isExitDialogVisible;
	private AlertDialog exitAlertBuilder;
	CustomerReadyService customerReadyService = null;

	CustomerClearService customerClearService = null;

	/**
	 * Lane number from the last customer-ready reply, set to -1 after the customer leaves the
	 * checkout zone. callFreeLaneService reads it to choose which release call to send.
	 */
	private int lane;

	/**
	 * Queue polling: each "Queue" reply schedules another customer-ready call after
	 * CUSTOMER_QUEUE_CALL_DELAY seconds. When the count reaches 120 / 5 = 24 replies, polling
	 * stops and the beacon side is marked complete.
	 */
	private int CUSTOMER_QUEUE_CALL_DELAY = 5;
	private int CUSTOMER_IN_QUEUE_WAIT_TIME = 120;

	boolean isLaneAssigned;
	Dialog bluetoothDialog;
	private ProximityObserver proximityObserver;
	private ProximityZone checkoutZone;
	private BeaconScannerStatus currentCheckoutStatus;
	/**
	 * Handles returned by startObserving. Calling stop() on them ends observation, and they are
	 * set to null so a second stop is skipped.
	 */
	private ProximityObserver.Handler checkoutZoneProximityHandler = null;
	private ProximityObserver.Handler laneZoneProximityHandler = null;
	private String statusCode;

	/**
	 * Updated on checkout-zone enter and exit. The zone-exit timer and restartCheckoutZone read it
	 * to tell whether the customer is still near checkout.
	 */
	private boolean isInCheckoutZone;
	boolean isZoneA;
	private Handler checkoutTimeoutHandler;
	private TimerAction checkoutTimerAction;
	private Handler laneTimeoutHandler;
	private TimerAction laneTimerAction;
	private Handler errorTimeoutHandler;
	/**
	 * These two completion flags and statusUpdated form the gate in checkPaymentBeaconStatus. The
	 * payment side and the beacon side each set their own flag. statusUpdated stays true once an
	 * outcome is shown, so later events push no further screen unless some path resets it to
	 * false.
	 */
	private boolean paymentCompleteStatus;
	private boolean beaconCompleteStatus;
	private boolean statusUpdated;
	PaymentStatusType paymentStatusType;
	/**
	 * Delivers replies from CustomerReadyService to handleMessage. closeAllHandlers and the
	 * zone-exit timer clear its pending messages.
	 */
	private Handler callBackHandler = new Handler(this);
	private Handler paymentTimeoutHandler;
	private Handler zoneExitHandler;
	private Handler customerReadyCheckHandler;
	private ProgressDialog proximityProgressDialog;
	private Handler psaTimeoutHandler;
	private String tripId = "";
	private Handler exitDialogTimeoutHandler;

	String clientToken;
	String selectedPaymentToken;
	String selectedDeviceData;
	String selectedPaymentUri;
	String selectedNetworkType;
	String totalAmount;
	/**
	 * Set in getIncomingData from the network type text. When googlePaySale is true, the
	 * client-token reply opens a Google Pay sheet instead of fetching a stored payment token.
	 */
	private Boolean googlePaySale = false;
	private Boolean venmoPaySale = false;
	private String googlePaymentMethodNonce = "";
	private String googlePayPostalCode = "";
	private String venmoDeviceData = "";
	/**
	 * paydiantTransactionSuccess and psaTransactionSuccess let a later redirect turn into a
	 * success. paydiantStatusUpdated must be true for a PSA failure or a PSA timeout to be settled
	 * through updatePaydiantTokenService.
	 */
	private boolean paydiantTransactionSuccess;
	private boolean psaTransactionSuccess;
	private boolean paydiantStatusUpdated;
	private boolean psaStatusFailure;
	/**
	 * Counts "Queue" replies from customer-ready; handleCustomerReady compares it with 24.
	 */
	private int customerReadyQueueCount;
	/**
	 * Copied from the DEFAULT_PAY_YES_TAPPED extra. It is returned as the
	 * GPAY_YES_TAPPED_AND_CANCELLED extra when Google Pay is cancelled or fails to start.
	 */
	private boolean defaultPayYesTapped;

	/**
	 * Flags for screens the flow has reached, assigned only through the public setters below. The
	 * exit dialog's Continue button and the zone-exit timer read them to decide which scanners to
	 * restart and whether leaving the zone still needs handling.
	 */
	private boolean hasCheckoutArrviedCalled = false;
	private boolean hasCheckoutLeftCalled = false;
	private boolean hasPaymentUnavailableCalled = false;
	private boolean hasLaneAScreenCalled = false;
	private boolean hasLaneBScreenCalled = false;
	/**
	 * Any message posted here reports SUCCESS into the shared gate, whatever its content.
	 */
	private Handler checkoutCompleteHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			paymentCompleteHandler(PaymentStatusType.SUCCESS);
			return false;
		}
	});

	/**
	 * Receives release replies from CheckoutCompleteService (lane freed) and CustomerClearService
	 * (queue cleared). It only logs and records analytics, so a failed release does not change the
	 * flow.
	 */
	private Handler freeLaneHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				if (msg.obj instanceof CheckoutComplete) {
					CheckoutComplete checkoutComplete = (CheckoutComplete) msg.obj;
					String freeLaneResponse = checkoutComplete.getResponse();
					Utility.tagEvent("mobile_payment", "free_lane", "LR_SUCCESS");
					Logger.logInfo(TAG, "Free Lane response :" + freeLaneResponse);
					AXAAnalytics.logEvent("mobile_payment",
							"free_lane_success",
							Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(checkoutComplete)));
					return true;
				} else if (msg.obj instanceof CustomerClear) {
					CustomerClear customerClear = (CustomerClear) msg.obj;
					String freeQueueResponse = customerClear.getResponse();
					Utility.tagEvent("mobile_payment", "free_queue", "LR_SUCCESS");
					Logger.logInfo(TAG, "Free Queue response :" + freeQueueResponse);
					AXAAnalytics.logEvent("mobile_payment",
							"free_lane_response",
							Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(customerClear)));
					return true;
				}
			} else {
				Logger.logInfo(TAG, "PSA Free Lane/Queue Fail");
				AXAAnalytics.logEvent("mobile_payment",
						"free_lane_fail", null);
			}
			return false;
		}
	});
	/**
	 * Starts at STATE_INIT so that the first checkout-zone entry shows the arrived screen and
	 * starts the lane request.
	 */
	int zoneState = STATE_INIT;
	private Dialog checkoutFrozenDialog = null;
	private Dialog checkoutNoBeaconDialog = null;
	private Dialog scannerCloseDialog = null;
	private Dialog laneFrozenDialog;
	private boolean customerReadyServiceFailed;

	/**
	 * First reply in the payment chain. A non-null client token is stored for later Braintree
	 * calls, and then either Google Pay starts or the stored card's payment token is requested. A
	 * null token or a null reply sends the user to the redirect screen.
	 */
	private Handler clientTokenHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				if (msg.obj instanceof WalletClientTokenObject) {
					WalletClientTokenObject walletClientTokenObject = (WalletClientTokenObject) msg.obj;
					if(walletClientTokenObject.getClientToken() != null) {
						clientToken = walletClientTokenObject.getClientToken();
						// Google Pay gets its nonce from the payment sheet, so it skips the
						// stored-token lookup. Other payment types fetch a token for
						// selectedPaymentUri, with paymentTokenHandler as the reply target.
						if (googlePaySale) {
							googlePayRequest(clientToken);
						} else {
							getPaymentToken(Preferences.getCustomerID(getApplicationContext()), selectedNetworkType, selectedPaymentUri, paymentTokenHandler);
						}
						AXAAnalytics.logEvent("mobile_payment",
								"braintree_client_token_success", null);
					}else {
						Logger.logInfo(TAG, "Client Token Response Fail");
						callPaymentRedirectFragment();
						AXAAnalytics.logEvent("mobile_payment",
								"braintree_client_token_fail", null);
						AXAAnalytics.logEvent("mobile_payment",
								"add_payment_get_clientToken_failure_response",
								Utility.getAnalyticsHashMap(msg.arg1, Utility.objectToString(walletClientTokenObject)));
					}
					Logger.logInfo(TAG, "Client Token response received :" + (walletClientTokenObject.getClientToken() != null));
					return true;
				}
			} else {
				Logger.logInfo(TAG, "Client Token Fail");
				callPaymentRedirectFragment();
				AXAAnalytics.logEvent("mobile_payment",
						"braintree_client_token_fail", null);
			}
			return false;
		}
	});
	/**
	 * Second reply in the card chain. On success the payment token is kept and device data is
	 * collected with the saved client token; that step then fires the checkout service and the
	 * lane request.
	 */
	private Handler paymentTokenHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs before any check so that the wallet progress indicator closes on success, on
			// failure and on a null reply alike.
			dismissWalletProgress();
			if (msg != null && msg.obj != null) {
				if (msg.obj instanceof WalletPaymentTokenObject) {
					WalletPaymentTokenObject walletPaymentTokenObject = (WalletPaymentTokenObject) msg.obj;
					boolean success = walletPaymentTokenObject.getSuccess();
					if (success) {
						selectedPaymentToken = walletPaymentTokenObject.getPaymentToken();
						getBraintreeDeviceData(clientToken);
						AXAAnalytics.logEvent("mobile_payment",
								"payment_token_success", null);
					}else{
						Logger.logInfo(TAG, "Payment Token Response Fail");
						callPaymentRedirectFragment();
						AXAAnalytics.logEvent("mobile_payment",
								"payment_token_fail", null);
						AXAAnalytics.logEvent("mobile_payment",
								"payment_token_fail_response",
								Utility.getAnalyticsHashMap(msg.arg1, Utility.objectToString(walletPaymentTokenObject)));
					}
					Logger.logInfo(TAG, "Payment Token response :" + success);
					return true;
				}
			} else {
				Logger.logInfo(TAG, "Client Token Fail");
				callPaymentRedirectFragment();
				AXAAnalytics.logEvent("mobile_payment",
						"payment_token_fail", null);
			}
			return false;
		}
	});

	@Override
	public void onBackPressed() {
		// Back navigation is disabled during the proximity flow.
	}

	/**
	 * Sends the payment token, the device correlation id and the network type to the checkout
	 * service; the reply arrives in handleMessage as an InternalBaseResponse. The argument is only
	 * checked for null.
	 */
	void callCheckoutTokenService(String clientToken) {
		if(clientToken != null) {
			// Payment data is ready at this point, so the 90 s fallback from setPaymentTimeout
			// must not also report a redirect.
			if (paymentTimeoutHandler != null) {
				paymentTimeoutHandler.removeCallbacksAndMessages(null);
			}

			Map<String, String> eventParamHashMap = new HashMap<>();
			eventParamHashMap.put("payment_type", selectedNetworkType);
			Logger.logDebug(TAG, "Calling pass payment details");
			// Replies go to a new Handler bound to this activity's callback rather than to
			// callBackHandler, so closeAllHandlers does not remove them.
			CheckoutTokenService checkoutTokenService = new CheckoutTokenService(Preferences.getCustomerID(getApplicationContext()), selectedPaymentToken, selectedDeviceData, selectedNetworkType, this, new Handler(this));
			// The service timeout is given in milliseconds, so this allows 60 s.
			checkoutTokenService.setTimeout(60000);
			checkoutTokenService.execute(null, new Handler(this));
			AXAAnalytics.logEvent("mobile_payment",
					"pass_payment_details_initiate", eventParamHashMap);
		}
	}

	/**
	 * Opens the Google Pay sheet through Braintree. This activity is registered as the listener,
	 * so the result arrives in onPaymentMethodNonceCreated, onCancel or onError.
	 */
	private void googlePayRequest(String clientToken) {
		try {
			BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(this, clientToken);
			if (braintreeFragment != null) {
				braintreeFragment.addListener(this);

				// The total is taken as text straight from the netTotalValue extra and is charged
				// in US dollars.
				TransactionInfo transaction = TransactionInfo.newBuilder()
						.setTotalPrice(totalAmount)
						.setTotalPriceStatus(3)
						.setCurrencyCode("USD")
						.build();

				GooglePaymentRequest googlePaymentRequest = new GooglePaymentRequest();
				googlePaymentRequest.transactionInfo(transaction);
				googlePaymentRequest.billingAddressRequired(true); // We need the full billing address to get the Zip/Postal code.

				GooglePayment.requestPayment(braintreeFragment, googlePaymentRequest);

				AXAAnalytics.logEvent("mobile_payment",
						"google_pay_success", null);
			}
		} catch (InvalidArgumentException exception) {
			Logger.logDebug(TAG, "InvalidArgumentException on Google Pay: " + exception);
			sendBackCancelledIntent();
			AXAAnalytics.logEvent("mobile_payment",
					"google_pay_failure", null);
		}
	}

	/**
	 * Collects device data for a Venmo sale. The data is stored, but the checkout and lane calls
	 * run only while a payment timeout is pending, because they sit inside the
	 * paymentTimeoutHandler check.
	 */
	private void venmoPayRequest(String clientToken) {
		try {
			BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(this, clientToken);
			if (braintreeFragment != null) {
				braintreeFragment.addListener(this);

				DataCollector.collectDeviceData(braintreeFragment, new BraintreeResponseListener<String>() {
					@Override
					public void onResponse(String s) {
						if (s != null) {
							venmoDeviceData = s;
							if (paymentTimeoutHandler != null) {
								paymentTimeoutHandler.removeCallbacksAndMessages(null);
								callCheckoutTokenService("checkout");
								callLaneService();
							}
						} else {
							callPaymentRedirectFragment();
						}
					}
				});
			}
		} catch (InvalidArgumentException exception) {
			Logger.logDebug(TAG, "ERROR : " + exception);
			paymentCompleteHandler(PaymentStatusType.REDIRECT);
		}
	}

	/**
	 * Maps the PSA status text from the checkout reply to an outcome. "125" marks the PSA
	 * transaction successful and reports SUCCESS. "-1" cancels the PSA timer, keeps the code for
	 * the failure screen and reports FAIL. Any other value, or null, goes to checkPaydiantStatus.
	 */
	private void handleCheckoutStatus(String status, ScanITCheckoutToken scanITCheckoutToken) {
		if (status != null) {
			Logger.logDebug(TAG, "PSA Status Code : " + status);
			if ("125".contentEquals(status)) {
                Utility.tagEvent("mobile_payment", "payment_psa", "LR_SUCCESS");
                Logger.logDebug(TAG, "Status code is 125");
				psaTransactionSuccess = true;
				paymentCompleteHandler(PaymentStatusType.SUCCESS);
			} else {
				Logger.logDebug(TAG, "Status code is " + status);
				if ("-1".contentEquals(status)) {
                    Utility.tagEvent("mobile_payment", "payment_psa", "DENIED");
					if (psaTimeoutHandler != null) {
						psaTimeoutHandler.removeCallbacksAndMessages(null);
					}
					statusCode = status;
					paymentCompleteHandler(PaymentStatusType.FAIL);
					AXAAnalytics.logEvent("mobile_payment", "pass_payment_details_fail_response", Utility.getAnalyticsHashMap(-1, Utility.objectToString(scanITCheckoutToken)));
				} else {
                    Utility.tagEvent("mobile_payment", "payment_psa", "FAIL");
					checkPaydiantStatus();
				}
			}
		} else {
			Logger.logDebug(TAG, "Status code null");
            Utility.tagEvent("mobile_payment", "payment_psa", "ERROR");
			checkPaydiantStatus();
		}
	}

	/**
	 * Turns a recorded success flag into SUCCESS, even when it is reached from a failure path.
	 * Without either flag the result is REDIRECT.
	 */
	private void updatePaydiantTokenService() {
		if (paydiantTransactionSuccess || psaTransactionSuccess) {
			Logger.logDebug(TAG, "PSA Updating Paydiant Reference Id");
			if (psaTimeoutHandler != null) {
				psaTimeoutHandler.removeCallbacksAndMessages(null);
			}
			paymentCompleteHandler(PaymentStatusType.SUCCESS);
		} else {
			paymentCompleteHandler(PaymentStatusType.REDIRECT);
		}
	}

	/**
	 * Records the PSA failure. It settles the payment here only if paydiantStatusUpdated is
	 * already true; otherwise nothing is reported from this method.
	 */
	private void checkPaydiantStatus() {
		Logger.logDebug(TAG, "Checking Paydiant Status");
		psaStatusFailure = true;
		if (paydiantStatusUpdated) {
			updatePaydiantTokenService();
		}
	}

	/**
	 * Called when the 10 s PSA timer expires before any status path has cancelled it.
	 */
	private void onTimerFinish() {
		Logger.logDebug(TAG, "Mobile Payment Timeout");
		if (paydiantStatusUpdated) {
			updatePaydiantTokenService();
		} else {
			paymentCompleteHandler(PaymentStatusType.REDIRECT);
		}
	}

	/**
	 * Pushes the success fragment, passing customerReadyServiceFailed under the
	 * CUSTOMER_READY_SERVICE_STATUS key.
	 */
	private void callPaymentSuccessfulFragment() {
			// The flag flips once, so a second SUCCESS only logs.
			if (!paymentSuccessfulScreenShown) {
				paymentSuccessfulScreenShown = !paymentSuccessfulScreenShown;
				hideNeverMind();
				Bundle args = new Bundle();
				args.putBoolean("CUSTOMER_READY_SERVICE_STATUS", customerReadyServiceFailed);
				Logger.logDebug(TAG, "Calling Payment Successful");
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				PaymentSuccessfulFragment paymentSuccessfulFragment = new PaymentSuccessfulFragment();
				paymentSuccessfulFragment.setArguments(args);
				transaction.replace(R.id.rl_proximity_container, paymentSuccessfulFragment);
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
				Logger.logError(TAG, "Showing Payment Successful Screen.");
		} else {
				Logger.logError(TAG, "Payment Successful Screen Shown");
			}
	}

	/**
	 * Stops scanners, dialogs and pending callbacks before switching screens. If either
	 * transaction was already marked successful, it reports SUCCESS instead of redirecting. That
	 * SUCCESS shows a screen only if the gate has not been used yet, because statusUpdated may
	 * already be true.
	 */
	private void callPaymentRedirectFragment() {

		closeAllHandlers();
		hideNeverMind();
		if (psaTimeoutHandler != null) {
			psaTimeoutHandler.removeCallbacksAndMessages(null);
		}
		if (paydiantTransactionSuccess || psaTransactionSuccess) {
			updatePaydiantTokenService();
		} else {
			Logger.logDebug(TAG, "Calling Payment Redirect");
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.rl_proximity_container, new MobilePaymentRedirectFragment());
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Shows the payment-unavailable fragment with the given code. checkPaymentBeaconStatus passes
	 * statusCode here, which handleCheckoutStatus sets to "-1".
	 */
	private void callPaymentFailed(String errorCode) {

		closeAllHandlers();
		hideNeverMind();
		if (psaTimeoutHandler != null) {
			psaTimeoutHandler.removeCallbacksAndMessages(null);
		}
		Logger.logDebug(TAG, "Calling Payment Unavailable");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		PaymentUnavailableFragment paymentUnavailableFragment = new PaymentUnavailableFragment();
		Bundle bundle = new Bundle();
		bundle.putString("errorCode",errorCode);
		paymentUnavailableFragment.setArguments(bundle);
		transaction.replace(R.id.rl_proximity_container,paymentUnavailableFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Stops beacon observation, dialogs and timers so that no delayed runnable acts after the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeAllHandlers();
		clearTimers();
	}

	/**
	 * Cancels the payment, PSA and error timers. Only the payment timer is also set to null, and
	 * callCheckoutTokenService and the Venmo callback then see that as no pending timeout.
	 */
	private void clearTimers() {
		//Clear Payment Timeout Handler
		if (paymentTimeoutHandler != null) {
			paymentTimeoutHandler.removeCallbacksAndMessages(null);
			paymentTimeoutHandler = null;
		}
		if (paymentTimeoutHandler != null) {
			paymentTimeoutHandler.removeCallbacksAndMessages(null);
			paymentTimeoutHandler = null;
		}
		//Clear PSA Timeout Handler
		if (psaTimeoutHandler != null) {
			psaTimeoutHandler.removeCallbacksAndMessages(null);
		}
		//Clear Error Timeout Handler
		if (errorTimeoutHandler != null) {
			errorTimeoutHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Fallback for wallet sales: if nothing cancels it within 90000 ms (90 s), the payment side is
	 * recorded as REDIRECT.
	 */
	private void setPaymentTimeout() {
		Logger.logDebug(TAG, "Setting Google Pay or Venmo timeout");
		paymentTimeoutHandler = new Handler();
		paymentTimeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				paymentCompleteHandler(PaymentStatusType.REDIRECT);
			}
		}, 90000);
	}

	/**
	 * Started on each checkout-service reply. After 10000 ms (10 s), onTimerFinish settles the
	 * payment unless a status path has cancelled the timer first.
	 */
	private void setPSATimeout() {
		Logger.logDebug(TAG, "Setting Mobile PSA Timeout");
		psaTimeoutHandler = new Handler();
		psaTimeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger.logDebug(TAG, "Mobile PSA Timed Out");
				onTimerFinish();
			}
		}, 10000);
	}

	/**
	 * The user dismissed the Google Pay sheet, so the activity ends with the cancelled result
	 * rather than a redirect.
	 */
	@Override
	public void onCancel(int requestCode) {
		Logger.logDebug(TAG, "onCancel, Google Pay Cancelled");
		sendBackCancelledIntent();
        Utility.tagEvent("mobile_payment", "payment_auth", "CANCEL");
	}

	/**
	 * Ends the activity with the GOOGLE_PAY_CANCELLED_IDENTIFIER result code and the default-pay
	 * flag, leaving the next step to the caller.
	 */
	private void sendBackCancelledIntent() {
		Intent intent = new Intent();
		intent.putExtra("GPAY_YES_TAPPED_AND_CANCELLED", defaultPayYesTapped);
		setResult(Constants.GOOGLE_PAY_CANCELLED_IDENTIFIER, intent);
		finish();
	}

	/**
	 * A Braintree error redirects immediately. statusUpdated is set afterwards so the gate does
	 * not show a second outcome screen later.
	 */
	@Override
	public void onError(Exception error) {
		Logger.logError(TAG, "Paydiant onError:: " + error.getMessage());
		Utility.tagEvent("mobile_payment", "payment_auth", "ERROR");
		callPaymentRedirectFragment();
		statusUpdated = true;
	}

	/**
	 * Receives the Google Pay nonce. A null nonce redirects. A Google Pay card nonce becomes the
	 * payment token and continues to device-data collection. Any other nonce type reports
	 * REDIRECT.
	 */
	@Override
	public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
		if (paymentMethodNonce.getNonce() == null) {
			callPaymentRedirectFragment();
		} else {
			// The type is recognised by testing the class name string, not by instanceof.
			if (paymentMethodNonce.getClass().toString().contains("GooglePaymentCardNonce")) {
				GooglePaymentCardNonce gPay = (GooglePaymentCardNonce) paymentMethodNonce;
				// The postal-code lookup is guarded so that a nonce without a billing address
				// still proceeds; googlePayPostalCode then keeps its earlier value.
				try {
					googlePayPostalCode = gPay.getBillingAddress().getPostalCode();
				} catch (Exception ex) {
					Logger.logDebug(TAG, "ERROR : " + ex);
				}
				googlePaymentMethodNonce = gPay.getNonce();
				selectedPaymentToken = googlePaymentMethodNonce;
				getBraintreeDeviceData(clientToken);
			} else {
				paymentCompleteHandler(PaymentStatusType.REDIRECT);
			}
		}
	}

	/**
	 * Single entry point for payment outcomes: it records the type, marks the payment side done
	 * and tries the gate. A later call overwrites paymentStatusType, which matters only while the
	 * beacon side is still pending.
	 */
	private void paymentCompleteHandler(PaymentStatusType statusType) {
		paymentStatusType = statusType;
		paymentCompleteStatus = true;
		checkPaymentBeaconStatus();
	}

	/**
	 * Reads the payment URI, network type and total from the launch intent. It flags a Google Pay
	 * or Venmo sale when the network type text contains those words.
	 */
	private void getIncomingData() {
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				selectedPaymentUri = extras.getString("KEY_PAYMENT_URI");
				selectedNetworkType = extras.getString("KEY_PAYMENT_NETWORK_TYPE");
				// totalAmount stays as the raw extra text and is later passed unchanged to the
				// Google Pay transaction.
				totalAmount = extras.getString("netTotalValue");
				if(selectedNetworkType.contains("GooglePay")){
					googlePaySale = true;
				}else if(selectedNetworkType.contains("Venmo")){
					venmoPaySale = true;
				}
			}
		}
	}

	/**
	 * Sets up the screen, reads the extras and builds the beacon observer before anything can
	 * report. Without a network connection, both sides are marked complete with REDIRECT, so the
	 * redirect screen appears at once. Otherwise the client-token request starts the payment
	 * chain.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customerReadyServiceFailed=false;
		setContentView(R.layout.activity_proximity_flow);
		setUpProximityActionBar();
		// Keeps the display on for the whole flow, while the user walks to checkout and waits for
		// beacons.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getIncomingData();
		initEstimote();

		txtNevermind = (TextView) findViewById(R.id.txt_nevermind);
		txtProceedCheckout = (TextView) findViewById(R.id.txt_proximity_proceed);
		txtNevermind.setOnClickListener(this);
		tripId = getIntent().getStringExtra("TRIP_ID");
		proximityProgressDialog = new ProgressDialog(this, R.style.progressDialogStyle);
		defaultPayYesTapped = getIntent().getExtras().getBoolean("DEFAULT_PAY_YES_TAPPED");
		if (!Utility.isInternetConnected(this)) {
			beaconCompleteStatus = true;
			paymentCompleteStatus = true;
			paymentStatusType = PaymentStatusType.REDIRECT;
			checkPaymentBeaconStatus();

		} else {
			// The client-token reply arrives in clientTokenHandler, which continues the payment
			// chain.
			getClientToken(clientTokenHandler);
			hideNeverMind();
			FontUtils.setBoldFont(txtProceedCheckout);
			FontUtils.setBoldFont(txtNevermind);
			AXAAnalytics.uploadScreenshot(this, "Mobile Payment Please Wait Screen");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the Estimote observer with app credentials; observation starts only when a zone
	 * scanner is started. An observer error stops everything and marks the beacon side complete,
	 * so the payment alone decides the outcome.
	 */
	private void initEstimote() {

		EstimoteCloudCredentials cloudCredentials =
				new EstimoteCloudCredentials(Constants.getEstimoteAppId(this),
						Constants.getEstimoteKey(this));

		this.proximityObserver = new ProximityObserverBuilder(getApplicationContext(), cloudCredentials)
					.withBalancedPowerMode()
					.withEstimoteSecureMonitoringDisabled()
					.onError(new Function1<Throwable, Unit>() {
						@Override
						public Unit invoke(Throwable throwable) {
							Logger.logError(TAG, "Beacon observer error : " + throwable.getMessage());

							clearTimers();
							closeAllHandlers();
							beaconCompleteStatus = true;
							// Clears statusUpdated so the gate can still fire for a payment result
							// that is already recorded or that arrives later.
							statusUpdated = false;
							checkPaymentBeaconStatus();
							return null;
						}
					})
					.build();

		// A zero from WalletSettings keeps the built-in range; any other value replaces it.
		if (WalletSettings.getInstance().getBeaconNear() != 0) {
			beaconNearRange = WalletSettings.getInstance().getBeaconNear();
		}

		if (WalletSettings.getInstance().getBeaconFar() != 0) {
			beaconFarRange = WalletSettings.getInstance().getBeaconFar();
		}
		Logger.logInfo(TAG, "Beacon Near Range - " + beaconNearRange);
		Logger.logInfo(TAG, "Beacon Far Range - " + beaconFarRange);
	}

	/**
	 * Restarted on every checkout-zone exit. After 10000 ms, if the customer is still outside and
	 * none of the checkout-left, payment-unavailable or default-payment screens has been reached,
	 * the lane is released and the checkout-left screen is shown. Re-entering the zone within
	 * those 10 s sets isInCheckoutZone, and the run then does nothing.
	 */
	private void startZoneExitTimer() {

		try {
			Logger.logInfo(TAG, "Close Zone Exit Timer");
			if (zoneExitHandler != null) {
				zoneExitHandler.removeCallbacksAndMessages(null);
			}

			zoneExitHandler = new Handler();
			zoneExitHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Logger.logInfo(TAG, "Zone Exit HAndler Callback checkoutZone :" + isInCheckoutZone);
					if (!isInCheckoutZone) {
						Logger.logInfo(TAG, "Zone Exit Conditions : " + getLane() + ","
								+ hasPaymentUnavailableCalled + "," + hasDefaultMethodCalled() );
						if (!hasCheckoutLeftCalled() && !hasPaymentUnavailableCalled() && !hasDefaultMethodCalled()) {
							Logger.logInfo(TAG, "Close Zone Exit Timer");
							if (callBackHandler != null) {
								callBackHandler.removeCallbacksAndMessages(null);
							}
							stopCheckoutTimer();
							stopLaneTimer();
							isLaneAssigned = false;
							// callCheckoutLeftFragment runs before setLane(-1) because
							// callFreeLaneService reads the lane. With lane 1 or 2 it frees that
							// lane; with -1 it would send a queue clear instead.
							callCheckoutLeftFragment();
							setLane(-1);
							Logger.logInfo(TAG, "getLane()!=-1 - Exit Action -  Check out zone!!!");
						}
					}
				}
			}, 10000);
		} catch (Exception ex) {
			Logger.logDebug(TAG, "ERROR : " + ex);
		}
	}

	/**
	 * The checkout zone uses the far range. Entry advances the state only from STATE_INIT, so
	 * repeated entries do not reopen the arrived screen. Exit starts the 10 s exit timer instead
	 * of acting at once, so a brief loss of the signal followed by re-entry has no effect.
	 */
	private void defineCheckoutZone() {
		Logger.logInfo(TAG, "Starting Checkout Zone.....RangeBuilder ");
		checkoutZone = new ProximityZoneBuilder.RangeBuilder("checkout")
				.inCustomRange(beaconFarRange)
				.onEnter(new Function1<ProximityZoneContext, Unit>() {
					@Override
					public Unit invoke(ProximityZoneContext zoneContext) {
						isInCheckoutZone = true;
						if (getZoneState() == STATE_INIT) {
							setZoneState(STATE_ZONE_CHECKOUT);
							callCheckoutArrivedFragment();
						}
						return null;
					}
				})
				.onExit(new Function1<ProximityZoneContext, Unit>() {
					@Override
					public Unit invoke(ProximityZoneContext zoneContext) {
						isInCheckoutZone = false;
						startZoneExitTimer();
						return null;
					}
				})
				.build();
	}

	/**
	 * Lane A's zone uses the near range. Any lane-A sighting marks the lane scanner active and
	 * closes the frozen-lane alert. Only a customer assigned lane A stops the lane timer and
	 * completes the beacon side.
	 */
	private void defineLaneAzone() {
		Logger.logInfo(TAG, "Starting Lane A Zone.....RangeBuilder ");
		laneAzone = new ProximityZoneBuilder.RangeBuilder("laneA")
				.inCustomRange(beaconNearRange)
				.onEnter(new Function1<ProximityZoneContext, Unit>() {
					@Override
					public Unit invoke(ProximityZoneContext zoneContext) {
						Logger.logInfo(TAG, "(getZoneState() == " + getZoneState() + " && getLane() == " + getLane() + ") - Enter Action - Lane A !!!");
						Utility.tagEvent("proximity_checkout_zone", "laneA_detected", "LR_SUCCESS");
						currentLaneStatus = BeaconScannerStatus.ACTIVE;
						if (laneFrozenDialog != null) {
							laneFrozenDialog.dismiss();
						}
						if (getLane() == LANE_A) {
							setZoneState(STATE_ZONE_A);
							isZoneA = true;
							stopLaneTimer();
							beaconCompleteStatus = true;
							checkPaymentBeaconStatus();
						}
						return null;
					}
				})
				.build();
	}

	/**
	 * The meeting point of the payment and beacon sides. For example, if payment reports SUCCESS
	 * while the lane timer is still running, nothing happens yet. When the customer then enters
	 * the lane zone, beaconCompleteStatus becomes true, this call stops scanners and timers and
	 * shows the success screen, and statusUpdated blocks any repeat.
	 */
	private void checkPaymentBeaconStatus() {
		if (paymentCompleteStatus && beaconCompleteStatus && !statusUpdated) {
			closeAllHandlers();
			// paymentStatusType is always set whenever paymentCompleteStatus is true, because both
			// are assigned together in paymentCompleteHandler and in onCreate, so this switch
			// never sees null.
			switch (paymentStatusType) {
				case FAIL:
					callPaymentFailed(statusCode);
					statusUpdated = true;
					break;
				case REDIRECT:
					callPaymentRedirectFragment();
					statusUpdated = true;
					break;
				case SUCCESS:
					clearTimers();
					callPaymentSuccessfulFragment();
					statusUpdated = true;
					break;
			}
		}
	}

	/**
	 * Same as lane A, for a customer assigned lane B.
	 */
	private void defineLaneBzone() {
		Logger.logInfo(TAG, "Starting Lane B Zone..... RangeBuilder");
		laneBzone = new ProximityZoneBuilder.RangeBuilder("laneB")
				.inCustomRange(beaconNearRange)
				.onEnter(new Function1<ProximityZoneContext, Unit>() {
					@Override
					public Unit invoke(ProximityZoneContext zoneContext) {
						Logger.logInfo(TAG, "(getZoneState() == " + getZoneState() + " && getLane() == " + getLane() + ") - Enter Action - Lane B !!!");
						Utility.tagEvent("proximity_checkout_zone", "laneB_detected", "LR_SUCCESS");
						currentLaneStatus = BeaconScannerStatus.ACTIVE;
						if (laneFrozenDialog != null) {
							laneFrozenDialog.dismiss();
						}
						if (getLane() == LANE_B) {
							setZoneState(STATE_ZONE_B);
							isZoneB = true;
							stopLaneTimer();
							beaconCompleteStatus = true;
							checkPaymentBeaconStatus();
						}
						return null;
					}
				})
				.build();
	}

	/**
	 * Proximity region scanners
	 */
	private void startCheckoutZoneScanner() {
		// Without fine location permission, the scanner is not started and the beacon side is
		// marked complete, leaving the payment to decide. The gate is not tried here, so the
		// outcome waits for the next payment report.
		Logger.logDebug(TAG, "Starting Checkout Zone Scanner");

		if(!isLocationPermissionGranted()){
			beaconCompleteStatus = true;
			statusUpdated = false;
			return;
		}

		if (proximityObserver != null) {
			currentCheckoutStatus = BeaconScannerStatus.ACTIVE;
			checkoutZoneProximityHandler = proximityObserver.startObserving(checkoutZone);
		}
	}

	private void startLaneAzoneScanner() {
		Logger.logDebug(TAG, "Starting Lane A Zone Scanner");

		// Same permission fallback as the checkout scanner; lane A and lane B share one handle
		// field.
		if(!isLocationPermissionGranted()){
			beaconCompleteStatus = true;
			statusUpdated = false;
			return;
		}
		if (proximityObserver != null) {
			currentLaneStatus = BeaconScannerStatus.ACTIVE;
			laneZoneProximityHandler = proximityObserver.startObserving(laneAzone);
		}
	}

	private void startLaneBzoneScanner() {

		if(!isLocationPermissionGranted()){
			beaconCompleteStatus = true;
			statusUpdated = false;
			return;
		}

		Logger.logDebug(TAG, "Starting Lane B Zone Scanner");
		if (proximityObserver != null) {
			currentLaneStatus = BeaconScannerStatus.ACTIVE;
			laneZoneProximityHandler = proximityObserver.startObserving(laneBzone);
		}
	}

	/**
	 * Requires API level 23 (M) or later. On earlier versions this returns false, so every scanner
	 * start and every lane screen takes the no-permission path.
	 */
	private boolean isLocationPermissionGranted() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Besides stopping observation, it cancels the zone-exit timer and the checkout timer with its
	 * dialogs. A stopped scanner therefore cannot later trigger the checkout-left or timeout
	 * paths.
	 */
	private void stopCheckoutZoneScanner() {
		if (checkoutZoneProximityHandler != null) {
			Logger.logDebug(TAG, "Stopping Checkout Zone Scanner");
			checkoutZoneProximityHandler.stop();
			checkoutZoneProximityHandler = null;
		}
		Logger.logInfo(TAG, "Stop Zone Exit Timer");
		if (zoneExitHandler != null) {
			zoneExitHandler.removeCallbacksAndMessages(null);
		}
		stopCheckoutTimer();
	}

	/**
	 * Also stops the lane timer and closes the frozen-lane dialog.
	 */
	private void stopLaneScanner() {
		if (laneZoneProximityHandler != null) {
			Logger.logDebug(TAG, "Stopping Lane Scanner");
			laneZoneProximityHandler.stop();
			laneZoneProximityHandler = null;
		}
		stopLaneTimer();
	}

	/**
	 * Receives CustomerReady and CustomerClose replies and the checkout-service reply. A null
	 * message or a null payload is treated as a PSA failure. It returns true only for the two
	 * customer reply types.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg != null && msg.obj != null) {
			if (msg.obj instanceof CustomerReady) {
				CustomerReady customerReady = (CustomerReady) msg.obj;
				lane = customerReady.getLane();
				Logger.logInfo(TAG, "Customer Ready : getLane: " + lane);

				String position = customerReady.getPosition();

				handleCustomerReady(lane, position);
				AXAAnalytics.logEvent("mobile_payment",
						"customer_ready_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(customerReady)));
				return true;
			} else if (msg.obj instanceof CustomerClose) {
				CustomerClose customerClose = (CustomerClose) msg.obj;
				String customerCloseResponse = customerClose.getResponse();
				Logger.logInfo(TAG, "Customer Close response :" + customerCloseResponse);
				handleCustomerClose(customerCloseResponse);
				return true;
			} else if (msg.obj instanceof InternalBaseResponse) {
				// The checkout-service reply starts the 10 s PSA timer before the status is
				// checked, so a status that handleCheckoutStatus leaves undecided ends in
				// onTimerFinish.
				setPSATimeout();
				InternalBaseResponse baseResponse = (InternalBaseResponse) msg.obj;
				if (baseResponse.getResponse() instanceof ScanITCheckoutToken) {
					ScanITCheckoutToken checkoutToken = (ScanITCheckoutToken) baseResponse.getResponse();
					Logger.logInfo(TAG, "Payment processing - scanITCheckoutToken -  getStatusCode " + checkoutToken.getStatusCode());

					String status = checkoutToken.getStatusCode();
					// The survey PIN is stored only when it is present and valid.
					String surveyLinkPin = checkoutToken.getSurveyLinkPin();
					// For example, "  " trims to empty and is rejected without calling
					// isValidSurveyPin; a non-blank pin still has to pass that check.
					boolean isPinAvailable = !(surveyLinkPin == null || surveyLinkPin.trim().isEmpty())
							&& Utility.isValidSurveyPin(surveyLinkPin);
					Preferences.setPinAvailable(isPinAvailable);
					Logger.logInfo(TAG, "PIN Available: "+isPinAvailable);
					if (isPinAvailable) {
					    Preferences.setSurveyLinkPin(this, checkoutToken.getSurveyLinkPin());
						Preferences.setLastSurveyStartTimeStamp(this, System.currentTimeMillis());
					}

					Logger.logInfo(TAG," Survey Pin : "+ Preferences.getSurveyLinkPin(this));
					Logger.logInfo(TAG," Survey Pin Start Date : "+ Preferences.getLastSurveyStartTimeStamp(this));


					handleCheckoutStatus(status, checkoutToken);
					AXAAnalytics.logEvent("mobile_payment", "pass_payment_details_success", null);
				}
			}
			return false;
		} else {
			Utility.tagEvent("mobile_payment", "payment_psa", "ERROR");
			checkPaydiantStatus();
			Logger.logDebug(TAG, "PSA Message Null");
			AXAAnalytics.logEvent("mobile_payment",
					"pass_payment_details_fail", null);
		}
		return false;
	}


	/**
	 * Handles a customer-ready reply. A "Queue" position, before the customer has left, schedules
	 * another request 5 s later; on the 24th queued reply, polling stops and the beacon side
	 * completes. Otherwise the lane is stored and one of three things happens. The matching lane
	 * screen starts, or the lane is released if the customer has already left. A lane of -1
	 * instead marks the service as failed.
	 */
	private void handleCustomerReady(int lane, String position) {
		AXAAnalytics.logEvent("mobile_payment",
				"customer_ready_response", null);

		if ("Queue".equalsIgnoreCase(position) && !hasCheckoutLeftCalled) {
			customerReadyQueueCount++;
			// 120 / 5 = 24. The test uses ==, so it fires exactly when the 24th queued reply is
			// counted.
			if (customerReadyQueueCount == (int) (CUSTOMER_IN_QUEUE_WAIT_TIME / CUSTOMER_QUEUE_CALL_DELAY)) {
				Logger.logError(TAG, "Customer ready timed out, Customer is still in Queue, Aborting customer ready call and proceed to payment OK or Error");
				customerReadyCheckHandler.removeCallbacksAndMessages(null);
				beaconCompleteStatus = true;
				checkPaymentBeaconStatus();
			} else {
				Utility.tagEvent("mobile_payment", "customer_ready", "QUEUE");
				final String deviceToken = Utility.getDeviceUniqueID(ProximityFlow.this);
				// Without a device id no further poll is scheduled, and the flow waits on its
				// timers.
				if (deviceToken != null) {
					if (customerReadyCheckHandler == null) {
						customerReadyCheckHandler = new Handler();
					} else {
						customerReadyCheckHandler.removeCallbacksAndMessages(null);
					}
					customerReadyCheckHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// A release sent in the meantime cancels this poll when it fires.
							if (!hasFreeLaneCalled) {
								Logger.logInfo(TAG, "Calling Customer Ready : " + deviceToken);
								Utility.tagEvent("mobile_payment", "customer_ready", "START");
								customerReadyService = new CustomerReadyService(ProximityFlow.this, callBackHandler);
								customerReadyService.setParams(deviceToken);
								customerReadyService.execute();
							}
						}
					}, CUSTOMER_QUEUE_CALL_DELAY * 1000);
				}
			}
		} else {
			Logger.logInfo(TAG, "Customer Ready Got Lane " + lane);
			setLane(lane);
			if (lane == LANE_A && !hasCheckoutLeftCalled()) {
				AXAAnalytics.logEvent("mobile_payment",
						"customer_ready_got_lane_a", null);
				Utility.tagEvent("mobile_payment", "customer_ready", "LANE_A");
				callLaneAfragment();
			} else if (lane == LANE_B && !hasCheckoutLeftCalled()) {
				Utility.tagEvent("mobile_payment", "customer_ready", "LANE_B");
				AXAAnalytics.logEvent("mobile_payment",
						"customer_ready_got_lane_b", null);
				callLaneBfragment();
			} else if (hasCheckoutLeftCalled) {
				callFreeLaneService();
			} else if (-1 == lane) {
				beaconCompleteStatus = true;
				customerReadyServiceFailed = true;
				checkPaymentBeaconStatus();
				AXAAnalytics.logEvent("mobile_payment",
						"customer_ready_failed", null);
			}
		}
	}

	/**
	 * Only a "beginning payment" reply, in any letter case, starts default-payment selection, and
	 * only if the payment-unavailable screen has not been reached; every other reply redirects.
	 * The beacon side is marked complete, but the gate is not tried here.
	 */
	private void handleCustomerClose(String response) {
		if (response.equalsIgnoreCase("beginning payment") || response.equals("beginning payment")) {
			if (!hasPaymentUnavailableCalled()) {
				Utility.tagEvent("mobile_payment", "customer_ready", "LR_SUCCESS");
				// Skips the fragment work once the activity is finishing, which also leaves
				// beaconCompleteStatus unchanged.
				if (!isFinishing()) {
					callDefaultPaymentMethodFragment();
					beaconCompleteStatus = true;
				}
			} else {
				callPaymentRedirectFragment();
			}
		} else {
			callPaymentRedirectFragment();
		}
	}

	/**
	 * Reached on the first checkout-zone entry: it requests a lane and stops the checkout timer
	 * and its alerts, since the zone has been found.
	 */
	void callCheckoutArrivedFragment() {
		this.callLaneService();
		stopCheckoutTimer();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		CheckoutArrviedFragment arrviFragment = new CheckoutArrviedFragment();
		transaction.replace(R.id.rl_proximity_container, arrviFragment);
		transaction.addToBackStack(null);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Releases the lane or the queue place before showing the left screen, so callers must still
	 * hold the lane value when they call it.
	 */
	void callCheckoutLeftFragment() {

		callFreeLaneService();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		CheckoutLeftFragment checkoutLeftFragment = new CheckoutLeftFragment();
		transaction.replace(R.id.rl_proximity_container, checkoutLeftFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Marks a lane as assigned. Unless the exit dialog is open, it defines lane A's zone, starts
	 * the 120 s lane timer and starts scanning, or asks for Bluetooth first.
	 */
	void callLaneAfragment() {
		isLaneAssigned = true;
		if (!isExitDialogVisible) {
			defineLaneAzone();
			laneTimerAction = TimerAction.START;
			startLaneTimer();
			requirementCheckandStartBeacon(ProximityType.LANEA);
			Logger.logInfo(TAG, "Starting laneZoneProximityHandler on calling Lane A Fragment.........................");
		}

		// Without location permission the lane screen is not shown. The beacon side is completed
		// and the gate is tried at once, so the payment alone decides.
		if(!isLocationPermissionGranted()){
			beaconCompleteStatus = true;
			statusUpdated = false;
			checkPaymentBeaconStatus();
			return;
		}

		if (!isFinishing()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			ProceedLaneAFragment proceedLaneAFragment = new ProceedLaneAFragment();
			transaction.replace(R.id.rl_proximity_container, proceedLaneAFragment);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Same as callLaneAfragment, for lane B.
	 */
	void callLaneBfragment() {
		isLaneAssigned = true;
		if (!isExitDialogVisible) {
			defineLaneBzone();
			laneTimerAction = TimerAction.START;
			startLaneTimer();
			requirementCheckandStartBeacon(ProximityType.LANEB);
			Logger.logInfo(TAG, "Starting laneZoneProximityHandler on calling Lane B Fragment.........................");
		}
		if(!isLocationPermissionGranted()){
			beaconCompleteStatus = true;
			statusUpdated = false;
			checkPaymentBeaconStatus();
			return;
		}

		if (!isFinishing()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.rl_proximity_container, new ProceedLaneBFragment());
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
	}

	public boolean hasDefaultMethodCalled() {
		return isDefaultPaymentCalled;
	}

	/**
	 * Moves to payment selection. It hides "never mind" and stops both scanners and their timers.
	 * It also sets isDefaultPaymentCalled, which the zone-exit timer checks, so leaving the area
	 * no longer releases the lane.
	 */
	void callDefaultPaymentMethodFragment() {

		txtNevermind.setVisibility(View.GONE);
		stopCheckoutZoneScanner();
		stopLaneScanner();
		isDefaultPaymentCalled = true;
		// With a default wallet method, the registered fragment updates itself. Otherwise the card
		// picker opens, and its result comes back in onActivityResult with request code 10.
		if (AppSettings.getInstance().getWalletDefaultAvailable()) {
			if (updatfrag != null) {
				updatfrag.updateUi();
			}
		} else {
			showTenderSelection();
		}
	}

	/**
	 * Starts a lane request and allows queue polling again. Without a device id, or when beacon
	 * mode is unavailable, the beacon side completes immediately so the payment alone decides.
	 */
	private void callLaneService() {
		final String deviceToken = Utility.getDeviceUniqueID(this);
		hasFreeLaneCalled = false;
		Utility.tagEvent("mobile_payment", "customer_ready", "START");
		if (!deviceToken.equalsIgnoreCase("") && WalletSettings.getInstance().isBeaconModeAvailable()) {
			customerReadyService = new CustomerReadyService(this, callBackHandler);
			Logger.logInfo(TAG, "Calling Customer Ready : " + deviceToken);
			customerReadyService.setParams(deviceToken);
			customerReadyService.execute();
		} else {
            beaconCompleteStatus = true;
            checkPaymentBeaconStatus();
		}
	}

	/**
	 * Releases the customer's server-side lane or queue entry. With lane 1 or 2 it frees that
	 * lane; otherwise it clears the queue entry by device id, and an empty device id sends
	 * nothing. hasFreeLaneCalled is set first so that pending queue polls stop.
	 */
	public void callFreeLaneService() {
		hasFreeLaneCalled = true;
		if ((getLane() == LANE_A) || (getLane() == LANE_B)) {
			Logger.logInfo(TAG, "Free lane service called - getLane() is " + getLane());
			Utility.tagEvent("mobile_payment", "free_lane", "START");
			CheckoutCompleteService checkoutCompleteService = new CheckoutCompleteService(this, freeLaneHandler);
			// The second parameter text is passed to the service unchanged.
			checkoutCompleteService.setParams(getLane(), ",freeLane");
			checkoutCompleteService.execute();
		} else {
			Logger.logInfo(TAG, "Customer Clear lane service called - getLane() is " + getLane());
			final String deviceToken = Utility.getDeviceUniqueID(this);
			if (!deviceToken.equalsIgnoreCase("")) {
				customerClearService = new CustomerClearService(this, freeLaneHandler);
				Logger.logInfo(TAG, "Calling Customer Clear : " + deviceToken);
				customerClearService.setParams(deviceToken);
				customerClearService.execute();
				Utility.tagEvent("mobile_payment", "free_queue", "START");
			}
		}
	}

	/**
	 * Overload that shows the checkout-failed fragment. Unlike callPaymentFailed(String), it
	 * leaves the "never mind" text and the PSA timer as they are.
	 */
	void callPaymentFailed() {
		closeAllHandlers();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		MobileCheckoutFailedFragment mobileCheckoutFailedFragment = new MobileCheckoutFailedFragment();
		transaction.replace(R.id.rl_proximity_container, mobileCheckoutFailedFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Any exception from the view is logged and not passed on.
	 */
	public void hideNeverMind() {
		try {
			if (!isFinishing()) {
				if (txtNevermind != null) {
					txtNevermind.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			Logger.logDebug(TAG, "ERROR : " + ex);
		}
	}

	/**
	 * The "never mind" tap pauses both scanners and their timers, starts the 30 s auto-close timer
	 * and shows the exit dialog.
	 */
	@Override
	public void onClick(View v) {
		if (v == txtNevermind) {
			stopCheckoutZoneScanner();
			stopLaneScanner();
			exitDialogTimeout();
			exitDialog();
		}
	}

	public int getLane() {
		return lane;
	}

	private void setLane(int lane) {
		this.lane = lane;
	}

	public int getZoneState() {
		return zoneState;
	}

	// Driving Zone State Machine
	public void setZoneState(int status) {
		zoneState = status;
	}

	/**
	 * Sets zoneState to the given value and releases the lane. If the customer is still in the
	 * checkout zone, the pending exit timer is cancelled, and for STATE_INIT the arrived flow runs
	 * again. Otherwise the checkout timer restarts from START and the proceed screen is shown.
	 */
	public void restartCheckoutZone(int status) {
		Logger.logInfo(TAG, "getZoneState() == " + status + " -  Restart - Check out zone " + isInCheckoutZone + " !!!");
		zoneState = status;
		// The release happens before the zone check, so the lane is freed even when the customer
		// is back in the zone.
		callFreeLaneService();
		if (isInCheckoutZone) {
			if (zoneExitHandler != null) {
				zoneExitHandler.removeCallbacksAndMessages(null);
			}

			if (getZoneState() == STATE_INIT) {
				setZoneState(STATE_ZONE_CHECKOUT);
				callCheckoutArrivedFragment();
			}
		} else {
            checkoutTimerAction = TimerAction.START;
            startCheckoutZoneTimer();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.rl_proximity_container, new CheckoutProceedFragment());
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Releases the lane or queue place, then ends the activity with RESULT_CANCELED.
	 */
	public void closeProximity() {
		callFreeLaneService();
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		finish();
	}

	public void showTenderSelection() {
        Utility.tagEvent("mobile_payment", "default_pay", "NO");
		Intent i = new Intent(this, WalletCheckoutCardsActivity.class);
		// Request code 10 is matched in onActivityResult.
		this.startActivityForResult(i, 10);
	}

	/**
	 * Result from the card picker. OK stores the chosen card number and type for wallet checkout,
	 * and CANCELED leaves the proximity flow. Other result codes do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				String card = data.getStringExtra("selectedCardNumber");
				String name = data.getStringExtra("cardType");
				AppSettings.getInstance().setWalletCheckoutValues(card, name);
			}
			if (resultCode == RESULT_CANCELED) {
				closeProximity();
			}
		}
	}

	public String getTripId() {
		return tripId;
	}

	/**
	 * Replaces the action bar with a custom layout that fills the whole bar; returns null when
	 * there is no action bar.
	 */
	public View setUpProximityActionBar() {

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			actionBar.setDisplayShowTitleEnabled(false);

			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.actionbar_proximity, null);
			actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

			//to get rid of the insets in the actionbar
			((Toolbar) v.getParent()).setContentInsetsAbsolute(0, 0);

			return v;
		} else {
			return null;
		}
	}

	/**
	 * Shows the pay-at-register choice, and both buttons cancel the 30 s auto-close. Pay at
	 * register closes the flow. Continue restarts only the scanners that match the screen reached:
	 * the checkout zone if neither the arrived nor the left screen was reached, and lane A or lane
	 * B if its screen was reached.
	 */
	private void exitDialog() {
		try{
			isExitDialogVisible = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			exitAlertBuilder = builder.create();
			exitAlertBuilder.setMessage(getResources().getString(R.string.wallet_alert_pay_at_register,getString(R.string.scanit_express)));
			exitAlertBuilder.setCancelable(false);
			exitAlertBuilder.setButton(AlertDialog.BUTTON_POSITIVE,
					getResources().getString(R.string.dialog_wifi_connection_error_positive),
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isExitDialogVisible = false;
							if (exitDialogTimeoutHandler != null) {
								exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
							}
                            Utility.tagEvent("mobile_payment", "pay_at_register", "BUTTON_TAP");
							closeProximity();
						}
					});
			exitAlertBuilder.setButton(AlertDialog.BUTTON_NEGATIVE,
					getResources().getString(R.string.dialog_wifi_connection_error_negative),
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isExitDialogVisible = false;
							if (exitDialogTimeoutHandler != null) {
								exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
							}
							Logger.logInfo(TAG, "Starting checkoutZoneProximityHandler called onClick of Continue button in Exit dialog..........................");

							// Restarts the checkout timer from START, so its full alert sequence
							// runs again from the beginning.
							if (!hasCheckoutArrviedCalled() && !hasCheckoutLeftCalled()) {
								checkoutTimerAction = TimerAction.START;
								startCheckoutZoneTimer();
								defineCheckoutZone();
								requirementCheckandStartBeacon(ProximityType.CHECKOUTZONE);
							}
							if (hasLaneAScreenCalled()) {
								defineLaneAzone();
								laneTimerAction = TimerAction.START;
								startLaneTimer();
								requirementCheckandStartBeacon(ProximityType.LANEA);
							}
							if (hasLaneBScreenCalled()) {
								defineLaneBzone();
								laneTimerAction = TimerAction.START;
								startLaneTimer();
								requirementCheckandStartBeacon(ProximityType.LANEB);
							}
							Logger.logInfo(TAG, "Starting laneZoneProximityHandler called onClick of Continue button in Exit dialog................................");
						}

					});

			exitAlertBuilder.show();
		}catch (Exception ex){
			Logger.logDebug(TAG, "ERROR : " + ex);
		}
	}

	public boolean hasCheckoutArrviedCalled() {
		return hasCheckoutArrviedCalled;
	}

	public void setCheckoutArrviedCalled(boolean hasCheckoutArrviedCalled) {
		this.hasCheckoutArrviedCalled = hasCheckoutArrviedCalled;
	}

	public boolean hasCheckoutLeftCalled() {
		return hasCheckoutLeftCalled;
	}

	public void setCheckoutLeftCalled(boolean hasCheckoutLeftCalled) {
		this.hasCheckoutLeftCalled = hasCheckoutLeftCalled;
	}

	public boolean hasPaymentUnavailableCalled() {
		return hasPaymentUnavailableCalled;
	}

	public void setPaymentUnavailableCalled(boolean hasPaymentUnavailableCalled) {
		this.hasPaymentUnavailableCalled = hasPaymentUnavailableCalled;
	}

	public boolean hasLaneAScreenCalled() {
		return hasLaneAScreenCalled;
	}

	public void setLaneAscreenCalled(boolean hasLaneAScreenCalled) {
		this.hasLaneAScreenCalled = hasLaneAScreenCalled;
	}

	public boolean hasLaneBScreenCalled() {
		return hasLaneBScreenCalled;
	}

	public void setLaneBscreenCalled(boolean hasLaneBScreenCalled) {
		this.hasLaneBScreenCalled = hasLaneBScreenCalled;
	}

	public interface TenderScreenCalled {
		void updateUi();
	}

	public void updateApi(TenderScreenCalled tenderScreenCalled) {
		this.updatfrag = tenderScreenCalled;
	}

	/**
	 * After 30000 ms (30 s) without a choice, the exit dialog is replaced by a timeout alert whose
	 * OK button closes the flow.
	 */
	private void exitDialogTimeout() {
		try {
			exitDialogTimeoutHandler = new Handler();
			exitDialogTimeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(ProximityFlow.this);
					builder.setMessage(getString(R.string.wallet_alert_default_timeout_second));
					builder.setCancelable(false);
					// onClick calls exitDialog right after this method, and exitDialog sets
					// exitAlertBuilder long before the 30 s delay ends.
					exitAlertBuilder.dismiss();
					builder.setNeutralButton(getString(R.string.wallet_alert_button_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
                            Utility.tagEvent("mobile_payment", "pay_at_register", "BUTTON_TAP");
							closeProximity();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}, 30000);
		} catch (Exception ex) {
			Logger.logDebug(TAG, "ERROR : " + ex);
		}

	}

	/**
	 * Stops both scanners with their timers and dialogs, the Bluetooth prompt, pending
	 * customer-ready replies and polls, and the exit auto-close. The payment timers are left to
	 * clearTimers.
	 */
	private void closeAllHandlers() {
		closeEstimoteHandlers();

		if(bluetoothDialog!=null){
			bluetoothDialog.dismiss();
		}

		if (callBackHandler != null) {
			callBackHandler.removeCallbacksAndMessages(null);
		}
		Logger.logInfo(TAG, "removing pending messages and callbacks");
		if (exitDialogTimeoutHandler != null) {
			exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
		}
		if (customerReadyCheckHandler != null) {
			customerReadyCheckHandler.removeCallbacksAndMessages(null);
		}
	}

	private void closeEstimoteHandlers() {
		stopCheckoutZoneScanner();
		stopLaneScanner();
	}

	/**
	 * Single route for starting a scanner, used both directly and after Bluetooth is enabled.
	 */
	private void startScanner(ProximityType type) {
		executeZoneAction(type);
	}

	private void executeZoneAction(ProximityType type) {
		switch (type) {
			case CHECKOUTZONE:
				startCheckoutZoneScanner();
				break;
			case LANEA:
				startLaneAzoneScanner();
				break;
			case LANEB:
				startLaneBzoneScanner();
				break;
			default:
				Logger.logDebug(TAG, "Unknown Proximity Type : " + type);
				break;
		}
	}

	/**
	 * If Bluetooth is off, the enable prompt is shown; the scanner then starts 4 s after the user
	 * taps enable.
	 */
	private void requirementCheckandStartBeacon(ProximityType type) {
		if (!Utility.bluetoothIsEnabled()) {
			showAlertEnableBluetooth(type);
		} else {
			startScanner(type);
		}
	}

	/**
	 * Checkout zone switch cases
	 */

	private void startCheckoutZoneTimer() {
		// Each start stops the previous run and its dialogs first. The runnable fires after 100 ms
		// and acts on whatever checkoutTimerAction was set just before the call. Every step except
		// REDIRECT and END posts itself again.
		Logger.logDebug(TAG, "Starting Checkout Zone Timer");
		stopCheckoutTimer();
		checkoutTimeoutHandler = new Handler();
		checkoutTimeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, tapping No on an alert sets CHECK_BEACON_2. 100 ms later the
				// dialogs close, and ALERT_BEACON_2 waits 90 s before the close alert.
				switch (checkoutTimerAction) {
					case START:
						Logger.logDebug(TAG, "Checkout Timer Action START");
						checkoutTimerAction = TimerAction.CHECK_FROZEN;
						checkoutTimeoutHandler.postDelayed(this, FROZEN_CHECK_TIMEOUT * 1000);
						break;
					case CHECK_FROZEN:
						Logger.logDebug(TAG, "Checkout Timer Action CHECK_FROZEN");
						// A frozen scanner shows the frozen alert at 45 s instead of going on to
						// the second 45 s wait. If the alert is left unanswered, CHECK_BEACON_2
						// dismisses it 10 s later.
						if (currentCheckoutStatus == BeaconScannerStatus.FROZEN) {
							showFrozenCheckoutAlert();
							checkoutTimerAction = TimerAction.CHECK_BEACON_2;
							checkoutTimeoutHandler.postDelayed(this, CHECKOUTZONE_ALERT_TIMEOUT * 1000);
						} else {
							checkoutTimerAction = TimerAction.ALERT_BEACON_1;
							checkoutTimeoutHandler.postDelayed(this, FROZEN_CHECK_TIMEOUT * 1000);
						}
						break;
					case ALERT_BEACON_1:
						Logger.logDebug(TAG, "Checkout Timer Action ALERT_BEACON_1");
						showCheckoutNoBeaconAlert();
						checkoutTimerAction = TimerAction.CHECK_BEACON_2;
						checkoutTimeoutHandler.postDelayed(this, CHECKOUTZONE_ALERT_TIMEOUT * 1000);
						break;
					case CHECK_BEACON_2:
						Logger.logDebug(TAG, "Checkout Timer Action CHECK_BEACON_2");
						if (checkoutNoBeaconDialog != null) {
							checkoutNoBeaconDialog.dismiss();
						}
						if (checkoutFrozenDialog != null) {
							checkoutFrozenDialog.dismiss();
						}
						checkoutTimerAction = TimerAction.ALERT_BEACON_2;
						checkoutTimeoutHandler.postDelayed(this, CHECK_BEACON_TIMEOUT * 1000);
						break;
					case ALERT_BEACON_2:
						Logger.logDebug(TAG, "Checkout Timer Action ALERT_BEACON_2");
						showScannerCloseAlert();
						checkoutTimerAction = TimerAction.REDIRECT;
						checkoutTimeoutHandler.postDelayed(this, CHECKOUTZONE_ALERT_TIMEOUT * 1000);
						break;
					// OOPS follows a scanner restart from a dialog's Yes button; 10 s later END
					// completes the beacon side.
					case OOPS:
						Logger.logDebug(TAG, "Checkout Timer Action OOPS");
						checkoutTimerAction = TimerAction.END;
						checkoutTimeoutHandler.postDelayed(this, CHECKOUTZONE_ALERT_TIMEOUT * 1000);
						break;
					// REDIRECT and END both hand control to the gate. If the payment has not
					// reported yet, nothing is shown until it does.
					case REDIRECT:
						Logger.logDebug(TAG, "Checkout Timer Action REDIRECT");
						beaconCompleteStatus = true;
						checkPaymentBeaconStatus();
						break;
					case END:
						Logger.logDebug(TAG, "Checkout Timer Action END");
						beaconCompleteStatus = true;
						checkPaymentBeaconStatus();
						break;
					default:
						Logger.logDebug(TAG, "Unknown Checkout Timer Action");
						break;
				}
			}
		}, 100);
	}

	/**
	 * Yes restarts the checkout scanner, and the beacon wait then finishes 10 s later; No skips
	 * ahead to the 90 s final check.
	 */
	private void showFrozenCheckoutAlert() {
		try {
			Logger.logDebug(TAG, "Showing Frozen Lane Alert");
			checkoutFrozenDialog = new Dialog(this);
			checkoutFrozenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			checkoutFrozenDialog.setContentView(R.layout.proximity_timeout_alert_one);
			checkoutFrozenDialog.setCancelable(false);
			TextView txtNo = (TextView) checkoutFrozenDialog.findViewById(R.id.txt_proximity_alert_one_no);
			TextView txtYes = (TextView) checkoutFrozenDialog.findViewById(R.id.txt_proximity_alert_one_yes);
			txtNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.logDebug(TAG, "Frozen Lane Alert NO");
					checkoutFrozenDialog.dismiss();
					checkoutTimerAction = TimerAction.CHECK_BEACON_2;
					startCheckoutZoneTimer();
				}
			});
			txtYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.logDebug(TAG, "Frozen Lane Alert YES");
					restartCheckoutBeaconScanner();
					checkoutFrozenDialog.dismiss();
					checkoutTimerAction = TimerAction.OOPS;
					startCheckoutZoneTimer();
				}
			});
			checkoutFrozenDialog.show();
		} catch (Exception ex) {
			Logger.logDebug(TAG, "ERROR : " + ex);
		}

	}

	/**
	 * Offers the same choices as the frozen alert, shown after the second 45 s wait without a
	 * checkout sighting. No also stops the running timer before starting it again.
	 */
	private void showCheckoutNoBeaconAlert() {
		try {
			Logger.logDebug(TAG, "Showing Checkout No Beacon Alert");
			checkoutNoBeaconDialog = new Dialog(this);
			checkoutNoBeaconDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			checkoutNoBeaconDialog.setContentView(R.layout.proximity_timeout_alert_one);
			checkoutNoBeaconDialog.setCancelable(false);
			TextView txtNo = (TextView) checkoutNoBeaconDialog.findViewById(R.id.txt_proximity_alert_one_no);
			TextView txtYes = (TextView) checkoutNoBeaconDialog.findViewById(R.id.txt_proximity_alert_one_yes);
			txtNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.logDebug(TAG, "Checkout No Beacon NO");
					checkoutNoBeaconDialog.dismiss();
					stopCheckoutTimer();
					checkoutTimerAction = TimerAction.CHECK_BEACON_2;
					startCheckoutZoneTimer();
				}
			});
			txtYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.logDebug(TAG, "Checkout No Beacon YES");
					checkoutNoBeaconDialog.dismiss();
					restartCheckoutBeaconScanner();
					checkoutTimerAction = TimerAction.OOPS;
					startCheckoutZoneTimer();
				}
			});
			checkoutNoBeaconDialog.show();
		} catch (Exception ex) {
			Logger.logDebug(TAG, "ERROR : " + ex);
		}

	}

	/**
	 * Last checkout alert. No completes the beacon side through REDIRECT 100 ms later. Yes
	 * restarts the scanner and completes through OOPS and END after 10 s.
	 */
	void showScannerCloseAlert() {
		try {
			Logger.logDebug(TAG, "Showing Checkout No Beacon Alert");
			scannerCloseDialog = new Dialog(this);
			scannerCloseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			scannerCloseDialog.setContentView(R.layout.proximity_timeout_alert_one);
			scannerCloseDialog.setCancelable(false);
			TextView txtNo = (TextView) scannerCloseDialog.findViewById(R.id.txt_proximity_alert_one_no);
			TextView txtYes = (TextView) scannerCloseDialog.findViewById(R.id.txt_proximity_alert_one_yes);
			txtNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.logDebug(TAG, "Checkout No Beacon NO");
					scannerCloseDialog.dismiss();
					// beacon_shutdown
					checkoutTimerAction = TimerAction.REDIRECT;
					startCheckoutZoneTimer();
				}
			});
			txtYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.logDebug(TAG, "Checkout No Beacon YES");
					scannerCloseDialog.dismiss();
					restartCheckoutBeaconScanner();
					checkoutTimerAction = TimerAction.OOPS;
					startCheckoutZoneTimer();
				}
			});
			scannerCloseDialog.show();
		} catch (Exception ex) {
			Logger.logDebug(TAG, "ERROR : " + ex);
		}

	}

	/**
	 * Lane zone switch cases
	 */
	private void startLaneTimer() {
		// Every lane-timer start also stops the checkout timer, so only one of the two cycles runs
		// at a time. The first run comes after 100 ms. From START the action switches to END and
		// waits LANE_TOTAL_TIMEOUT (120 s); the beacon side then completes if no lane entry
		// happened first.
		Logger.logDebug(TAG, "Starting Checkout Zone Timer");
		stopCheckoutTimer();
		stopLaneTimer();
		laneTimeoutHandler = new Handler();
		laneTimeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The ordinals follow the TimerAction declaration order.
				int laneTimerActionOrdinal = laneTimerAction.ordinal();
				if (laneTimerActionOrdinal == 0) {
					Logger.logDebug(TAG, "Lane Timer Action START");
					laneTimerAction = TimerAction.END;
					laneTimeoutHandler.postDelayed(this, LANE_TOTAL_TIMEOUT * 1000);
				} else if (laneTimerActionOrdinal == 1) {
					Logger.logDebug(TAG, "Lane Timer Action CHECK_FROZEN");
					// && binds tighter than ||, so the alert shows either when the lane scanner is
					// frozen, or when arrival was reached and leaving was not.
					if (currentLaneStatus == BeaconScannerStatus.FROZEN || hasCheckoutArrviedCalled() && !hasCheckoutLeftCalled()) {
						showFrozenLaneAlert();
						laneTimerAction = TimerAction.ALERT_TIMEOUT;
						laneTimeoutHandler.postDelayed(this, LANE_ALERT_TIMEOUT * 1000);
					} else {
						// WAIT starts the timer again, and the WAIT branch below only logs, so the
						// cycle stops there until another start sets a different action.
						laneTimerAction = TimerAction.WAIT;
						startLaneTimer();
					}
				} else if (laneTimerActionOrdinal == 4 || laneTimerActionOrdinal == 6) {
					Logger.logDebug(TAG, "Lane Timer Action ALERT_TIMEOUT/END");
					stopLaneTimer();
					beaconCompleteStatus = true;
					checkPaymentBeaconStatus();
				} else if (laneTimerActionOrdinal == 3 || laneTimerActionOrdinal == 5) {
					Logger.logDebug(TAG, "Lane Timer Action ALERT_NO/WAIT");
				} else {
					Logger.logDebug(TAG, "Unknown Lane Timer Action");
				}
			}
		}, 100);
	}

	/**
	 * Asks whether the customer is at the assigned lane. It returns before showing anything unless
	 * the lane is 1 or 2. Yes counts as lane arrival only while zoneState is still
	 * STATE_ZONE_CHECKOUT. No leaves the lane timer in WAIT.
	 */
	private void showFrozenLaneAlert() {
		try {
			Logger.logDebug(TAG, "Showing Frozen Lane Alert");
			laneFrozenDialog = new Dialog(this);
			laneFrozenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			laneFrozenDialog.setContentView(R.layout.proximity_timeout_alert_one);
			laneFrozenDialog.setCancelable(false);
			TextView txtMessage = (TextView) laneFrozenDialog.findViewById(R.id.txt_proximity_alert_message);
			if (getLane() == LANE_A) {
				txtMessage.setText(getString(R.string.alert_check_laneA));
			} else if (getLane() == LANE_B) {
				txtMessage.setText(getString(R.string.alert_check_laneB));
			} else {
				return;
			}
			TextView txtNo = (TextView) laneFrozenDialog.findViewById(R.id.txt_proximity_alert_one_no);
			TextView txtYes = (TextView) laneFrozenDialog.findViewById(R.id.txt_proximity_alert_one_yes);
			txtNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.logDebug(TAG, "Frozen Lane Alert NO");
					laneFrozenDialog.dismiss();
					laneTimerAction = TimerAction.WAIT;
					startLaneTimer();
				}
			});
			txtYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					laneFrozenDialog.dismiss();
					Logger.logDebug(TAG, "Frozen Lane Alert YES");
					if (getZoneState() == STATE_ZONE_CHECKOUT) {
						if (getLane() == LANE_A) {
							setZoneState(STATE_ZONE_A);
							isZoneA = true;
						} else if (getLane() == LANE_B) {
							setZoneState(STATE_ZONE_B);
							isZoneB = true;
						}
						beaconCompleteStatus = true;
						checkPaymentBeaconStatus();
					}
				}
			});
			laneFrozenDialog.show();
		} catch (Exception ex) {
			Logger.logDebug(TAG, "ERROR : " + ex);
		}

	}

	/**
	 * Stops and restarts checkout-zone observation without touching the timers; any exception is
	 * only logged.
	 */
	private void restartCheckoutBeaconScanner() {
		try {
			if (checkoutZoneProximityHandler != null) {
				Logger.logDebug(TAG, "Stopping Checkout Zone Scanner");
				checkoutZoneProximityHandler.stop();
				checkoutZoneProximityHandler = null;
			}
			if (proximityObserver != null) {
				currentCheckoutStatus = BeaconScannerStatus.ACTIVE;
				checkoutZoneProximityHandler = proximityObserver.startObserving(checkoutZone);
			}
		} catch (Exception ex) {
			Logger.logDebug(TAG, "ERROR : " + ex);
		}

	}

	/**
	 * Cancels the checkout timer and dismisses its three alert dialogs.
	 */
	private void stopCheckoutTimer() {
		if (checkoutTimeoutHandler != null) {
			checkoutTimeoutHandler.removeCallbacksAndMessages(null);
		}
		if (checkoutFrozenDialog != null) {
			checkoutFrozenDialog.dismiss();
		}
		if (checkoutNoBeaconDialog != null) {
			checkoutNoBeaconDialog.dismiss();
		}
		if (scannerCloseDialog != null) {
			scannerCloseDialog.dismiss();
		}
	}

	/**
	 * Also dismisses the frozen-lane dialog.
	 */
	private void stopLaneTimer() {
		if (laneTimeoutHandler != null) {
			laneTimeoutHandler.removeCallbacksAndMessages(null);
		}
		if (laneFrozenDialog != null) {
			laneFrozenDialog.dismiss();
		}
	}

	/**
	 * Collects Braintree device data using the client token. The checkout call and the lane
	 * request start only when a correlation id is extracted. An error while creating the fragment
	 * redirects.
	 */
	private void getBraintreeDeviceData(String clientToken) {
		try {
			BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(this, clientToken);
			DataCollector.collectDeviceData(braintreeFragment, new BraintreeResponseListener<String>() {
				@Override
				public void onResponse(String deviceData) {
					selectedDeviceData = getCorrelationID(deviceData);
					if (selectedDeviceData != null) {
						callCheckoutTokenService("checkout");
						callLaneService();
					}
				}
			});
		} catch (Exception ex) {
			Logger.logError("ERROR", ex.toString());
			callPaymentRedirectFragment();
		}
	}

	/**
	 * Expects the device data as JSON with a correlation_id key. Bad JSON or a missing key
	 * redirects and returns null, and the caller's null check then stops the chain.
	 */
	private String getCorrelationID(String deviceData) {
		String correlationID = null;
		try {
			JSONObject correlationIDJSONObject = new JSONObject(deviceData);
			correlationID = correlationIDJSONObject.getString("correlation_id");
			Logger.logError("getCorrelationID : ", correlationID);
		} catch (JSONException ex) {
			callPaymentRedirectFragment();
			Logger.logError("ERROR", ex.toString());
		}
		return correlationID;
	}

	/**
	 * BEACON Enable popup methods
	 *
	 */
	void showAlertEnableBluetooth(ProximityType proximityType) {

		// Returns early while a prompt is already showing, so repeated scanner starts do not stack
		// prompts; the earlier prompt keeps its own proximity type.
		if(bluetoothDialog!=null && bluetoothDialog.isShowing())
			return;

		bluetoothDialog = new Dialog(ProximityFlow.this);
		bluetoothDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bluetoothDialog.setContentView(R.layout.proximity_bluetooth_popup_enable);

		bluetoothDialog.setCancelable(false);
		TextView txtProximityBlEnablePopupCancel = (TextView) bluetoothDialog.findViewById(R.id.txt_proximity_bl_enable_popup_cancel);
		TextView txtProximityBlEnablePopupEnable = (TextView) bluetoothDialog.findViewById(R.id.txt_proximity_bl_enable_popup_enable);
		TextView txtBluetoothEnablePopupSubtxt = (TextView) bluetoothDialog.findViewById(R.id.txt_bluetooth_enable_popup_subtxt);
		txtBluetoothEnablePopupSubtxt.setText(getString(R.string.enable_bluetooth_subtxt, getString(R.string.scanit_express)));

		txtProximityBlEnablePopupCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bluetoothDialog.dismiss();

				//to ensure the beacon is not detected and nevertheless the payment screen is displayed.
				beaconCompleteStatus = true;
				checkPaymentBeaconStatus();
			}
		});

		txtProximityBlEnablePopupEnable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bluetoothDialog.dismiss();
				// After the adapter is switched on, the scanner for the type captured when the
				// prompt opened starts after the delay.
				Utility.enableBluetooth();

				new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // this code will be executed after 4 seconds
                        startScanner(proximityType);
                    }
                }, 4000);
			}
		});
		bluetoothDialog.show();
	}
}
