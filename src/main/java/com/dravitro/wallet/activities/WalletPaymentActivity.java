/*
 * Runs the wallet screen where a user adds a credit/debit card, PayPal, Venmo or Google Pay as a
 * payment method and registers it with the app's server through Braintree. Each add starts in
 * startAddPaymentMethod, which loads the customer's saved cards into retrieveCardsHandler. That
 * handler stops on a duplicate via checkCardDuplicate, and otherwise requests a client token into
 * clientTokenHandler, which branches on the shared paymentType field to the PayPal, Venmo, Google
 * Pay or card-tokenizing path. Braintree results return through the listener methods, and
 * onPaymentMethodNonceCreated or provisionGooglePay pass them to updateCardServer, whose reply in
 * addCardHandler finishes the activity and broadcasts the outcome. paymentType and the card fields
 * must be set before the chain starts, because every handler reads them.
 */
package com.dravitro.wallet.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.Venmo;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.VenmoAccountNonce;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.fragments.WalletAddCardFragment;
import com.dravitro.wallet.fragments.WalletPaymentMethodFragment;
import com.dravitro.wallet.objects.PaymentCardObject;
import com.dravitro.wallet.objects.WalletAddCardObject;
import com.dravitro.wallet.objects.WalletClientTokenObject;
import com.dravitro.wallet.objects.WalletRetrieveCardsObject;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.ScreenUtils;
import com.dravitro.wallet.utils.WalletUtils;
import com.dravitro.wallet.webservices.WalletAddCardService;
import com.telrovan.mcscan.R;

/**
 * Implements Braintree's nonce, cancel and error listener interfaces so it can receive the results
 * of the PayPal, Venmo, Google Pay and card flows it starts.
 */
public class WalletPaymentActivity extends BaseWalletActivity implements
        PaymentMethodNonceCreatedListener,
        BraintreeCancelListener,
        BraintreeErrorListener {

    private static final String TAG = "WalletPaymentActivity";
    SharedPreferences preferences;
    /**
     * Fragment code read from the launching intent's "fragmentValue" extra; loadFragment maps 101
     * and 102 to fragments, and the default 100 matches neither.
     */
    int fragmentValue;
    private FragmentManager fragmentManager;
    private WalletPaymentMethodFragment walletPaymentMethodFragment;
    private WalletAddCardFragment walletAddCardFragment;
    private Handler handler;
    /**
     * Chooses the branch in the handlers and Braintree callbacks, compared case-insensitively with
     * "PayPal", "Venmo", "GooglePay" and "Credit/Debit"; starting as an empty string lets those
     * comparisons run before any type is chosen.
     */
    private String paymentType = "";
    /**
     * Only one progress dialog is referenced at a time, because showPaymentPD hides the current
     * one before storing a new one.
     */
    private ProgressDialog paymentProgressDialog;
    /**
     * Holds the most recent WalletDialog (empty wallet, duplicate, or session expired) so its own
     * button handler and onDestroy can dismiss it.
     */
    private WalletDialog walletDialog;
    /**
     * Set by clientTokenHandler; addPaypalMethod and initializeBraintree read this field instead
     * of taking the token as an argument, so it must be filled before they run.
     */
    private String clientToken = "";
    /**
     * Card details kept from saveCardMethod until getTokenizedCard builds the Braintree card and
     * onPaymentMethodNonceCreated derives the last four digits and provider.
     */
    private String nickName, cardNumber, cvv, expiry, zipCode;
    private String lastFourDigits = "", cardProvider = "";
    /**
     * Full-screen overlay that blockClick shows to swallow taps and unblockClick hides again.
     */
    private FrameLayout clickBlocker;

    // Whether a PayPal/Venmo/GooglePay/add card operation is running
    private boolean isOperationRunning = false;

    /**
     * Public so other classes can see or change whether a payment flow is in progress; this
     * activity sets it false when a flow ends in a cancel, error or alert.
     */
    public boolean isOperationRunning() {
        return isOperationRunning;
    }

    public void setOperationRunning(boolean operationRunning) {
        isOperationRunning = operationRunning;
    }

    /**
     * Keeps the screen on while visible, loads the fragment chosen by the intent, marks the wallet
     * as open in Preferences and creates the UI-thread handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isOperationRunning = false;
        initViews();
        AXAAnalytics.logEvent("wallet", "add_payment_method", null);
        preferences = getSharedPreferences("WALLET_PREF", MODE_PRIVATE);
        Preferences.setIsWalletOpen(true);
        Utility.setStatusBarColor(this, R.color.action_bar_color);
        // Created on the UI thread so the runnable posted by startAddPaymentMethod's worker thread
        // runs there; it exists only after onCreate, so that method cannot run earlier.
        handler = new Handler();
    }

    /**
     * Re-enables user interaction each time the activity returns to the foreground, including
     * after an external PayPal or Venmo flow hands control back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
    }

    /**
     * Dismisses the progress dialog and any open WalletDialog so neither stays attached to the
     * destroyed activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissPaymentPD();
        if (null != walletDialog && walletDialog.isShowing()) {
            walletDialog.dismiss();
        }
    }

    /**
     * Hardware back takes the same path as the action bar arrow: pop one step, or leave through
     * skipSetup on the root step.
     */
    @Override
    public void onBackPressed() {
        walletBack();
    }

    /**
     * Called by Braintree when the user backs out of a PayPal or Venmo flow; any paymentType other
     * than Venmo is reported as a PayPal cancellation. Clears the dialog, input block and
     * operation flag so the user can retry.
     */
    @Override
    public void onCancel(int i) {
        dismissPaymentPD();
        if (paymentType.equalsIgnoreCase("Venmo")) {
            Utility.tagEvent("wallet_add_cards", "wallet_add_venmo", "CANCEL");
            showAlert(getString(R.string.wallet_alert_venmo_link_cancelled));
        } else {
            Utility.tagEvent("wallet_add_cards", "wallet_add_paypal", "CANCEL");
            showAlert(getString(R.string.wallet_alert_paypal_link_cancelled));
        }
        ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
        setOperationRunning(false);
    }

    /**
     * Picks the message by paymentType: Venmo and PayPal get their link-failure alerts, while
     * cards and Google Pay get a no-internet dialog when offline or the generic add-card failure
     * otherwise.
     */
    @Override
    public void onError(Exception error) {
        dismissPaymentPD();
        Logger.logError(TAG, "Braintree Error : " + error);
        if (paymentType.equalsIgnoreCase("Venmo")) {
            Utility.tagEvent("wallet_add_cards", "wallet_add_venmo", "ERROR");
            showAlert(getString(R.string.wallet_alert_venmo_link_fail));
        } else if (paymentType.equalsIgnoreCase("PayPal")) {
            Utility.tagEvent("wallet_add_cards", "wallet_add_paypal", "ERROR");
            showAlert(getString(R.string.wallet_alert_paypal_link_fail));
        } else {
            if (!Utility.isAnyNetworkConnected(this)) {
                GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            } else {
                showAlert(getString(R.string.add_card_fail_message));
            }
        }
        ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
        setOperationRunning(false);
    }

    /**
     * Lets a caller pick the flow before startAddPaymentMethod, since the handlers below branch on
     * this value.
     */
    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Receives the one-time nonce Braintree produced and forwards it with display fields to
     * updateCardServer. PayPal and Venmo accounts send their type name in all four text fields;
     * any other nonce is treated as a card and sends the nickname, "Credit/Debit" and values
     * derived from cardNumber.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        Logger.logDebug(TAG, "onPaymentMethodNonceCreated");
        // Computed before the type check from the number stored by saveCardMethod; only the card
        // branch uses these two values.
        lastFourDigits = WalletUtils.getLastFourDigits(cardNumber);
        cardProvider = WalletUtils.getCardTypeString(cardNumber);
        Logger.logError(TAG, "Card provider" + cardProvider);
        if (paymentMethodNonce instanceof PayPalAccountNonce) {
            updateCardServer(
                    Preferences.getCustomerID(getApplicationContext()),
                    paymentMethodNonce.getNonce(),
                    "PayPal",
                    "PayPal",
                    "PayPal",
                    "PayPal");

        } else if (paymentMethodNonce instanceof VenmoAccountNonce) {
            updateCardServer(
                    Preferences.getCustomerID(getApplicationContext()),
                    paymentMethodNonce.getNonce(),
                    "Venmo",
                    "Venmo",
                    "Venmo",
                    "Venmo");

        } else {
            updateCardServer(
                    Preferences.getCustomerID(getApplicationContext()),
                    paymentMethodNonce.getNonce(),
                    nickName,
                    "Credit/Debit",
                    lastFourDigits,
                    cardProvider);
        }
    }

    //Handler To Check Card Duplicate

    private Handler retrieveCardsHandler = new Handler(new Handler.Callback() {
        // Receives the saved-card list requested by startAddPaymentMethod. On success it stores
        // the list, then either fetches a client token or, on a duplicate, resets both running
        // flags and shows the duplicate alert; a failed response goes to showException with type
        // 2.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletRetrieveCardsObject) {
                    WalletRetrieveCardsObject walletRetrieveCardsObject = (WalletRetrieveCardsObject) msg.obj;
                    boolean status = walletRetrieveCardsObject.getSuccess();
                    int errorCode = walletRetrieveCardsObject.getCode();
                    String errorMsg = walletRetrieveCardsObject.getMessage();
                    if (status) {
                        // For the four known payment types the wait dialog stays up because the
                        // flow continues to the client-token request; only an unrecognised type
                        // dismisses it here.
                        if (!paymentType.equalsIgnoreCase("PayPal") &&
                                !paymentType.equalsIgnoreCase("Credit/Debit") &&
                                !paymentType.equalsIgnoreCase("GooglePay") &&
                                !paymentType.equalsIgnoreCase("Venmo")) {
                            dismissPaymentPD();
                        }
                        // A null or empty list is stored as null, so checkCardDuplicate and
                        // skipSetup treat both the same way.
                        if (null != walletRetrieveCardsObject.getCardsList() && walletRetrieveCardsObject.getCardsList().size() > 0) {
                            setPaymentCardsList(walletRetrieveCardsObject.getCardsList());
                        } else {
                            setPaymentCardsList(null);
                        }
                        // checkCardDuplicate returns true when no saved entry matches, which is
                        // the case where the add may continue.
                        if (checkCardDuplicate(paymentType)) {
                            //if account is not already added, get client token to initiate braintree process
                            getClientToken(clientTokenHandler);
                        } else {
                            setOperationRunning(false);
                            if (null != walletAddCardFragment) {
                                // The add-card fragment keeps its own running state, so it is
                                // reset alongside the activity's flag.
                                walletAddCardFragment.resetOperationRunning();
                            }
                            dismissPaymentPD();
                            showDuplicateCardAlert();
                        }
                    } else {
                        setOperationRunning(false);
                        if (null != walletAddCardFragment) {
                            walletAddCardFragment.resetOperationRunning();
                        }
                        dismissPaymentPD();
                        showException(2, msg.arg1, errorCode, errorMsg);
                    }
                    Logger.logInfo(TAG, "Retrieve Cards response :" + status);
                    return true;
                }
            } else {
                // A missing message or payload counts as a failed request; this path also hides
                // the click-blocker overlay and re-enables input.
                dismissPaymentPD();
                unblockClick();
                showAlert(getString(R.string.add_card_fail_message));
                ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
                if (null != walletAddCardFragment) {
                    walletAddCardFragment.resetOperationRunning();
                }
                setOperationRunning(false);
            }
            // Reached by the missing-message path and by a payload of any other type, which makes
            // no change to the UI.
            return false;
        }
    });

    private Handler clientTokenHandler = new Handler(new Handler.Callback() {
        // Checks connectivity first and stops with a no-internet dialog when offline. Otherwise it
        // stores the token in clientToken and dispatches by paymentType: Google Pay to
        // validateGooglePay, PayPal to addPaypalMethod, Venmo to addVenmoPay, and anything else to
        // getTokenizedCard.
        @Override
        public boolean handleMessage(Message msg) {
            if (!Utility.isAnyNetworkConnected(WalletPaymentActivity.this)) {
                dismissPaymentPD();
                showDismissingAlertDialog(R.string.dialog_title_oops, getString(R.string.dialog_no_internet_message), false);
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                setOperationRunning(false);
                return false;
            }
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletClientTokenObject) {
                    WalletClientTokenObject response = (WalletClientTokenObject) msg.obj;
                    boolean status = response.isSuccess();
                    int code = response.getCode();
                    // Stored before the status check; the PayPal and Venmo paths read this field
                    // rather than a parameter.
                    clientToken = response.getClientToken();
                    String message = response.getMessage();
                    if (status) {
                        if (clientToken != null) {
                            if (paymentType.equalsIgnoreCase("GooglePay")) {
                                // Google Pay drops the wait dialog before its readiness check,
                                // while the other paths keep it showing until Braintree answers.
                                dismissPaymentPD();
                                validateGooglePay(clientToken);
                            } else if (paymentType.equalsIgnoreCase("PayPal")) {
                                addPaypalMethod();
                            } else if (paymentType.equalsIgnoreCase("Venmo")) {
                                addVenmoPay();
                            } else {
                                getTokenizedCard(clientToken);
                            }
                        } else {
                            Logger.logInfo(TAG, "Client Token Response Fail");
                            showAlert(getString(R.string.add_card_fail_message));
                            dismissPaymentPD();
                            setOperationRunning(false);
                        }
                    } else {
                        dismissPaymentPD();
                        // Type 4 selects the client-token messages in showException.
                        showException(4, msg.arg1, code, message);
                        setOperationRunning(false);
                    }
                    Logger.logInfo(TAG, "Client Token response :" + clientToken);
                    return true;
                }
            } else {
                dismissPaymentPD();
                Logger.logInfo(TAG, "Client Token Fail");
                showAlert(getString(R.string.add_card_fail_message));
                setOperationRunning(false);
            }
            return false;
        }
    });

    //Handler To Add Card To Server After Braintree Process
    private Handler addCardHandler = new Handler(new Handler.Callback() {
        // Handles WalletAddCardService's reply to updateCardServer, dismissing the wait dialog
        // first. On success the activity finishes and broadcasts true; a failed response shows the
        // type 3 message and logs analytics without broadcasting, while a missing response
        // broadcasts false.
        @Override
        public boolean handleMessage(Message msg) {
            dismissPaymentPD();
            if (!Utility.isAnyNetworkConnected(WalletPaymentActivity.this)) {
                GenericDialogs.showAlertDialog(WalletPaymentActivity.this, getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
                return false;
            }
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletAddCardObject) {
                    WalletAddCardObject addCardObject = (WalletAddCardObject) msg.obj;
                    boolean status = addCardObject.getSuccess();
                    int errorCode = addCardObject.getCode();
                    String errorMessage = addCardObject.getMessage();
                    if (status) {
                        //Finish the activity
                        finish();
                        // finish only schedules teardown, so the broadcast is still sent from this
                        // call.
                        sendAddCardCallback(true);
                    } else {
                        Logger.logInfo(TAG, "Add Card Response Fail");
                        showException(3, msg.arg1, errorCode, errorMessage);
                        dismissPaymentPD();
                        // Logs the server's error code together with the whole response object
                        // converted to a string.
                        AXAAnalytics.logEvent("mobile_payment", "wallet_add_card_failure_response", Utility.getAnalyticsHashMap(errorCode, Utility.objectToString(addCardObject)));
                    }
                    Logger.logInfo(TAG, "Add Card response :" + status);
                    return true;
                }
            } else {
                Logger.logInfo(TAG, "Add Card Fail");
                sendAddCardCallback(false);
                showAlert(getString(R.string.add_card_fail_message));
                dismissPaymentPD();
                AXAAnalytics.logEvent("mobile_payment", "wallet_add_card_failure_response", null);
            }
            return false;
        }
    });

    /**
     * Entered from clientTokenHandler once a token is stored. When AppSettings reports Venmo as
     * already configured it shows the already-linked alert; otherwise it requires the Venmo app to
     * be installed before starting authorization. Both refusal paths restore input, clear the flag
     * and dismiss the dialog.
     */
    public void addVenmoPay() {
        Utility.tagEvent("wallet_add_cards", "wallet_add_venmo", "BUTTON_TAP");
        if (!AppSettings.getInstance().getVenmoConfig()) {
            //First check if Venmo is installed on the device
            if (!Venmo.isVenmoInstalled(this)) {
                Utility.tagEvent("wallet_add_cards", "wallet_add_venmo", "CANCEL");
                showAlert(getString(R.string.check_venmo_installed));
                ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
                setOperationRunning(false);
                dismissPaymentPD();
            } else {
                // Set here so the later Braintree callbacks pick the Venmo messages.
                paymentType = "Venmo";
                initializeBraintree();
            }
        } else {
            Utility.tagEvent("wallet_add_cards", "wallet_add_venmo", "CANCEL");
            showAlert(getString(R.string.wallet_error_acc_already_link));
            ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
            setOperationRunning(false);
            dismissPaymentPD();
        }
    }

    /**
     * Builds a BraintreeFragment from the stored clientToken and asks Venmo to authorize an
     * account with the vault flag false; the nonce, cancel or error arrives later through the
     * listener methods. An invalid token throws InvalidArgumentException, which is reported as a
     * cannot-add error.
     */
    private void initializeBraintree() {
        try {
            BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(this, clientToken);
            Venmo.authorizeAccount(mBraintreeFragment, false, "YOUR_VENMO_PROFILE_ID");
        } catch (InvalidArgumentException ex) {
            Logger.logDebug(TAG, "ERROR : " + ex);
            showAlert(getString(R.string.wallet_error_cannot_add_payment));
            dismissPaymentPD();
            ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
            setOperationRunning(false);
        }
    }

    /**
     * Restores user interaction and clears the operation flag 2000 ms after the call, on a handler
     * bound to the calling thread's looper.
     */
    private void delayEnableUI() {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
                        setOperationRunning(false);
                    }
                },
                2000L);
    }



    // Initialize views
    private void initViews() {
        // A missing extra defaults to 100, which matches no case in loadFragment, so no fragment
        // is shown.
        fragmentValue = getIntent().getIntExtra("fragmentValue", 100);
        fragmentManager = getFragmentManager();
        // Passed false so the first fragment is the root, and back from it leads to skipSetup.
        loadFragment(fragmentValue, false);
        clickBlocker = (FrameLayout) findViewById(R.id.wallet_view_holder_block);
    }

    // Load Fragment
    public void loadFragment(int value, boolean addToBackStrack) {
        // Code 101 shows a new payment-method fragment and 102 a new add-card fragment, each kept
        // in a field; other codes do nothing. walletAddCardFragment stays null until 102 is
        // loaded, which is why the handlers null-check it.
        switch (value) {
            case 101:
                walletPaymentMethodFragment = new WalletPaymentMethodFragment();
                showFragment(walletPaymentMethodFragment, addToBackStrack);
                break;
            case 102:
                walletAddCardFragment = new WalletAddCardFragment();
                showFragment(walletAddCardFragment, addToBackStrack);
                break;
        }
    }

    // Method to switch fragment
    private void showFragment(Fragment fragment, boolean addToBackstack) {
        // Replaces the container's content, tagged with the fragment's class name; without
        // back-stack use, the existing stack is cleared so the new fragment becomes the root.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.wallet_view_holder, fragment, fragment.getClass().getName());
        if (addToBackstack) {
            transaction.addToBackStack(fragment.getClass().getName());
        } else {
            clearBackStack();
        }
        // Commits even after the activity's state is saved without throwing, at the cost that the
        // change can be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Queues one asynchronous pop per current entry; the pops take effect when the fragment
     * manager runs its pending transactions.
     */
    public void clearBackStack() {
        int count = getFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Method to navigate out of the current step of wallet sequence
     */
    public void walletBack() {
        Utility.hideKeyBoard(this);
        // With entries on the stack, back returns to the previous step; on the root step it leaves
        // through skipSetup.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            skipSetup();
        }
    }

    /**
     * Method to setup action bar for wallet screens
     *
     * @param goBack      - Back button for custom action bar
     * @param title       - Title to be displayed in action bar
     * @param showProfile - Whether account icon should be shown or not
     */
    public void setUpWalletActionBar(Boolean goBack, String title, Boolean showProfile) {
        // When setUpActionBarForWallet returns no view, the title, back arrow and profile icon are
        // left untouched.
        View customView = setUpActionBarForWallet(this);
        if (customView != null) {

            TextView textViewTitle = (TextView) customView.findViewById(R.id.title);
            textViewTitle.setText(title);

            View back = customView.findViewById(R.id.back);
            if (goBack) {
                back.setVisibility(View.VISIBLE);
            } else {
                back.setVisibility(View.GONE);
            }

            View accountIcon = customView.findViewById(R.id.profileIcon);
            if (showProfile) {
                accountIcon.setVisibility(View.VISIBLE);
            } else {
                accountIcon.setVisibility(View.GONE);
            }

            // The back arrow calls walletBack, matching the hardware back key.
            customView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    walletBack();
                }
            });


        }
    }

    /**
     * Hides any existing dialog before showing a new one, so repeated calls never leave an earlier
     * dialog unreferenced.
     */
    private void showPaymentPD(String message) {
        Utility.hidePD(paymentProgressDialog);
        paymentProgressDialog = Utility.showPD(this, message);
    }

    private void dismissPaymentPD() {
        Utility.hidePD(paymentProgressDialog);
    }

    private void showAlert(String message) {
        GenericDialogs.showAlertDialog(WalletPaymentActivity.this, null, message);
    }

    /**
     * Shows a non-cancelable Google Pay disclaimer whose OK starts provisionGooglePay behind a
     * wait dialog. Utility.isGL() chooses between GenericDialogs' one-button dialog, whose handler
     * treats msg.what 0 as OK, and a platform AlertDialog with the same action; any exception
     * while showing is only logged.
     */
    private void showGooglePayDisclaimer() {
        try {
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // OK response of the disclaimer dialog
                    if (msg.what == 0) {
                        showPaymentPD(getString(R.string.wallet_please_wait));
                        provisionGooglePay();
                        return true;
                    }
                    return false;
                }
            });

            if (!Utility.isGL()) {
                GenericDialogs.showOneButtonAlertDialog(WalletPaymentActivity.this,
                        null,
                        getString(R.string.wallet_alert_googlepay_disclaimer),
                        R.string.dialog_ok,
                        false,
                        handler);
            } else {
                new AlertDialog.Builder(WalletPaymentActivity.this)
                        .setTitle(null)
                        .setMessage(getString(R.string.wallet_alert_googlepay_disclaimer))
                        .setCancelable(false)
                        .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                showPaymentPD(getString(R.string.wallet_please_wait));
                                provisionGooglePay();
                            }
                        })
                        .create()
                        .show();
            }

        } catch (Exception e) {
            Logger.logError(TAG, "<showGooglePayDisclaimer> " + e.getMessage());
        }
    }

    /**
     * Opens the saved-cards screen for the current customer and finishes this activity so back
     * does not return here.
     */
    private void openWallet() {
        Intent intent = new Intent(this, WalletPaymentCardsActivity.class);
        intent.putExtra("customerId", Preferences.getCustomerID(getApplicationContext()));
        startActivity(intent);
        finish();
    }

    /**
     * Leaving with no saved cards first shows the empty-wallet dialog, whose button dismisses it
     * and finishes; when cards are present it finishes at once.
     */
    public void skipSetup() {
        Utility.tagEvent("wallet_add_cards", "skip_wallet_setup", "BUTTON_TAP");
        if (getPaymentCardsList() == null || getPaymentCardsList().isEmpty()) {
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    walletDialog.dismiss();
                    finish();
                    return false;
                }
            });

            walletDialog = new WalletDialog(this,
                    null,
                    getString(R.string.wallet_alert_empty_wallet),
                    getString(R.string.wallet_alert_button_OK),
                    null,
                    handler);
            walletDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Entered from clientTokenHandler. When AppSettings reports PayPal as already configured it
     * shows the already-linked alert; otherwise it builds a BraintreeFragment from the stored
     * clientToken, registers this activity as listener and requests a billing agreement, answered
     * through onPaymentMethodNonceCreated, onCancel or onError.
     */
    public void addPaypalMethod() {
        Utility.tagEvent("wallet_add_cards", "wallet_add_paypal", "BUTTON_TAP");
        if (!AppSettings.getInstance().getPayPalConfig()) {
            BraintreeFragment mBraintreeFragment = null;

            try {
                mBraintreeFragment = BraintreeFragment.newInstance(this, clientToken);
            } catch (InvalidArgumentException e) {
                showAlert(getString(R.string.wallet_error_cannot_add_payment));
                dismissPaymentPD();
                setOperationRunning(false);
                Logger.logError("ERROR", e.toString());
            }

            // The fragment is null only when newInstance threw above, and that case also reaches
            // this else branch.
            if (mBraintreeFragment != null) {
                mBraintreeFragment.addListener(this);
                PayPalRequest ppRequest = new PayPalRequest();
                PayPal.requestBillingAgreement(mBraintreeFragment, ppRequest);
            } else {
                dismissPaymentPD();
                showAlert(getString(R.string.wallet_error_cannot_add_payment));
                setOperationRunning(false);
            }
        } else {
            dismissPaymentPD();
            showAlert(getString(R.string.wallet_error_acc_already_link));
            setOperationRunning(false);
        }
    }

    /**
     * Dismisses the progress dialog 3000 ms after the call, on a handler bound to the calling
     * thread's looper.
     */
    void delayDismissPD() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPaymentPD();
            }
        }, 3000);
    }

    /**
     * Stores the entered card fields in normalized form and starts the shared add flow as a
     * Credit/Debit payment. For example "1234 5678 9012 3456" becomes "1234567890123456", and an
     * expiry typed "MM-YY" becomes "MM/YY" for CardBuilder.
     */
    public void saveCardMethod(final String nickname, final String card,
                               final String cvvCode, final String _expiry, final String _zipcode) {
        Utility.tagEvent("wallet_add_cards", "wallet_add_credit_debit", "BUTTON_TAP");
        nickName = nickname;
        cardNumber = card.replaceAll(" ", "");
        cvv = cvvCode;
        expiry = _expiry.replaceAll("-", "/");
        zipCode = _zipcode;
        paymentType = "Credit/Debit";
        startAddPaymentMethod();
    }

    /**
     * Sends the stored card to Braintree for tokenization; the result arrives later in
     * onPaymentMethodNonceCreated or onError. Input and the operation flag are restored as soon as
     * the request is issued, and any exception from creating the fragment or tokenizing is
     * reported as a cannot-add error.
     */
    private void getTokenizedCard(String ct) {
        CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(cardNumber)
                .expirationDate(expiry)
                .cvv(cvv)
                .postalCode(zipCode);
        try {
            BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(this, ct);
            Card.tokenize(mBraintreeFragment, cardBuilder);
            ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
            setOperationRunning(false);
        } catch (Exception e) {
            dismissPaymentPD();
            showAlert(getString(R.string.wallet_error_cannot_add_payment));
            ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
            setOperationRunning(false);
        }
    }

    /**
     * Returns false when a saved entry matches the requested payment and true otherwise, including
     * when no cards are stored. Wallet types compare the saved card type with the type name; cards
     * join the saved number and type with "_" and compare, ignoring case, with the new card's last
     * four digits joined to its WalletUtils type string. A new number ending 3456 gives "3456_"
     * plus its type, matching a saved entry with number 3456 and the same type.
     */
    private boolean checkCardDuplicate(String paymentType) {
        if (null != getPaymentCardsList() && !getPaymentCardsList().isEmpty()) {
            for (int i = 0; i < getPaymentCardsList().size(); i++) {
                PaymentCardObject cardObject = (PaymentCardObject) getPaymentCardsList().get(i);
                String receivedCardTypeLast4Digit = "";
                String requestCardTypeLast4Digit = "";
                switch (paymentType) {
                    case "PayPal":
                    case "GooglePay":
                    case "ApplePay":
                    case "Venmo":
                        receivedCardTypeLast4Digit = cardObject.getCardType();
                        requestCardTypeLast4Digit = paymentType;
                        break;
                    case "Credit/Debit":
                    default:
                        // An entry with a missing or short number keeps an empty key, and an empty
                        // key never counts as a match in the check below.
                        if (null != cardObject.getCardNumber() && cardObject.getCardNumber().length() >= 3) {
                            receivedCardTypeLast4Digit = (cardObject.getCardNumber() + "_" + cardObject.getCardType());
                        }
                        // The new number must be longer than four characters before its last four
                        // are taken; otherwise the request key stays empty.
                        if (!TextUtils.isEmpty(cardNumber) && cardNumber.length() > 4) {
                            requestCardTypeLast4Digit =
                                    (cardNumber.substring((cardNumber.length() - 4), cardNumber.length()) + "_" +
                                            WalletUtils.getCardTypeString(cardNumber));
                        }
                        break;
                }
                if (!receivedCardTypeLast4Digit.equalsIgnoreCase("") && receivedCardTypeLast4Digit.equalsIgnoreCase(requestCardTypeLast4Digit))
                    return false;
            }
        }
        return true;
    }

    /**
     * Starts the Google Pay add: offline it shows a no-internet dialog; when AppSettings reports
     * Google Pay already configured it shows the duplicate alert; below KitKat it reports the OS
     * as unsupported; otherwise it shows a wait dialog and starts the shared flow as GooglePay.
     */
    public void addAndroidPayMethod() {
        Utility.tagEvent("wallet_add_cards", "wallet_add_gpay", "BUTTON_TAP");
        if (!Utility.isAnyNetworkConnected(this)) {
            showDismissingAlertDialog(R.string.dialog_title_oops, getString(R.string.dialog_no_internet_message), false);
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
            setOperationRunning(false);
        } else {
            if (!AppSettings.getInstance().getAndroidPayConfig()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    showAlert(getString(R.string.wallet_alert_googlepayos_not_support));
                    setOperationRunning(false);
                } else {
                    // startAddPaymentMethod shows another progress dialog, and showPaymentPD hides
                    // this one first, so only one stays on screen.
                    showPaymentPD(getString(R.string.wallet_please_wait));
                    paymentType = "GooglePay";
                    startAddPaymentMethod();
                }
            } else {
                ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
                setOperationRunning(false);
                showDuplicateCardAlert();
            }


        }
    }

    /**
     * Asks Braintree whether Google Pay can be used on this device. When ready it shows the
     * disclaimer, which provisions the method once accepted; when not ready, or when the token is
     * invalid, it shows the Google Pay error. Every outcome restores input and clears the flag
     * before the disclaimer is answered.
     */
    private void validateGooglePay(String ct) {
        try {
            BraintreeFragment mBraintreeFragment = BraintreeFragment.newInstance(this, ct);
            if (mBraintreeFragment != null) {
                mBraintreeFragment.addListener(this);
                GooglePayment.isReadyToPay(mBraintreeFragment, new BraintreeResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        if (aBoolean) {
                            dismissPaymentPD();
                            showGooglePayDisclaimer();
                            ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
                            setOperationRunning(false);
                        } else {
                            dismissPaymentPD();
                            Utility.tagEvent("wallet_add_cards", "wallet_add_gpay", "CANCEL");
                            showAlert(getString(R.string.wallet_error_android_pay));
                            ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
                            setOperationRunning(false);
                        }
                    }
                });
            } else {
                dismissPaymentPD();
                showAlert(getString(R.string.wallet_error_android_pay));
                ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
                setOperationRunning(false);
            }
        } catch (InvalidArgumentException ex) {
            dismissPaymentPD();
            showAlert(getString(R.string.wallet_error_android_pay));
            ScreenUtils.enableUserInteraction(WalletPaymentActivity.this, true);
            setOperationRunning(false);
            Logger.logDebug(TAG, "ERROR : " + ex);
        }
    }

    /**
     * Registers Google Pay with the server by sending the type name in place of a Braintree nonce
     * and in every descriptive field.
     */
    public void provisionGooglePay() {
        updateCardServer(
                Preferences.getCustomerID(getApplicationContext()),
                "GooglePay",
                "GooglePay",
                "GooglePay",
                "GooglePay",
                "GooglePay");
    }

    /**
     * Runs WalletAddCardService with the given values; its reply is delivered to addCardHandler,
     * which finishes the activity on success.
     */
    public void updateCardServer(String _customerId, String nonce, String nickname, String cardType, String lastFourDigits, String cardProvider) {
        WalletAddCardService addCard = new WalletAddCardService(this, addCardHandler);
        Logger.logInfo(TAG, "Calling Add Card : " + _customerId);
        addCard.setParams(_customerId, nonce, nickname, cardType, lastFourDigits, cardProvider);
        addCard.execute();
    }

    /**
     * Hides the click blocker, then shows a dialog whose only button dismisses it; exceptions
     * while building or showing it are only logged.
     */
    private void showDismissingAlertDialog(int title, String message, boolean cancelable) {
        unblockClick();
        try {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } catch (Exception e) {
            Logger.logDebug(TAG, "ERROR : " + e);
        }
    }

    /**
     * Common entry for every payment type: shows a wait dialog, reads the customer ID on a worker
     * thread and posts back through the UI handler to request saved cards into
     * retrieveCardsHandler. paymentType must already be set for the later handlers to pick the
     * right path.
     */
    public void startAddPaymentMethod() {
        showPaymentPD(getString(R.string.please_wait_message));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String _customerId = Preferences.getCustomerID(getApplicationContext());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        retrieveCards(_customerId, retrieveCardsHandler);
                    }
                });
            }
        }).start();
    }

    /**
     * Replaces walletDialog with an already-linked notice whose button only dismisses it, leaving
     * the user on the current step; also used for server error code 700.
     */
    public void showDuplicateCardAlert() {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                walletDialog.dismiss();
                return false;
            }
        });

        walletDialog = new WalletDialog(this,
                null,
                getString(R.string.wallet_error_acc_already_link),
                getString(R.string.dialog_ok),
                null,
                handler);
        walletDialog.show();
    }

    /**
     * Shows the overlay with an empty click listener so it consumes taps that would otherwise
     * reach the views beneath it.
     */
    private void blockClick() {
        clickBlocker.setVisibility(View.VISIBLE);
        clickBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void unblockClick() {
        clickBlocker.setVisibility(View.GONE);
        clickBlocker.setOnClickListener(null);
    }

    //Sending Broadcasts

    private void sendAddCardCallback(boolean status) {
        // Broadcasts the result in-process on the "wallet_add_card" action, with a boolean
        // "wallet_add_card_status" extra, for any registered receiver.
        Intent intent = new Intent("wallet_add_card");
        intent.putExtra("wallet_add_card_status", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Maps a failed response to a dialog. Error code 906 wins for every response type: it clears
     * the add-card form and shows WalletUtils' session-expired dialog. Otherwise types 2, 3 and 4
     * show a no-internet dialog when offline; online, type 3 maps 700 to the duplicate alert and
     * 701 or 702 to the card-info error, and the remaining cases get the generic add-card failure.
     */
    private void showException(int responseType, int statusCode, int errorCode, String errorMessage) {
        if (errorCode == 906) {
            if (null != walletAddCardFragment) {
                walletAddCardFragment.clearfields();
            }
            walletDialog = WalletUtils.displaySessionExpired(this, errorMessage);
            walletDialog.show();
            return;
        }
        switch (responseType) {
            //Retrieve Card/Customer ID check
            case 2:
                if (!Utility.isAnyNetworkConnected(WalletPaymentActivity.this)) {
                    GenericDialogs.showAlertDialog(WalletPaymentActivity.this, getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
                    AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                    Logger.logError(TAG, "Internet error");
                } else {
                    showAlert(getString(R.string.add_card_fail_message));
                }
                break;
            //Add Card process
            case 3:
                if (!Utility.isAnyNetworkConnected(WalletPaymentActivity.this)) {
                    GenericDialogs.showAlertDialog(WalletPaymentActivity.this, getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
                    AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                } else {
                    if (errorCode == 700) {
                        showDuplicateCardAlert();
                    } else if (errorCode == 701 || errorCode == 702) {
                        showAlert(getString(R.string.wallet_error_payment_card_info));
                    } else {
                        showAlert(getString(R.string.add_card_fail_message));
                    }
                }
                break;
            //Client Token process
            case 4:
                if (!Utility.isAnyNetworkConnected(WalletPaymentActivity.this)) {
                    GenericDialogs.showAlertDialog(WalletPaymentActivity.this, getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
                    AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                } else {
                    showAlert(getString(R.string.add_card_fail_message));
                }
                break;
        }
    }
}
