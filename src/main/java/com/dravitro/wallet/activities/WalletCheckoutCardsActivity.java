/*
 * Shows the shopper's saved payment cards at checkout and returns the chosen card number and type
 * to the caller with RESULT_OK, or finishes with RESULT_CANCELED when the user picks pay at
 * register, times out or cancels. onResume fills the list from the cards cached in WalletSettings;
 * when that cache is empty and a network is up, it calls retrieveCards with this activity as the
 * Handler.Callback, and handleMessage then fills the list or shows an error alert. Button taps go
 * through onClick, where the operationRunning flag acts as a debounce that resetOperationRunning
 * clears one second later. Two chained 60-second inactivity timers start in onCreate, and the
 * pay-at-register prompt has its own 30-second timer; every path that leaves the screen cancels
 * the pending timers first. Each prompt has two forms: a platform AlertDialog when Utility.isGL()
 * is true, and otherwise a WalletDialog whose Handler gets what 0 for the yes or OK choice and
 * what 1 for the other choice.
 */
package com.dravitro.wallet.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.dialogs.IconDialog;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.ShortcutUtils;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.adapters.WalletCheckoutListAdapter;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.objects.PaymentCardObject;
import com.dravitro.wallet.objects.WalletRetrieveCardsObject;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.ScreenUtils;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wallet Checkout Payment options
 */

public class WalletCheckoutCardsActivity extends BaseWalletActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Set true when onClick accepts a tap, and set again in onActivityResult before a refetch;
     * while it is true, further taps are dropped. It goes back to false only through the delayed
     * runnable in resetOperationRunning.
     */
    private boolean operationRunning;
    private static final String TAG = "WalletCheckoutCardsActivity";
    /**
     * Holds the GL-style "no card selected" alert so that dismissDialog can close it before a new
     * one is built and when the activity is destroyed.
     */
    AlertDialog dialog;
    /**
     * Progress dialog shown only during the refetch started from onActivityResult; it is hidden in
     * onPause and at the start of handleMessage.
     */
    private ProgressDialog checkoutProgressDialog;
    /**
     * GL-style pay-at-register confirmation; exitDialogTimeout dismisses it when the 30-second
     * limit is reached.
     */
    private AlertDialog payAtRegDialog;
    /**
     * Main-thread handler created in onCreate; it runs the debounce reset and is passed to
     * Utility.hideKeyBoard.
     */
    private Handler handler;
    /**
     * Runs the first 60-second inactivity prompt, and secondTimeHandler runs the second one; every
     * exit path clears both so that no prompt can appear after finish.
     */
    private Handler firstTimeHandler;
    private Handler secondTimeHandler;
    /**
     * Replaced on each call to exitDialogTimeout; it is cleared when the user answers the
     * pay-at-register prompt and when the activity is destroyed.
     */
    private Handler exitDialogTimeoutHandler;
    /**
     * Single slot shared by every non-GL dialog (pay at register, logout and both timeouts), so
     * dismissWalletDialog runs before each replacement.
     */
    WalletDialog walletDialog;
    /**
     * Static because showProfileAlert and closeIconDialog are static, so it is shared by all
     * instances of this activity.
     */
    public static IconDialog iconDialog;
    // UI Controls
    TextView txtSelectCards;
    TextView txtNoCards;
    LinearLayout llCards;
    LinearLayout llNoCards;
    ListView lstCards;
    Button btnContinue;
    Button btnPayRegister;
    /**
     * Tracks the card the user picked; getSelectedCardNumber returning null or an empty string
     * means nothing is selected.
     */
    private WalletCheckoutListAdapter listAdapter;

    /**
     * The flag is cleared 1000 ms later rather than at once, so a second tap within a second of a
     * handled one is still dropped. If handler is null, as it is before onCreate, the flag is left
     * unchanged.
     */
    public void resetOperationRunning() {
        if (handler == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operationRunning = false;
            }
        }, 1000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_checkout_cards);
        // The same false value is passed for both the back-arrow flag and the profile flag, so the
        // back arrow is hidden.
        Boolean isBackVisible = false;

        operationRunning = false;
        // FLAG_KEEP_SCREEN_ON keeps the display lit while this window is visible, so the screen
        // can't sleep during the inactivity timers.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initViews must run before hideCards and the adapter are used, because it looks up the
        // layout views they rely on.
        initViews();
        handler = new Handler();
        firstTimeHandler = new Handler();
        secondTimeHandler = new Handler();

        setUpWalletActionBar(isBackVisible, getString(R.string.wallet_title_checkoutcardlist),isBackVisible);
        // Needs firstTimeHandler, which is created just above. After this, the timer is re-armed
        // only when the user answers no to the pay-at-register prompt.
        setFirstTimeout();
        AXAAnalytics.logEvent("mobile_payment", "wallet_payment_cards", null);
        AXAAnalytics.disableAnalyticsScreenshot();
    }

    /**
     * Method to initialize all the UI Controls like Labels, Lists and Buttons.
     */
    private void initViews() {
        txtSelectCards = (TextView) findViewById(R.id.text_select_card);
        txtNoCards = (TextView) findViewById(R.id.text_no_cards);
        llCards = (LinearLayout) findViewById(R.id.linear_cards);
        llNoCards = (LinearLayout) findViewById(R.id.linear_nocards);
        lstCards = (ListView) findViewById(R.id.list_payment_cards);
        // Both the card pane and the no-card pane stay hidden until onResume or handleMessage has
        // cards to show.
        hideCards();
        btnContinue = (Button) findViewById(R.id.button_continue);
        btnContinue.setOnClickListener(this);
        btnPayRegister = (Button) findViewById(R.id.button_pay_at_register);
        btnPayRegister.setOnClickListener(this);
        // The adapter gets this activity as its context and is attached once; later updates go
        // through setPaymentAccountList and notifyDataSetChanged.
        listAdapter = new WalletCheckoutListAdapter(this);
        lstCards.setAdapter(listAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cards already cached by the WalletSettings singleton; this can be null or empty.
        List<PaymentCardObject> paymentCard = WalletSettings.getInstance().getPaymentCards();

        // There are four cases. Online with cached cards shows the cache. Online with no cards
        // fetches them. Offline with cached cards shows the cache. Offline with no cards changes
        // nothing, so both panes stay hidden from initViews.
        if (Utility.isAnyNetworkConnected(this)) {
            if (paymentCard != null && !paymentCard.isEmpty()) {
                listAdapter.setPaymentAccountList(paymentCard);
                listAdapter.notifyDataSetChanged();
                llCards.setVisibility(View.VISIBLE);
                llNoCards.setVisibility(View.GONE);
            } else {
                // Handler(this) sends the fetch reply to this activity's handleMessage on the main
                // thread.
                Handler retriveCardHandler = new Handler(this);
                retrieveCards(Preferences.getCustomerID(this), retriveCardHandler);
            }
        } else {
            if (paymentCard != null && !paymentCard.isEmpty()) {
                listAdapter.setPaymentAccountList(paymentCard);
                listAdapter.notifyDataSetChanged();
                llCards.setVisibility(View.VISIBLE);
                llNoCards.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // If a fetch reply arrives after the pause, handleMessage calls hidePD again on the same
        // reference.
        hideCheckoutProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all pending callbacks from the four handlers stops any timer or debounce
        // runnable from touching the activity after it is destroyed.
        dismissDialog();
        if (firstTimeHandler != null) {
            firstTimeHandler.removeCallbacksAndMessages(null);
        }
        if (secondTimeHandler != null) {
            secondTimeHandler.removeCallbacksAndMessages(null);
        }
        if (exitDialogTimeoutHandler != null) {
            exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reached only from onClick, with operationRunning already set to true.
     */
    private void onContinueButtonClick() {
        Logger.logError(TAG, "Card selected: " + (listAdapter.getSelectedCardNumber() != null));

        // The network check comes before the timers are stopped, so while the user is offline both
        // inactivity timers keep running.
        if (!Utility.isAnyNetworkConnected(WalletCheckoutCardsActivity.this)) {
            GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops), getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(getString(R.string.in_store_ssid))));
            AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
            resetOperationRunning();
            return;
        }

        // The timers are stopped before the selection is checked and are not re-armed here. After
        // a "no card selected" alert, the inactivity prompts therefore no longer appear.
        if (firstTimeHandler != null) {
            firstTimeHandler.removeCallbacksAndMessages(null);
        }
        if (secondTimeHandler != null) {
            secondTimeHandler.removeCallbacksAndMessages(null);
        }

        // A null or empty card number counts as no selection, and the user is alerted instead of
        // leaving.
        if (listAdapter.getSelectedCardNumber() == null || listAdapter.getSelectedCardNumber().equalsIgnoreCase("")) {
            if (Utility.isGL()) {
                // Closes any earlier alert held in dialog before the field is given the new one.
                dismissDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.wallet_alert_nocard_select));
                builder.setCancelable(false);
                builder.setNeutralButton(getString(R.string.wallet_alert_button_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.show();
            } else {
                GenericDialogs.showAlertDialog(WalletCheckoutCardsActivity.this, null, getString(R.string.wallet_alert_nocard_select),false);
            }
        } else {

            Utility.tagEvent("mobile_payment", "default_pay", "SELECT");

            // The extras "selectedCardNumber" and "cardType" carry the user's choice back with
            // RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("selectedCardNumber", listAdapter.getSelectedCardNumber());
            intent.putExtra("cardType", listAdapter.getSelectedCardType());
            setResult(RESULT_OK, intent);
            finish();
        }
        // Logged on both the alert path and the finishing path. The debounce reset is also posted
        // in both cases.
        AXAAnalytics.logEvent("mobile_payment", "cards_screen_continue_btn", null);
        resetOperationRunning();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismissPayAtRegisterDialog() {
        if (payAtRegDialog != null && payAtRegDialog.isShowing()) {
            payAtRegDialog.dismiss();
        }
    }

    /**
     * Stops both idle timers and starts the 30-second exit timer before the confirmation opens.
     * Yes leaves through goHome. No cancels the exit timer and restarts the full 60-second idle
     * sequence.
     */
    private void onPayAtRegisterButtonClick() {
        if (firstTimeHandler != null) {
            firstTimeHandler.removeCallbacksAndMessages(null);
        }
        if (secondTimeHandler != null) {
            secondTimeHandler.removeCallbacksAndMessages(null);
        }
        exitDialogTimeout();

        if (Utility.isGL()) {
            dismissPayAtRegisterDialog();
            payAtRegDialog = new AlertDialog.Builder(this).create();
            payAtRegDialog.setMessage(this.getString(R.string.wallet_alert_pay_at_register, getString(R.string.scanit_express)));
            payAtRegDialog.setCancelable(false);
            payAtRegDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.wallet_alert_button_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ScreenUtils.enableUserInteraction((Activity) context, true);
                    if (exitDialogTimeoutHandler != null) {
                        exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
                    }
                    // goHome cancels both idle timers again and finishes with RESULT_CANCELED.
                    goHome();
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("pay_at_register", "yes");
                    AXAAnalytics.logEvent("mobile_payment", "wallet_alert_pay_at_register", parameters);
                    Utility.tagEvent("mobile_payment", "pay_at_register", "BUTTON_TAP");
                }
            });
            payAtRegDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.wallet_alert_button_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ScreenUtils.enableUserInteraction((Activity) context, true);
                    if (exitDialogTimeoutHandler != null) {
                        exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
                    }
                    // Restarts the idle sequence from zero: the first prompt appears 60 s later
                    // and the second 60 s after that.
                    setFirstTimeout();
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("pay_at_register", "no");
                    AXAAnalytics.logEvent("mobile_payment", "wallet_alert_pay_at_register", parameters);
                }
            });
            payAtRegDialog.show();
        } else {
            dismissWalletDialog();
            walletDialog = new WalletDialog(this, null, this.getString(R.string.wallet_alert_pay_at_register, getString(R.string.scanit_express)), this.getString(R.string.wallet_alert_button_yes), this.getString(R.string.wallet_alert_button_no), new Handler(new Handler.Callback() {
                @Override

                public boolean handleMessage(Message msg) {
                    // The dialog is dismissed for any message. Only what 0 and what 1 take an
                    // action; any other value returns false.
                    walletDialog.dismiss();

                    if(msg.what == 0) {

                        walletDialog.dismiss();
                        ScreenUtils.enableUserInteraction((Activity) context, true);
                        if (exitDialogTimeoutHandler != null) {
                            exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
                        }
                        goHome();
                        HashMap<String, String> parameters = new HashMap<>();
                        parameters.put("pay_at_register", "yes");
                        AXAAnalytics.logEvent("mobile_payment", "wallet_alert_pay_at_register", parameters);
                        Utility.tagEvent("mobile_payment", "pay_at_register", "BUTTON_TAP");

                        return true;
                    } else if (1 == msg.what) {

                        walletDialog.dismiss();

                        ScreenUtils.enableUserInteraction((Activity) context, true);
                        if (exitDialogTimeoutHandler != null) {
                            exitDialogTimeoutHandler.removeCallbacksAndMessages(null);
                        }
                        setFirstTimeout();
                        HashMap<String, String> parameters = new HashMap<>();
                        parameters.put("pay_at_register", "no");
                        AXAAnalytics.logEvent("mobile_payment", "wallet_alert_pay_at_register", parameters);

                        return true;
                    }

                    return false;
                }

            }));
            // Unlike the GL form, this dialog is marked cancelable.
            walletDialog.setCancelable(true);
            walletDialog.show();
        }
        // Logged each time the prompt is opened, whichever form is used.
        AXAAnalytics.logEvent("mobile_payment", "wallet_pay_at_register", null);
    }

    /**
     * The field is set to null only when the dialog was still showing; a dialog that is already
     * closed stays referenced until it is replaced.
     */
    void dismissWalletDialog() {
        if (walletDialog != null) {
            if (walletDialog.isShowing()) {
                walletDialog.dismiss();
                walletDialog = null;
            }
        }
    }

    /**
     * Any previous progress dialog is hidden before a new one is shown, so checkoutProgressDialog
     * holds at most one.
     */
    private void showCheckoutProgress(String message) {
        Utility.hidePD(checkoutProgressDialog);
        checkoutProgressDialog = Utility.showPD(this, message);
    }

    private void hideCheckoutProgress() {
        Utility.hidePD(checkoutProgressDialog);
    }


    private void hideCards() {
        llCards.setVisibility(View.GONE);
        llNoCards.setVisibility(View.GONE);
    }

    /**
     * setUpActionBarForWallet may return null, in which case nothing is configured. Both branches
     * of isProfileButtonVisible hide the profile and logout icons, but the profile click listener
     * is still attached.
     */
    public void setUpWalletActionBar(Boolean visibility, String text, Boolean isProfileButtonVisible) {
        View view = setUpActionBarForWallet(this);
        if (view != null) {
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(text);

            if (visibility) {
                view.findViewById(R.id.back).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.back).setVisibility(View.GONE);
            }
            if (isProfileButtonVisible) {
                view.findViewById(R.id.profileIcon).setVisibility(View.GONE);


                view.findViewById(R.id.logout).setVisibility(View.GONE);

            } else {

                view.findViewById(R.id.logout).setVisibility(View.GONE);
                view.findViewById(R.id.profileIcon).setVisibility(View.GONE);

            }
            view.findViewById(R.id.profileIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the profile dialog only when none is showing, so taps don't stack
                    // dialogs.
                    if (iconDialog == null || !iconDialog.isShowing()) {
                        showProfileAlert(WalletCheckoutCardsActivity.this, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {

                                // Only what 2 is handled: it closes the profile dialog and starts
                                // the logout confirmation. Any other value returns false.
                                if (2 == msg.what) {
                                    closeIconDialog();
                                    logout();
                                    return true;
                                } else
                                    return false;

                            }
                        }));

                    }

                }
            });

        }
    }

    /**
     * Dismisses any existing profile dialog, then builds a non-cancelable IconDialog titled from
     * R.string.delete_profile_title with the given handler, shows it and logs the opening.
     */
    public static void showProfileAlert(Context context, Handler handler) {

        if (iconDialog != null) {

            iconDialog.dismiss();
        }

        iconDialog = new IconDialog(context, context.getString(R.string.delete_profile_title), "",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon, null), null, null, false,
                true, handler);

        iconDialog.setCancelable(false);
        iconDialog.show();

        AXAAnalytics.logEvent("wallet", "wallet_profile_open", null);


    }

    /**
     * Does nothing when no profile dialog has been created.
     */
    public static void closeIconDialog() {

        if (iconDialog != null) {
            iconDialog.dismiss();
        }
    }

    /**
     * Asks the user to confirm logout. Yes calls userLogout and removes the transaction-history
     * shortcut. No only dismisses. In both forms, each answer is logged under "logout_alert".
     */
    public void logout() {
        try {
            if (Utility.isGL()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.wallet_alert_logout));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.wallet_alert_button_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        userLogout(WalletCheckoutCardsActivity.this);
                        ShortcutUtils.removeShortCut(WalletCheckoutCardsActivity.this, getString(R.string.shortcut_transaction_history_id));
                        HashMap<String, String> parameters = new HashMap<>();
                        parameters.put("logout_yes_btn", "yes");
                        AXAAnalytics.logEvent("logout", "logout_alert", parameters);
                    }
                });
                builder.setNegativeButton(getString(R.string.wallet_alert_button_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        HashMap<String, String> parameters = new HashMap<>();
                        parameters.put("logout_cancel_btn", "no");
                        AXAAnalytics.logEvent("mobile_payment", "logout_alert", parameters);
                    }
                });
                builder.create().show();
            } else {
                dismissWalletDialog();
                walletDialog = new WalletDialog(this, null,  getString(R.string.wallet_alert_logout), getString(R.string.wallet_alert_button_yes), getString(R.string.wallet_alert_button_no), new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        walletDialog.dismiss();
                        if(msg.what == 0) {
                            walletDialog.dismiss();
                            userLogout(WalletCheckoutCardsActivity.this);
                            ShortcutUtils.removeShortCut(WalletCheckoutCardsActivity.this, getString(R.string.shortcut_transaction_history_id));
                            HashMap<String, String> parameters = new HashMap<>();
                            parameters.put("logout_yes_btn", "yes");
                            AXAAnalytics.logEvent("logout", "logout_alert", parameters);

                            return true;
                        }else if (1 == msg.what) {
                            walletDialog.dismiss();
                            HashMap<String, String> parameters = new HashMap<>();
                            parameters.put("logout_cancel_btn", "yes");
                            AXAAnalytics.logEvent("mobile_payment", "logout_alert", parameters);
                            return true;
                        }
                        return false;
                    }

                }));
                walletDialog.setCancelable(true);
                walletDialog.show();
            }
        } catch (Exception ex) {
            // An exception thrown while building or showing the dialog is only logged, and the
            // method goes on to the final analytics call.
            Logger.logDebug(TAG, "ERROR : " + ex);
        }
        // Logged every time logout runs, even when an exception was caught, so one confirmed
        // logout produces two "logout_alert" events.
        AXAAnalytics.logEvent("logout", "logout_alert", null);
    }

    /**
     * Common exit for the pay-at-register choice, the exit timeout and the fetch-error alert: it
     * cancels the idle timers and then finishes with RESULT_CANCELED.
     */
    private void goHome() {
        if (firstTimeHandler != null) {
            firstTimeHandler.removeCallbacksAndMessages(null);
        }
        if (secondTimeHandler != null) {
            secondTimeHandler.removeCallbacksAndMessages(null);
        }
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Left empty so the back key does nothing; the screen closes only through its buttons, dialog
     * choices or timeouts.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
    }

    /**
     * Only request code 1 is handled. RESULT_OK refetches the cards with a progress dialog.
     * RESULT_CANCELED passes the cancellation on to this activity's caller. Any other result code
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Blocks button taps during the refetch; handleMessage calls
                    // resetOperationRunning when the reply arrives.
                    operationRunning = true;
                    showCheckoutProgress(getString(R.string.wallet_please_wait));
                    Handler retriveCardHandler = new Handler(this);
                    retrieveCards(Preferences.getCustomerID(this), retriveCardHandler);
                }
                if (resultCode == RESULT_CANCELED) {
                    if (firstTimeHandler != null) {
                        firstTimeHandler.removeCallbacksAndMessages(null);
                    }
                    if (secondTimeHandler != null) {
                        secondTimeHandler.removeCallbacksAndMessages(null);
                    }
                    Intent paymentcarddIentent = new Intent();
                    setResult(RESULT_CANCELED, paymentcarddIentent);
                    finish();
                    return;
                }

                break;
        }
    }

    /**
     * Clears any pending prompt and posts a new one for 60000 ms later. Showing the prompt arms
     * setSecondTimeout at once, so the second prompt's clock starts when the first prompt appears,
     * not when it is answered. For example, with no taps after onCreate at 0 s, the first prompt
     * appears at 60 s and the second at 120 s.
     */
    private void setFirstTimeout() {
        try {
            if (firstTimeHandler != null) {
                firstTimeHandler.removeCallbacksAndMessages(null);
            }
            firstTimeHandler.postDelayed(new Runnable() {
                public void run() {
                    if (Utility.isGL()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WalletCheckoutCardsActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.wallet_alert_default_timeout_first));
                        // The pay-at-register choice leaves the screen with RESULT_CANCELED after
                        // cancelling both timers.
                        builder.setNegativeButton(getString(R.string.wallet_alert_button_payregister), (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            if (firstTimeHandler != null) {
                                firstTimeHandler.removeCallbacksAndMessages(null);
                            }
                            if (secondTimeHandler != null) {
                                secondTimeHandler.removeCallbacksAndMessages(null);
                            }
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        });
                        // Yes only dismisses the prompt; the second timer armed just below keeps
                        // running.
                        builder.setPositiveButton(getString(R.string.wallet_alert_button_yes), (dialogInterface, i) -> dialogInterface.dismiss());
                        builder.create().show();
                        setSecondTimeout();
                    } else {
                        // In the non-GL form, any open WalletDialog, such as a logout or
                        // pay-at-register prompt, is closed first because this prompt takes over
                        // the shared field.
                        dismissWalletDialog();
                        walletDialog = new WalletDialog(WalletCheckoutCardsActivity.this, null, getString(R.string.wallet_alert_default_timeout_first), getString(R.string.wallet_alert_button_yes), getString(R.string.wallet_alert_button_payregister), new Handler(msg -> {
                            walletDialog.dismiss();

                            // what 0 is the yes choice and only dismisses; what 1 is the
                            // pay-at-register choice and leaves with RESULT_CANCELED.
                            if(msg.what == 0) {

                                walletDialog.dismiss();

                                return true;
                            }else if (1 == msg.what) {
                                walletDialog.dismiss();
                                if (firstTimeHandler != null) {
                                    firstTimeHandler.removeCallbacksAndMessages(null);
                                }
                                if (secondTimeHandler != null) {
                                    secondTimeHandler.removeCallbacksAndMessages(null);
                                }
                                Intent intent = new Intent();
                                setResult(RESULT_CANCELED, intent);
                                finish();

                                return true;
                            }

                            return false;
                        }));
                        walletDialog.setCancelable(true);
                        walletDialog.show();
                        setSecondTimeout();
                    }

                }
            }, 60000);
        } catch (Exception ex) {
            Logger.logDebug(TAG, "ERROR : " + ex);
        }
    }

    /**
     * 60000 ms after being armed, it shows an OK-only dialog. OK cancels both timers and finishes
     * with RESULT_CANCELED.
     */
    private void setSecondTimeout() {
        try {
            if (secondTimeHandler != null) {
                secondTimeHandler.removeCallbacksAndMessages(null);
            }
            secondTimeHandler.postDelayed( () -> {
                if (Utility.isGL()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WalletCheckoutCardsActivity.this);
                    builder.setMessage(getString(R.string.wallet_alert_default_timeout_second));
                    builder.setCancelable(false);
                    builder.setNeutralButton(getString(R.string.wallet_alert_button_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (firstTimeHandler != null) {
                                firstTimeHandler.removeCallbacksAndMessages(null);
                            }
                            if (secondTimeHandler != null) {
                                secondTimeHandler.removeCallbacksAndMessages(null);
                            }
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    });
                    builder.create().show();
                } else {
                    // The GL dialog field and any earlier walletDialog are dismissed before
                    // walletDialog is replaced.
                    dismissDialog();
                    dismissWalletDialog();
                    // Passing null as the second button text gives a single-button dialog.
                    walletDialog = new WalletDialog(WalletCheckoutCardsActivity.this, null, getString(R.string.wallet_alert_default_timeout_second), getString(R.string.wallet_alert_button_OK), null, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // The dialog is dismissed for every message, but only what 0 leaves
                            // the screen; the method returns true for all values.
                            walletDialog.dismiss();
                            if(msg.what == 0) {
                            if (firstTimeHandler != null) {
                                firstTimeHandler.removeCallbacksAndMessages(null);
                            }
                            if (secondTimeHandler != null) {
                                secondTimeHandler.removeCallbacksAndMessages(null);
                            }
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();
                            }
                            return true;
                        }

                    }));
                    walletDialog.show();
                }
            }, 60000);
        } catch (Exception ex) {
            Logger.logDebug(TAG, "ERROR : " + ex);
        }
    }

    /**
     * 30000 ms after the pay-at-register prompt opens, closes that prompt in either form and shows
     * a non-cancelable alert that reuses the second-timeout text. Its OK tags the timeout and
     * leaves through goHome. This alert is always a platform AlertDialog, whatever Utility.isGL()
     * returns.
     */
    private void exitDialogTimeout() {
        try {
            // Each call creates a new handler and stores it in the field, which lets an answer to
            // the prompt cancel the pending timeout.
            exitDialogTimeoutHandler = new Handler();
            exitDialogTimeoutHandler.postDelayed( () -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(WalletCheckoutCardsActivity.this);
                builder.setMessage(getString(R.string.wallet_alert_default_timeout_second));
                builder.setCancelable(false);
                // Only the GL flow creates payAtRegDialog
                if (payAtRegDialog != null) {
                    payAtRegDialog.dismiss();
                }
                dismissWalletDialog();
                builder.setNeutralButton(getString(R.string.wallet_alert_button_OK), (dialogInterface, i) -> {
                    Utility.tagEvent("mobile_payment", "pay_at_register", "TIMEOUT");
                    goHome();
                });
                builder.create().show();
            }, 30000);
        } catch (Exception ex) {
            Logger.logDebug(TAG, "ERROR : " + ex);
        }
    }


    /**
     * Used after a failed card fetch. OK tags the event as "ERROR" and leaves through goHome, so a
     * failed fetch ends this screen with RESULT_CANCELED.
     */
    private void showAlert(String text) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(text)
                    .setCancelable(false)
                    .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            Utility.tagEvent("mobile_payment", "pay_at_register", "ERROR");
                            goHome();
                        }
                    })
                    .create().show();
        } catch (Exception ex) {
            Logger.logDebug(TAG, "ERROR : " + ex);
        }
    }

    /***
     * Handler for the retrieve cards response; shows the cards or an error alert.
     */
    @Override
    public boolean handleMessage(Message msg) {

        // The progress dialog is hidden first, whatever the outcome.
        hideCheckoutProgress();


        // A missing message or reply object counts as a failed service call. It is logged, the
        // debounce is reset and no alert is shown.
        if (msg == null || msg.obj == null) {
            Logger.logDebug(TAG, "Service Call Fail");

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("service_status", "failure");
            AXAAnalytics.logEvent("mobile_payment", "wallet_cards_failure", parameters);

            resetOperationRunning();
            return false;
        } else if (msg.obj instanceof WalletRetrieveCardsObject) {
            WalletRetrieveCardsObject cardsObject = (WalletRetrieveCardsObject) msg.obj;
            if (cardsObject.getSuccess()) {
                // A successful reply replaces the adapter's list and shows the card pane.
                listAdapter.setPaymentAccountList(cardsObject.getCardsList());
                listAdapter.notifyDataSetChanged();
                llCards.setVisibility(View.VISIBLE);
                llNoCards.setVisibility(View.GONE);

                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("service_status", "success");
                AXAAnalytics.logEvent("mobile_payment", "wallet_cards_success", parameters);


            } else {
                // An unsuccessful reply shows the error alert, whose OK closes the screen.
                Logger.logDebug(TAG, "Retrieve Cards Response Fail");

                showAlert("Unable to retrieve cards. Please try again");

                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("service_status", "success");
                AXAAnalytics.logEvent("mobile_payment", "wallet_no_cards", parameters);

            }
            resetOperationRunning();
        }

        // Returning false marks the message as not consumed, so Handler goes on to its own
        // handleMessage; every path ends with false.
        return false;
    }

    @Override
    public void onClick(View view) {

        // The keyboard is hidden before the debounce check, so it happens even for a dropped tap.
        Utility.hideKeyBoard(this, handler);

        // The flag is checked and then set. For example, after a tap is accepted, a tap 300 ms
        // later is dropped, while one 1.2 s later passes once the delayed reset has run.
        if (this.operationRunning) {
            Logger.logError(TAG, "Operation Running");
            return;
        } else {
            this.operationRunning = true;
        }

        if (view == btnContinue) {
            onContinueButtonClick();
            // Returns here because onContinueButtonClick posts its own reset.
            return;
        } else if (view == btnPayRegister) {

            // This path uses Utility.isInternetConnected, while the continue path uses
            // Utility.isAnyNetworkConnected.
            if (!Utility.isInternetConnected(this)) {
                GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops), getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(getString(R.string.in_store_ssid))));
                AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                resetOperationRunning();
                return;
            }
            onPayAtRegisterButtonClick();
        }

        // Posted after the pay-at-register prompt opens, and for any other view that reaches this
        // method.
        resetOperationRunning();
    }

}
