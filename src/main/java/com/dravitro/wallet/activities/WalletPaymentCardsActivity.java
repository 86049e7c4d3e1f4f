/*
 * Shows the signed-in user's saved payment cards and lets them add a card, delete a card, set a
 * default card, log out or delete the whole wallet. Card requests go out through walletHandler,
 * and their replies come back into handleMessage, which picks one of four panels through showView.
 * The isOperationRunning guard is shared by the button clicks and the adapter callbacks; it is set
 * when an action starts and cleared one second after resetOperationRunning is called. Wallet
 * deletion is a chain of steps: email confirmation, password entry, RSA key generation, an
 * EncryptionService call, then a DeleteWalletService call, with each reply going to
 * walletDeleteEncryptionHandler. The static iconDialog holds the profile dialog that opens the
 * logout and delete flows.
 */
package com.dravitro.wallet.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.dialogs.IconDialog;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.ShortcutUtils;
import com.dravitro.util.Utility;
import com.dravitro.wallet.adapters.WalletPaymentListAdapter;
import com.dravitro.wallet.dialogs.LogoutAlert;
import com.dravitro.wallet.dialogs.WalletDeleteDialog;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.loginradius.LoginRadius;
import com.dravitro.wallet.objects.AESEncryptionKeyVO;
import com.dravitro.wallet.objects.DeleteWalletResponse;
import com.dravitro.wallet.objects.ErrorVO;
import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.objects.WalletDeleteCardObject;
import com.dravitro.wallet.objects.WalletRetrieveCardsObject;
import com.dravitro.wallet.security.DecryptRsa;
import com.dravitro.wallet.security.Encryption;
import com.dravitro.wallet.security.GenerateKeys;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.ScreenUtils;
import com.dravitro.wallet.utils.WalletUtils;
import com.dravitro.wallet.webservices.DeleteWalletService;
import com.dravitro.wallet.webservices.EncryptionService;
import com.loginradius.androidsdk.helper.ErrorResponse;
import com.loginradius.androidsdk.resource.LoginUtil;
import com.telrovan.mcscan.R;

/**
 * The activity plays several roles: it is the Handler.Callback behind walletHandler, the click
 * listener for three buttons and the email view, and both WalletPaymentListAdapter callbacks, so
 * card-row actions land in deleteAccount and setDefault.
 */
public class WalletPaymentCardsActivity extends BaseWalletActivity implements Handler.Callback, View.OnClickListener, WalletPaymentListAdapter.DeleteAccount, WalletPaymentListAdapter.SetDefault {

    private static final String TAG = "WalletPaymentCardsActivity";
    /**
     * Gets the raw card list from every successful retrieve reply in handleMessage, including a
     * null list.
     */
    private WalletPaymentListAdapter _cardListAdapter;
    /**
     * Read once in onCreate and reused for every retrieve, delete and set-default request,
     * including reloads started by the add-card broadcast.
     */
    private String customerId;
    /**
     * Set true when a click or adapter action starts and cleared only by the delayed runnable in
     * resetOperationRunning, so any tap that arrives while it is true is dropped.
     */
    private boolean isOperationRunning;
    private LogoutAlert _logoutAlert;
    /**
     * Shared by showLogoutAlert and showDeleteWalletDialog, so only one of those two dialogs can
     * be started at a time; each dialog's handler sets it back to false when it gets a reply.
     */
    private boolean _logoutClicked;
    /**
     * Holds either the card-delete confirmation or the session-expired dialog; dismissWalletDialog
     * runs before each new one is made, so the old one is closed before the field is overwritten.
     */
    private WalletDialog walletDialog;
    /**
     * Built in onCreate with this activity as its callback, so request replies are handled by
     * handleMessage on the main thread.
     */
    Handler walletHandler;
    /**
     * A plain main-thread Handler used only to post the delayed guard reset; it is created in
     * onCreate, which runs before onResume first calls resetOperationRunning.
     */
    Handler handler;
    TextView txtNoCards;
    LinearLayout llCards, llNoCards, llNoWallet, llProgress;
    ListView lstCards;
    Button btnAddPayment, btnContinue, btnRetry;
    TextView custEmail;

    private WalletDeleteDialog walletDeleteDialog;
    /**
     * Static so that the static showProfileAlert and closeIconDialog can reach it; the
     * profile-icon click checks it to avoid opening a second profile dialog.
     */
    public static IconDialog iconDialog;
    /**
     * Filled in showDeleteWalletDialog, then used to encrypt the delete request and to format the
     * success message.
     */
    String emailAddress;
    /**
     * Kept so that walletDeleteEncryptionHandler can encrypt the password once the AES key reply
     * arrives.
     */
    private String userPassword;
    /**
     * Replaced on each successful generateSecurityKeys call; its private key must belong to the
     * same pair whose public key was sent to EncryptionService, or the AES key cannot be
     * decrypted.
     */
    private GenerateKeys rsaObject;
    /**
     * Counts wrong-password replies over repeated delete attempts within this activity instance;
     * handleWalletDeleteFailure resets it after the third.
     */
    int pwdCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the guard each time the screen returns to the foreground, for example after the
        // add-payment screen closes, so a guard left set by an earlier action does not block taps.
        resetOperationRunning();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_payment_cards);
        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        // The progress panel (flag 103) is shown before any data loads, so the empty card and
        // no-card panels never appear briefly.
        showView(103);
        setUpWalletActionBar(false, getString(R.string.wallet_title_paymentcardlist), true);
        Preferences.setIsWalletOpen(true);
        // Must exist before the retrieveCards call below, which is given this handler to reply to.
        walletHandler = new Handler(this);
        handler = new Handler();

        customerId = Preferences.getCustomerID(getApplicationContext());
        // Clears the stored default-payment value before the card list is fetched.
        resetPaydiantDefaults();
        showView(103);
        // The reply reaches handleMessage as a WalletRetrieveCardsObject, or as a null message or
        // object, which shows the no-wallet panel.
        retrieveCards(customerId, walletHandler);

        // From here on, a successful add on another screen triggers a reload through
        // addCardListener.
        initAddCardBC();
        _logoutClicked = false;
        isOperationRunning = false;

        AXAAnalytics.disableAnalyticsScreenshot();
    }

    void initAddCardBC() {
        // Registered with the local broadcast manager; onDestroy unregisters the same receiver
        // object, so the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(addCardListener,
                new IntentFilter("wallet_add_card"));
    }

    /**
     * Reloads the list when another screen broadcasts "wallet_add_card" with a true status.
     */
    private BroadcastReceiver addCardListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            Logger.logInfo(TAG, "");
            // Bundle.getBoolean returns false when the key is absent, so a broadcast without the
            // status extra is treated as a failed add.
            boolean isSuccess = extras.getBoolean("wallet_add_card_status");
            if (isSuccess) {
                // The progress panel covers the old list until the new retrieve reply replaces it.
                showView(103);
                retrieveCards(customerId, walletHandler);
            } else {
                Logger.logError(TAG, "Adding Card Failed");
            }
        }
    };

    /**
     * Writes null under WALLET_PAYMENT_DEFAULT, which SharedPreferences treats the same as
     * removing the key.
     */
    private void resetPaydiantDefaults() {
        SharedPreferences myPreference =
                getSharedPreferences("WALLET_PREF", MODE_PRIVATE);
        SharedPreferences.Editor editor = myPreference.edit();
        editor.putString("WALLET_PAYMENT_DEFAULT", null);
        // commit writes synchronously, so the key is already cleared when retrieveCards runs next
        // in onCreate.
        editor.commit();
    }

    private void initViews() {
        txtNoCards = findViewById(R.id.text_no_cards);
        llCards = findViewById(R.id.linear_cards);
        llNoCards = findViewById(R.id.linear_nocards);
        llNoWallet = findViewById(R.id.linear_no_wallet);
        llProgress = findViewById(R.id.linProgress);
        lstCards = findViewById(R.id.list_payment_cards);
        btnAddPayment = findViewById(R.id.button_add_payment);
        custEmail = findViewById(R.id.custEmail);
        btnContinue = findViewById(R.id.button_continue);
        btnRetry = findViewById(R.id.button_retry);

        btnAddPayment.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        btnRetry.setOnClickListener(this);

        // The activity is passed for all three constructor arguments; it implements both adapter
        // callback interfaces, so row actions call back into deleteAccount and setDefault.
        _cardListAdapter = new WalletPaymentListAdapter(this, this, this);
        lstCards.setAdapter(_cardListAdapter);
        custEmail.setOnClickListener(this);
        // The email view starts hidden; showCustomerInfo sets only its text, not its visibility.
        custEmail.setVisibility(View.GONE);
    }

    /**
     * Reads the stored login data on a background thread, then posts the text update back to the
     * view's UI thread, because views may only be changed there.
     */
    public void showCustomerInfo() {
        new Thread(new Runnable() {
            public void run() {
                final LRLoginVO loginVO = Preferences.getLRLoginData(getApplicationContext());
                if (loginVO != null) {
                    custEmail.post(new Runnable() {
                        public void run() {
                            try {
                                // Any null in the profile, email-info or address chain throws
                                // here; the exception is caught and logged, so the text simply
                                // stays unchanged.
                                custEmail.setText(loginVO.getLrProfile().getEmailInfo().getEmailAddress());
                            } catch (Exception e) {
                                Logger.logInfo(TAG, "Unable to set Customer Info.");
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes an open wallet dialog so it does not outlive its activity window.
        if (walletDialog != null && walletDialog.isShowing()) {
            walletDialog.dismiss();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addCardListener);
        // Clears the static iconDialog so the static field no longer refers to a dialog built on
        // this destroyed activity.
        closeIconDialog();
    }

    /**
     * showView calls this first, so after flags 100 to 103 exactly one of the four panels is
     * visible.
     */
    private void hideCards() {
        llCards.setVisibility(View.GONE);
        llNoCards.setVisibility(View.GONE);
        llNoWallet.setVisibility(View.GONE);
        llProgress.setVisibility(View.GONE);
    }

    /**
     * onCreate calls this with (false, title, true), which hides the back control and shows the
     * profile icon; the profile icon opens the profile dialog, and its choices lead on to logout
     * or wallet deletion.
     */
    public void setUpWalletActionBar(boolean isBackNeeded, String title, boolean isProfile) {
        View customActionBarView = setUpActionBarForWallet(this);
        if (customActionBarView != null) {
            ((TextView) customActionBarView.findViewById(R.id.title)).setText(title);
            if (isBackNeeded) {
                customActionBarView.findViewById(R.id.back).setVisibility(View.VISIBLE);
            } else {
                customActionBarView.findViewById(R.id.back).setVisibility(View.GONE);
            }
            if (isProfile) {
                customActionBarView.findViewById(R.id.profileIcon).setVisibility(View.VISIBLE);
            } else {
                customActionBarView.findViewById(R.id.profileIcon).setVisibility(View.GONE);
            }
            customActionBarView.findViewById(R.id.profileIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap while the profile dialog is already open does nothing, so
                    // dialogs cannot stack up.
                    if (iconDialog == null || !iconDialog.isShowing()) {
                        showProfileAlert(WalletPaymentCardsActivity.this, new Handler(new Handler.Callback() {
                            public boolean handleMessage(Message message) {
                                // 3: delete account, 2: logout
                                if (3 == message.what) {
                                    // The profile dialog is closed before the next dialog opens,
                                    // so it does not stay underneath.
                                    closeIconDialog();
                                    showDeleteWalletDialog();
                                    AXAAnalytics.logEvent("wallet", "wallet_profile_delete_account_button_tap", null);
                                    return true;
                                }
                                if (2 == message.what) {
                                    closeIconDialog();
                                    showLogoutAlert();
                                    return true;
                                }
                                // Any other what value is not handled here.
                                return false;
                            }
                        }));
                    }
                }
            });

            customActionBarView.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves the wallet for the home screen instead of going back through the activity stack;
        // it passes false, as Continue does, while logout and wallet deletion pass true.
        ScreenUtils.goBackHomeFromWallet(this, false);
    }

    /**
     * Handles replies to walletHandler and chooses what to do from the reply object's type. For
     * example, a successful retrieve with two cards shows panel 100, a successful retrieve with an
     * empty or null list shows panel 101, and a failed retrieve goes to showException with id 2,
     * which shows panel 102 unless the error code is 906.
     */
    @Override
    public boolean handleMessage(Message message) {
        // The guard is reset first, before any null checks, so every reply frees the buttons one
        // second later whatever its outcome.
        resetOperationRunning();
        if (message == null || message.obj == null) {
            Logger.logDebug(TAG, "Backend Fail");
            Utility.tagEvent("wallet_payment_cards", "wallet", "ERROR");
            dismissWalletProgress();
            // A null reply shows the no-wallet panel, online or offline, so the progress panel
            // never stays on screen.
            showView(102);
            return false;
        }

        if (message.obj instanceof WalletRetrieveCardsObject) {
            WalletRetrieveCardsObject retrieveCardsObject = (WalletRetrieveCardsObject) message.obj;
            boolean isSuccess = retrieveCardsObject.getSuccess();
            int errorCode = retrieveCardsObject.getCode();
            String errorMsg = retrieveCardsObject.getMessage();
            if (isSuccess) {
                // A successful retrieve marks the customer as existing in preferences, even when
                // the list is empty.
                Preferences.setCustomerExists(this, true);
                if (retrieveCardsObject.getCardsList() != null && retrieveCardsObject.getCardsList().size() > 0) {
                    setPaymentCardsList(retrieveCardsObject.getCardsList());
                    showView(100);
                } else {
                    setPaymentCardsList(null);
                    showView(101);
                }
                // The adapter receives the list exactly as it arrived, so it may get null when the
                // response has no cards.
                _cardListAdapter.setPaymentAccountList(retrieveCardsObject.getCardsList());
                _cardListAdapter.notifyDataSetChanged();
                dismissWalletProgress();
            } else {
                Logger.logDebug(TAG, "Retrieve Cards Response Fail");
                dismissWalletProgress();
                // message.arg1 is passed as the request code and is only written to the log.
                showException(2, message.arg1, errorCode, errorMsg);
            }
            Logger.logDebug(TAG, "Retrieve Cards response :" + isSuccess);
            return true;
        } else if (message.obj instanceof WalletDeleteCardObject) {
            // deleteCard was started behind a progress dialog from the confirmation handler, so
            // that dialog is closed before any outcome is shown.
            dismissWalletProgress();
            WalletDeleteCardObject deleteCardsObject = (WalletDeleteCardObject) message.obj;
            boolean isSuccess = deleteCardsObject.getSuccess();
            int errorCode = deleteCardsObject.getCode();
            String errorMsg = deleteCardsObject.getMessage();
            if (isSuccess) {
                Utility.tagEvent("wallet_payment_cards", "wallet_delete_card", "LR_SUCCESS");
                GenericDialogs.showAlertDialog(this, null, getString(R.string.wallet_alert_delete_card_success), true);
                // After a successful delete the list is fetched again, so the removed card
                // disappears once the new reply arrives.
                showView(103);
                retrieveCards(customerId, walletHandler);
                AXAAnalytics.logEvent("wallet", "retrieve_wallet_retry", null);
                AXAAnalytics.logEvent("wallet", "wallet_delete_card_success", null);
            } else {
                // Error code 906 returns before any reload; showException shows the
                // session-expired dialog and leaves the current panel as it is.
                if (906 == deleteCardsObject.getCode()) {
                    showException(906, message.arg1, errorCode, errorMsg);
                    return true;
                }
                Logger.logDebug(TAG, "Delete Card Response Fail");
                // For other failures, id 1 shows an alert, and the list is still reloaded so it
                // matches the server.
                showException(1, message.arg1, errorCode, errorMsg);
                showView(103);
                retrieveCards(customerId, walletHandler);
                AXAAnalytics.logEvent("wallet", "retrieve_wallet_retry", null);
                AXAAnalytics.logEvent("wallet", "wallet_delete_card_fail", null);
                AXAAnalytics.logEvent("wallet", "wallet_delete_card_failure_response", Utility.getAnalyticsHashMap(errorCode, Utility.objectToString(deleteCardsObject)));
            }
            Logger.logDebug(TAG, "Delete Card response :" + isSuccess);
            return true;
        }
        // Any other reply type is not handled here and returns false.
        return false;
    }

    /**
     * 100: cards list, 101: no cards, 102: no wallet, 103: progress
     */
    private void showView(int flag) {
        // An unknown flag leaves all four panels hidden and the two buttons as they were.
        hideCards();
        switch (flag) {
            case 101:
                llNoCards.setVisibility(View.VISIBLE);
                // The card-list and no-card panels both offer Add Payment and Continue, and
                // Continue keeps its normal label.
                btnAddPayment.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.VISIBLE);
                btnContinue.setText(R.string.wallet_button_continue);
                break;

            case 100:
                llCards.setVisibility(View.VISIBLE);
                btnAddPayment.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.VISIBLE);
                btnContinue.setText(R.string.wallet_button_continue);
                break;

            case 102:
                llNoWallet.setVisibility(View.VISIBLE);
                // With no wallet, adding is hidden and Continue is relabelled as a try-later exit.
                btnAddPayment.setVisibility(View.GONE);
                btnContinue.setVisibility(View.VISIBLE);
                btnContinue.setText(R.string.wallet_button_try_later);
                break;

            case 103:
                llProgress.setVisibility(View.VISIBLE);
                // While loading, both buttons are hidden, so no add or continue action can start
                // mid-request.
                btnAddPayment.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Show dialog only when the screen active
     *
     * @param id      1 for card deletion, 2 for card retrieval
     * @param errCode Error code related to backend
     */
    private void showException(int id, int requestCode, int errCode, String errMsg) {
        try {
            // No dialog is shown once the activity is finishing or destroyed, because a dialog
            // cannot be attached to a dead window.
            if (isFinishing() || isDestroyed()) {
                Logger.logError(TAG, "Activity is finished");
                return;
            }
            Logger.logError(TAG, "Exception, Http Code: " + requestCode);

            // Error code 906 takes priority over the id: it replaces any open wallet dialog with a
            // session-expired dialog built from the server message.
            if (906 == errCode) {
                dismissWalletDialog();
                if (!isFinishing()) {
                    walletDialog = WalletUtils.displaySessionExpired(this, errMsg);
                    walletDialog.show();
                }
                return;
            }

            switch (id) {
                case 2:
                    showView(102);
                    break;

                case 1:
                    int msg_id = R.string.wallet_alert_delete_card_failed;
                    // For a failed delete, the alert text depends on the network state: offline
                    // gives the no-internet message, online gives the delete-failed message.
                    if (!Utility.isAnyNetworkConnected(this)) {
                        msg_id = R.string.dialog_no_internet_message;
                    }
                    GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops), getString(msg_id));
                    break;

                default:
                    // Any other id also falls back to the no-wallet panel.
                    showView(102);
                    break;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Exception " + e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // A second tap inside the guard window is ignored; for example, a double tap on Retry
        // sends only one request.
        if (isOperationRunning) {
            Logger.logError(TAG, "Click Running");
            return;
        }
        isOperationRunning = true;

        if (btnAddPayment == view) {
            if (!Utility.isAnyNetworkConnected(this)) {
                GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                // When offline, user interaction is turned back on and the guard is reset, since
                // no screen or request follows.
                ScreenUtils.enableUserInteraction(this, true);
                resetOperationRunning();
                return;
            }
            openWalletPaymentScreen();
            // The guard resets right after the next screen opens; new cards come back later
            // through the add-card broadcast.
            resetOperationRunning();
        } else if (btnContinue == view) {
            ScreenUtils.goBackHomeFromWallet(this, false);
            AXAAnalytics.logEvent("wallet", "continue", null);
            resetOperationRunning();
        } else if (btnRetry == view) {
            // Retry leaves the guard set; handleMessage resets it when the retrieve reply arrives.
            showView(103);
            AXAAnalytics.logEvent("wallet", "retrieve_wallet_retry", null);
            retrieveCards(customerId, walletHandler);
        } else if (custEmail == view) {
            LRLoginVO lrLoginVo = Preferences.getLRLoginData(getApplicationContext());
            // Invalidates the stored access token and shows a toast; the guard resets only inside
            // this callback.
            LoginRadius.instance().invalidateToken(lrLoginVo.getAccessToken(), new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    Utility.showToast(getApplicationContext(), "Invalidated Access Token.");
                    resetOperationRunning();
                    return false;
                }
            }), getApplicationContext());
        } else {
            resetOperationRunning();
        }
    }

    private void openWalletPaymentScreen() {
        Intent intent = new Intent(this, WalletPaymentActivity.class);
        // Passes the extra "fragmentValue" as 101 to WalletPaymentActivity.
        intent.putExtra("fragmentValue", 101);
        startActivity(intent);
    }

    @Override
    public void deleteAccount(final String accountName, final String accountNo) {
        // Checks and sets the shared guard, so a delete tap is dropped while another action is
        // still running.
        if (isOperationRunning) {
            Logger.logError(TAG, "Delete is already running.");
            return;
        }
        isOperationRunning = true;
        if (!Utility.isAnyNetworkConnected(this)) {
            GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            resetOperationRunning();
            return;
        }

        // The guard stays set while the dialog is open; it is released by choosing No, or by
        // handleMessage when the delete reply arrives.
        showCardDeleteConfirmationDialog(accountName, accountNo);
    }

    /**
     * Clears the running-operation guard after a short delay.
     */
    public void resetOperationRunning() {
        // The runnable runs on the main thread 1000 ms later; for example, a reply at time 0 frees
        // the guard at 1 s, and taps before that are still dropped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isOperationRunning = false;
            }
        }, 1000);
    }


    @Override
    public void setDefault(final String accountName, final String accountNo) {
        isOperationRunning = true;
        if (!Utility.isAnyNetworkConnected(this)) {
            GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            resetOperationRunning();
            return;
        }
        showWalletProgress(getString(R.string.wallet_please_wait));
        setDefaultCard(customerId, accountName, accountNo, walletHandler);
    }

    /**
     * Dismisses the wallet dialog if it is showing
     */
    private void dismissWalletDialog() {
        // The field is nulled only when the dialog was showing; a dialog that was already
        // dismissed stays referenced until it is replaced.
        if (walletDialog != null && walletDialog.isShowing()) {
            walletDialog.dismiss();
            walletDialog = null;
        }
    }

    /**
     * Asks for confirmation before deleting; what 0 (Yes) shows progress and sends deleteCard to
     * walletHandler, and what 1 (No) releases the guard, since no request follows.
     */
    private void showCardDeleteConfirmationDialog(final String accountName, final String accountNo) {
        if (!isFinishing()) {
            dismissWalletDialog();
            walletDialog = new WalletDialog(this, null, getString(R.string.wallet_alert_card_delete),
                    getString(R.string.wallet_alert_button_yes), getString(R.string.wallet_alert_button_no), new Handler(new Handler.Callback() {
                public boolean handleMessage(Message message) {
                    walletDialog.dismiss();
                    if (0 == message.what) {
                        showWalletProgress(getString(R.string.wallet_please_wait));
                        deleteCard(customerId, accountName, accountNo, walletHandler);
                        Utility.tagEvent("wallet_payment_cards", "wallet_delete_card", "BUTTON_TAP");
                        return true;
                    }
                    if (1 == message.what) {
                        walletDialog.dismiss();
                        resetOperationRunning();
                        return true;
                    }
                    return false;
                }
            }));
            walletDialog.show();
        }
    }

    private void showLogoutAlert() {
        // If a logout alert or delete flow is already open, a second request is ignored.
        if (_logoutClicked) {
            return;
        }
        _logoutClicked = true;
        _logoutAlert = new LogoutAlert(this, new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                _logoutAlert.dismiss();
                _logoutClicked = false;
                // Only arg1 equal to 1 logs out: it removes the transaction-history shortcut,
                // closes the profile dialog and returns home with true; any reply clears the flag.
                if (message.arg1 == 1) {
                    ShortcutUtils.removeShortCut(WalletPaymentCardsActivity.this, getString(R.string.shortcut_transaction_history_id));
                    closeIconDialog();
                    ScreenUtils.goBackHomeFromWallet(WalletPaymentCardsActivity.this, true);
                }
                return true;
            }
        }));
        _logoutAlert.show();
    }

    /**
     * Replaces any existing profile dialog so only one is held; it cannot be cancelled, so it
     * closes only through a choice that its handler receives.
     */
    public static void showProfileAlert(Context context, Handler handler) {
        if (iconDialog != null) {
            iconDialog.dismiss();
        }
        iconDialog = new IconDialog(context, context.getString(R.string.delete_profile_title), "",
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon, null), null, null, false, false, handler);
        iconDialog.setCancelable(false);
        iconDialog.show();

        AXAAnalytics.logEvent("wallet", "wallet_profile_open", null);
    }

    public void showDeleteWalletDialog() {
        if (_logoutClicked) {
            return;
        }
        _logoutClicked = true;
        LRLoginVO loginVO = Preferences.getLRLoginData(getApplicationContext());
        // The email is read from the stored login data and kept in the field, because the
        // encryption step and the success message use it later.
        emailAddress = loginVO.getLrProfile().getEmailInfo().getEmailAddress();

        if (!isFinishing()) {
            dismissWalletDeleteDialog();
            walletDeleteDialog = new WalletDeleteDialog(this, null, getString(R.string.delete_wallet_confirm_msg),
                    emailAddress, false,
                    getString(R.string.delete_wallet_ok_btn), getString(R.string.delete_wallet_cancel_btn),
                    new Handler(new Handler.Callback() {
                        // Each reply clears the shared flag; what 0 moves on to password entry,
                        // and what 1 just closes the dialog.
                        public boolean handleMessage(Message message) {
                            _logoutClicked = false;
                            walletDeleteDialog.dismiss();
                            if (0 == message.what) {
                                AXAAnalytics.logEvent("wallet", "wallet_profile_delete_email_view_delete", null);

                                showConfirmPasswordDialog();
                                return true;
                            }
                            if (1 == message.what) {
                                AXAAnalytics.logEvent("wallet", "wallet_profile_delete_email_view_cancel", null);

                                walletDeleteDialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    }));
            walletDeleteDialog.show();
            AXAAnalytics.logEvent("wallet", "wallet_profile_delete_email_view", null);
        }
    }

    /**
     * Builds the password-entry dialog. This step is reached from the email confirmation and again
     * after an incorrect-password alert.
     */
    public void showConfirmPasswordDialog() {
        if (!isFinishing()) {
            dismissWalletDeleteDialog();
            walletDeleteDialog = new WalletDeleteDialog(this, null, getString(R.string.delete_wallet_pwd_confirm_msg),
                    null, true,
                    getString(R.string.delete_wallet_ok_btn), getString(R.string.delete_wallet_cancel_btn),
                    new Handler(new Handler.Callback() {
                        public boolean handleMessage(Message message) {
                            if (0 == message.what) {
                                String password = walletDeleteDialog.getPassword();
                                // An empty password does nothing but returns true, so the dialog
                                // stays open for another try.
                                if (password != null && !password.equalsIgnoreCase("")) {
                                    walletDeleteDialog.dismiss();
                                    // showConnectionError shows an alert only when the device is
                                    // offline; the delete flow starts either way.
                                    showConnectionError();
                                    walletDeleteDialog.clearPasswordField();
                                    startDeleteWalletFlow(emailAddress, password);
                                    // The password is stored after the flow starts; the AES key
                                    // reply that reads it comes back later through
                                    // walletDeleteEncryptionHandler.
                                    userPassword = password;
                                    AXAAnalytics.logEvent("wallet", "wallet_profile_delete_password_view_delete", null);
                                }
                                return true;
                            }
                            if (1 == message.what) {
                                AXAAnalytics.logEvent("wallet", "wallet_profile_delete_password_view_cancel", null);

                                walletDeleteDialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    }));
            walletDeleteDialog.show();
            AXAAnalytics.logEvent("wallet", "wallet_profile_delete_password_view", null);
        }
    }

    /**
     * Single OK-button failure dialog; OK also closes the profile dialog, which ends the delete
     * flow.
     */
    public void showDeleteFailureDialog(String title, String message) {
        if (!isFinishing()) {
            dismissWalletDeleteDialog();
            walletDeleteDialog = new WalletDeleteDialog(this, title, message, null, false,
                    getString(R.string.wallet_alert_button_OK), null, new Handler(new Handler.Callback() {
                public boolean handleMessage(Message message) {
                    walletDeleteDialog.dismiss();
                    if (0 == message.what) {
                        walletDeleteDialog.dismiss();
                        closeIconDialog();
                        return true;
                    }
                    return false;
                }
            }));
            walletDeleteDialog.show();
        }
    }

    /**
     * OK removes the transaction-history shortcut and returns home with true, as the logout path
     * does.
     */
    public void showDeleteSuccessDialog(String title, String message) {
        if (!isFinishing()) {
            dismissWalletDeleteDialog();
            walletDeleteDialog = new WalletDeleteDialog(this, null, message, null, false,
                    getString(R.string.wallet_alert_button_OK), null, new Handler(new Handler.Callback() {
                public boolean handleMessage(Message message) {
                    walletDeleteDialog.dismiss();
                    if (0 == message.what) {
                        walletDeleteDialog.dismiss();
                        ShortcutUtils.removeShortCut(WalletPaymentCardsActivity.this, getString(R.string.shortcut_transaction_history_id));
                        ScreenUtils.goBackHomeFromWallet(WalletPaymentCardsActivity.this, true);
                        return true;
                    }
                    return false;
                }
            }));
            walletDeleteDialog.show();
        }
    }

    /**
     * OK reopens password entry, so the user can try again while pwdCount keeps counting.
     */
    public void showIncorrectPasswordDialog(String title, String message) {
        if (!isFinishing()) {
            dismissWalletDeleteDialog();
            walletDeleteDialog = new WalletDeleteDialog(this, title, message, null, false,
                    getString(R.string.wallet_alert_button_OK), null, new Handler(new Handler.Callback() {
                public boolean handleMessage(Message message) {
                    walletDeleteDialog.dismiss();
                    if (0 == message.what) {
                        showConfirmPasswordDialog();
                        return true;
                    }
                    return false;
                }
            }));
            walletDeleteDialog.show();
        }
    }

    private void dismissWalletDeleteDialog() {
        if (walletDeleteDialog != null && walletDeleteDialog.isShowing()) {
            walletDeleteDialog.dismiss();
            walletDeleteDialog = null;
        }
    }

    /**
     * Clearing the static field lets the profile icon open a new dialog later.
     */
    public static void closeIconDialog() {
        if (iconDialog != null) {
            iconDialog.dismiss();
            iconDialog = null;
        }
    }

    /**
     * One handler receives replies from both EncryptionService and DeleteWalletService and
     * branches on the reply type: an AES key starts the encrypted delete request, an ErrorVO goes
     * to handleWalletDeleteFailure, and a DeleteWalletResponse logs the user out and clears stored
     * login state.
     */
    private Handler walletDeleteEncryptionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //getting the returned message object from handler
            Logger.logError(TAG, "deleteWalletHandler returned ");
            if (msg == null || msg.obj == null) {
                dismissWalletProgress();
                return false;
            }

            if (msg.obj instanceof AESEncryptionKeyVO) {
                AESEncryptionKeyVO aesEncryptionKeyVO = (AESEncryptionKeyVO) msg.obj;
                String aesKeyResponse = aesEncryptionKeyVO.getKey();
                dismissWalletProgress();
                // A missing or empty key ends the flow; an alert appears only when offline, and
                // the failure is logged to analytics with arg1.
                if (aesKeyResponse == null || aesKeyResponse.isEmpty()) {
                    dismissWalletProgress();
                    showConnectionError();
                    AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_fail", null);
                    AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_fail_response", Utility.getAnalyticsHashMap(msg.arg1, Utility.objectToString(aesEncryptionKeyVO)));
                    return true;
                }

                Logger.logError(TAG, "2. AesKey : received");
                AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_success", null);
                // The private key from the pair generated in startDeleteWalletFlow is
                // Base64-encoded with NO_WRAP into a single-line string for DecryptRsa.
                String privateKeyStr = Base64.encodeToString(rsaObject.getPrivateKey().getEncoded(), Base64.NO_WRAP);
                String decryptedAes = null;
                try {
                    decryptedAes = DecryptRsa.decryptByPrivateKey(aesKeyResponse, privateKeyStr);
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                }

                Logger.logError(TAG, "3. decryptedAes : " + (decryptedAes != null ? "received" : "null"));
                // A failed decryption leaves decryptedAes null, which stops the flow here before
                // any delete request is sent.
                if (decryptedAes == null) {
                    showConnectionError();
                    return false;
                }
                String encryptedEmail = null, encryptedPwd = null;
                try {
                    Logger.logError(TAG, "Password for encryption " + (userPassword != null ? "set" : "null"));
                    // The email and password are both encrypted with the decrypted AES key; if
                    // either call fails, the delete request is not sent.
                    encryptedEmail = Encryption.encryptData(emailAddress, decryptedAes);
                    encryptedPwd = Encryption.encryptData(userPassword, decryptedAes);
                } catch (Exception e) {
                    Logger.logError(TAG, e);
                }
                Logger.logError(TAG, "4. encryptedEamil : " + (encryptedEmail != null ? "set" : "null"));
                Logger.logError(TAG, "5. encryptedPwd : " + (encryptedPwd != null ? "set" : "null"));
                if (encryptedEmail == null || encryptedPwd == null) {
                    showConnectionError();
                    return false;
                }

                // The delete service reports back to this same handler, so its reply re-enters
                // this method.
                DeleteWalletService popupService = new DeleteWalletService(getApplicationContext(), walletDeleteEncryptionHandler);
                popupService.setParams(encryptedEmail, encryptedPwd);
                popupService.execute();
            }

            if (msg.obj instanceof ErrorVO) {
                dismissWalletProgress();
                handleWalletDeleteFailure(msg);
            }

            if (msg.obj instanceof DeleteWalletResponse) {
                //Delete Wallet success
                dismissWalletProgress();
                DeleteWalletResponse deleteWalletResponse = (DeleteWalletResponse) msg.obj;
                String message = deleteWalletResponse.getMessage();
                Context context = WalletPaymentCardsActivity.this;

                String token = Preferences.getAccessToken(context);
                Logger.logError(TAG, "LR access token : " + (token != null ? "present" : "null"));
                LoginUtil loginUtil = new LoginUtil(WalletPaymentCardsActivity.this);
                Logger.logError(TAG, "Trying to logout");
                // The logout callback only logs its result; the code below does not wait for it.
                loginUtil.logout(token, new LoginUtil.LogoutCallBack() {
                    @Override
                    public void Response(Boolean isLogout, Boolean isError, ErrorResponse errorResponse) {
                        if (isLogout) {
                            Logger.logError(TAG, "Logged out successfully.");
                        }
                        if (isError) {
                            Logger.logError(TAG, "LR Logging out Failed..." + errorResponse.getDescription());
                        }
                    }
                });
                // Stored login data, customer flag and touch-ID setting are cleared at once,
                // whatever the logout outcome.
                Preferences.setLRLoginData(context, null);
                Preferences.setCustomerExists(context, false);
                Preferences.setTouchIDEnabled(context, false);

                // The success message is formatted with the deleted account's email.
                WalletPaymentCardsActivity.this.showDeleteSuccessDialog(null, getString(R.string.delete_wallet_success_msg, emailAddress));
            }
            return false;
        }
    });

    /**
     * Shows progress, generates a fresh RSA pair, and sends its Base64 public key, the access
     * token and the password to EncryptionService; the encrypted AES key comes back to
     * walletDeleteEncryptionHandler.
     */
    public void startDeleteWalletFlow(String emailAddress, String Password) {
        showWalletProgress(getString(R.string.wallet_please_wait));
        // Get security keys
        generateSecurityKeys();

        if (rsaObject != null) {

            // createKeys runs before the public key is read, so the key sent and the private key
            // used later come from the same pair.
            rsaObject.createKeys();
            String publicKeyStr = Base64.encodeToString(rsaObject.getPublicKey().getEncoded(), Base64.NO_WRAP);
            String accesToken = Preferences.getAccessToken(this);
            Logger.logError(TAG, "publicKey : " + (publicKeyStr != null ? "present" : "null"));
            Logger.logError(TAG, "Access token : " + (accesToken != null ? "present" : "null"));

            EncryptionService encryptionservice = new EncryptionService(this, walletDeleteEncryptionHandler);
            encryptionservice.setParams(publicKeyStr, accesToken, Password);
            encryptionservice.execute();
        } else {
            // If no key object exists, an alert is shown only when offline.
            if (!Utility.isAnyNetworkConnected(this)) {
                GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                resetOperationRunning();
            }
        }
    }

    /**
     * Generates RSA Public and Private key
     */
    public void generateSecurityKeys() {
        try {
            // The argument 2048 is the RSA key size in bits. If generation throws, the field keeps
            // its previous value, which is null on the first attempt.
            rsaObject = new GenerateKeys(2048);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Shows the no-internet alert only when no network is connected; when online it shows nothing.
     */
    private void showConnectionError() {
        if (!Utility.isAnyNetworkConnected(this)) {
            GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
        }
    }

    /**
     * Turns an ErrorVO delete reply into a dialog. The offline check comes first and returns
     * early, so a failure caused by lost connectivity does not count as a password attempt.
     */
    private void handleWalletDeleteFailure(Message msg) {
        ErrorVO errorVO = (ErrorVO) msg.obj;
        int errorCode = errorVO.getErrorCode();
        Logger.logError(TAG, "Delete wallet Failure Error Code: " + errorCode);
        if (!Utility.isAnyNetworkConnected(this)) {
            // Device is not connected to the network
            GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops), getString(R.string.dialog_no_internet_message));
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            return;
        }
        if (966 == errorCode || 938 == errorCode) {
            //wrong password error
            pwdCount++;
            if (pwdCount >= 3) {
                //Limit reached, display Password changed message
                AXAAnalytics.logEvent("wallet", "wallet_profile_delete_password_attempt_reached_alert", null);

                this.showDeleteFailureDialog(null, getString(R.string.delete_wallet_password_failed_msg));
                pwdCount = 0;
            } else {
                AXAAnalytics.logEvent("wallet", "wallet_profile_delete_incorrect_password_alert", null);

                //Show incorrect password error
                this.showIncorrectPasswordDialog(null, errorVO.getMessage());

            }
        } else if (991 == errorCode || 1130 == errorCode ||
                1220 == errorCode || 1198 == errorCode) {
            // These four codes share one alert, which shows the server's own message.
            AXAAnalytics.logEvent("wallet", "wallet_profile_delete_account_locked_alert", null);

            //Account locked error
            this.showDeleteFailureDialog(null, errorVO.getMessage());

        } else
        {
            // Any other code gets the generic failure title and message from resources.
            AXAAnalytics.logEvent("wallet", "wallet_profile_delete_error_deleting_alert", null);

            this.showDeleteFailureDialog(getString(R.string.delete_wallet_failure_title), getString(R.string.delete_wallet_failure_msg));

        }

    }

}
