/*
 * Shows the signed-in customer's transaction history. onCreate first shows a location alert, and
 * only acknowledging that alert starts fetchTransactions. fetchTransactions runs
 * WalletRetrieveTransactionsService, which reports back through retrieveTransactionHandler. The
 * handler then fills the list through setTransactionAdapter, shows an error text, or opens a
 * session-expired dialog. Two pieces of state are shared across these steps:
 * getTransactionsRunning guards against overlapping requests, and walletDialog holds whichever
 * dialog was last shown so the next one can close it.
 */
package com.dravitro.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.FontUtils;
import com.dravitro.util.Logger;
import com.dravitro.wallet.activities.BaseWalletActivity;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.objects.TransactionObject;
import com.dravitro.wallet.objects.WalletRetrieveTransactionsObject;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.webservices.WalletRetrieveTransactionsService;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionsActivity extends BaseWalletActivity {

    private static final String TAG = TransactionsActivity.class.getSimpleName();
    /**
     * Set in retrieveTransactions and cleared when the handler receives the reply. While it is
     * set, fetchTransactions returns without starting a second request.
     */
    private boolean getTransactionsRunning;
    private RecyclerView transactionRecycler;
    private TextView noTransactionsView;
    /**
     * Replaced by showTransactionLocationAlert and displaySessionExpired, and read by
     * dismissDialog and fetchTransactions to close whatever is still open.
     */
    private WalletDialog walletDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_transactions);
        // prevent screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setTitleBar();
        getTransactionsRunning = false;
        transactionRecycler = (RecyclerView) findViewById(R.id.transactionsRecycler);
        noTransactionsView = (TextView) findViewById(R.id.noTransactionsAvailableView);
        Preferences.setIsWalletOpen(true);

        // The list is not loaded yet; loading waits until the user confirms this dialog.
        showTransactionLocationAlert();

        FontUtils.setRegularFont(noTransactionsView);

        AXAAnalytics.logEvent("transaction_history", "wallet_transaction_history_open", null);
    }

    /**
     * Returns without a request when one is already running or the list already has rows. Because
     * of this, a second confirmation after a successful load does not reload the list.
     */
    private void fetchTransactions() {
        if (walletDialog != null && walletDialog.isShowing()) {
            walletDialog.dismiss();
        }

        if (getTransactionsRunning) {
            return;
        }

        if (transactionRecycler.getAdapter() != null && transactionRecycler.getAdapter().getItemCount() > 0) {
            return;
        } else {
            showWalletProgress(getString(R.string.please_wait_message));
            retrieveTransactions(Preferences.getCustomerID(getApplicationContext()));
        }
    }

    public void setTitleBar() {
        View topBar = setUpActionBarForWallet(this);
        if (topBar != null) {
            topBar.findViewById(R.id.logout).setVisibility(View.GONE);
            topBar.findViewById(R.id.profileIcon).setVisibility(View.GONE);
            setCustomTitle(getString(R.string.transaction_history));
            setUpBackButton(topBar);
        }
    }

    /**
     * For an empty list, the no-transactions text is shown and the reply is still logged as a
     * success, with the message attached. The method returns before any adapter is set, so the
     * recycler stays hidden.
     */
    private void setTransactionAdapter(List<TransactionObject> transactionList) {
        if (transactionList.isEmpty()) {
            showErrorInfo(R.string.no_transactions_available);
            Map<String, String> params = new HashMap<>();
            params.put("message", getString(R.string.no_transactions_available));
            AXAAnalytics.logEvent("transaction_history", "wallet_transaction_history_retrieve_trn_success", params);
            return;
        }

        // The error text and the list share the screen, so the error text is hidden before the
        // list is shown.
        noTransactionsView.setVisibility(View.GONE);
        transactionRecycler.setVisibility(View.VISIBLE);
        TransactionsAdapter transactionsAdapter = new TransactionsAdapter(this, transactionList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        transactionRecycler.setLayoutManager(mLayoutManager);
        transactionRecycler.setItemAnimator(new DefaultItemAnimator());
        transactionRecycler.setAdapter(transactionsAdapter);
        AXAAnalytics.uploadScreenshot(this,"Wallet Transaction History Screen");
    }

    void setUpBackButton(View topBar) {
        TextView backButton = (TextView) topBar.findViewById(R.id.back);
        if (backButton != null) {
            backButton.setText(getString(R.string.back));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Closes any open dialog first. WalletMainActivity is started, with the given extras, only
     * when the dialog's message has what equal to 0; any other value just dismisses the dialog.
     */
    protected void displaySessionExpired() {
        dismissDialog();
        walletDialog = new WalletDialog(this, null, getString(R.string.wallet_error_login_expire), getString(R.string.dialog_ok), null, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                walletDialog.dismiss();
                if (msg.what == 0) {
                    Intent logoutIntent = new Intent(TransactionsActivity.this, WalletMainActivity.class);
                    logoutIntent.putExtra("type", 1006);
                    logoutIntent.putExtra("expiretype", 1007);
                    startActivityForResult(logoutIntent, 20000);
                }
                return true;
            }
        }));
        walletDialog.show();
    }
    /**
     * Runs on the looper of the thread that created this activity. It receives the service's
     * result object in msg.obj.
     */
    private Handler retrieveTransactionHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Cleared before any branch runs, so every reply, including a failure, allows a later
            // fetch.
            getTransactionsRunning = false;

            // Dismissed before any branch so the progress never stays over the error text or the
            // session-expired dialog.
            dismissWalletProgress();

            Map<String, String> params = new HashMap<>();

            // A non-null obj of some other type skips every branch and returns false, leaving the
            // screen unchanged.
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletRetrieveTransactionsObject) {
                    WalletRetrieveTransactionsObject obj = (WalletRetrieveTransactionsObject) msg.obj;
                    boolean isSuccess = obj.getSuccess();
                    Logger.logInfo(TAG, "Retrieve Transactions response :" + isSuccess);

                    params.put("service_status", isSuccess ? "success" : "failure");

                    if (isSuccess) {
                        List<TransactionObject> transactionList;
                        // Code 906 is treated as an expired session even when the reply reports
                        // success, so it is checked before the list is used.
                        if (906 == obj.getCode()) {
                            displaySessionExpired();
                            params.put("message", getString(R.string.access_token_expired_msg));
                            AXAAnalytics.logEvent("transaction_history", "wallet_transaction_history_retrieve_trn_fail", params);
                        } else {
                            AXAAnalytics.logEvent("transaction_history", "wallet_transaction_history_retrieve_trn_success", null);
                            transactionList = obj.getTransactionsList();
                            setTransactionAdapter(transactionList);
                        }
                        return true;
                    } else {
                        Logger.logInfo(TAG, "Retrieve Transactions Response Fail");
                        int errorCode = obj.getCode();
                        // The failure path repeats the same 906 check before falling back to the
                        // generic error text.
                        if (errorCode == 906) {
                            displaySessionExpired();
                            params.put("message", getString(R.string.access_token_expired_msg));
                            AXAAnalytics.logEvent("transaction_history", "wallet_transaction_history_retrieve_trn_fail", params);
                            return true;
                        }
                        params.put("message", getString(R.string.wallet_alert_retrieve_card_fail2));
                        AXAAnalytics.logEvent("transaction_history", "wallet_transaction_history_retrieve_trn_fail", params);
                        showErrorInfo(R.string.wallet_alert_retrieve_card_fail2);
                    }
                    return true;
                }
            } else {
                Logger.logInfo(TAG, "Retrieve Transactions Fail");
                showErrorInfo(R.string.wallet_alert_retrieve_card_fail2);
                params.put("message", getString(R.string.wallet_alert_retrieve_card_fail2));
                AXAAnalytics.logEvent("transaction_history", "wallet_transaction_history_retrieve_trn_fail", params);
            }
            return false;
        }
    });

    private void showTransactionLocationAlert() {
        dismissDialog();
        walletDialog = new WalletDialog(this, null, getString(R.string.alert_transaction_location), getString(R.string.wallet_alert_button_OK), null, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                walletDialog.dismiss();
                fetchTransactions();
                return true;
            }
        }));
        walletDialog.show();
    }

    /**
     * Sets the running flag before the service starts, so a repeat call during the request is
     * blocked by fetchTransactions.
     */
    public void retrieveTransactions(String currentCustomerId) {
        getTransactionsRunning = true;
        WalletRetrieveTransactionsService retrieveTransactions = new WalletRetrieveTransactionsService(this, retrieveTransactionHandler);
        retrieveTransactions.setParams(currentCustomerId);
        retrieveTransactions.execute();
    }

    /**
     * The reference is cleared only when the dialog was showing; a dialog that is already closed
     * keeps its reference.
     */
    void dismissDialog() {
        if (walletDialog != null && walletDialog.isShowing()) {
            walletDialog.dismiss();
            walletDialog = null;
        }
    }

    /**
     * Takes a string resource id, not a numeric error code. The method hides the list and shows
     * that text in its place.
     */
    private void showErrorInfo(int errorCode) {
        transactionRecycler.setVisibility(View.GONE);
        noTransactionsView.setText(errorCode);
        noTransactionsView.setVisibility(View.VISIBLE);
    }
}
