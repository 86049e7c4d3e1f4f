/*
 * Shows a wallet migration notice, rendered from an HTML asset, and lets the user have an email
 * sent to the address held by WalletMainActivity. Tapping send disables the button, swaps its
 * label and passes a one-item list holding the email to Encryption, which replies to
 * encryptionHandler. That handler starts a TriggerEmail request with the encrypted value and
 * token, and TriggerEmail replies to triggerEmailHandler. The second handler re-enables the button
 * and then shows either the sent panel or an error. Both handlers touch the UI only while the
 * fragment is attached, and onDetach drops pending work on the encryption and timeout handlers.
 */
package com.dravitro.wallet.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.objects.EncryptedDataVO;
import com.dravitro.wallet.objects.ErrorVO;
import com.dravitro.wallet.objects.WalletBaseVO;
import com.dravitro.wallet.security.Encryption;
import com.dravitro.wallet.webservices.TriggerEmail;
import com.telrovan.mcscan.R;

import java.util.ArrayList;

/**
 * Fragment to disclose the wallet migration to the user
 */

public class WalletMigrationMessageFragment extends Fragment {
    public static final String TAG = "WalletMigrationMessageFragment";
    TextView txtMigrationMessage;
    TextView txtSecurityUpdate;
    TextView txtcheckEmail;
    TextView txtErrorInfo;
    TextView txtEmailSent;
    LinearLayout llSendEmail;
    LinearLayout llEmailSent;
    LinearLayout llErrorLayout;
    ImageView imgError;
    Button btnSend;
    Button btnEnterPin;
    Button btnPayRegister;
    ScrollView scrollMain;
    /**
     * Created only by delayAndGoBack; onDestroyView and onDetach cancel its pending back
     * navigation.
     */
    Handler timeoutHandler;
    /**
     * Receives the asynchronous result of Encryption.getEncryptedString; onDetach clears and nulls
     * it.
     */
    private Handler encryptionHandler;
    /**
     * Passed to TriggerEmail, which reports the server reply here; onDetach leaves it in place.
     */
    private Handler triggerEmailHandler;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            txtSecurityUpdate.setVisibility(View.VISIBLE);
            txtMigrationMessage.setVisibility(View.VISIBLE);
            txtcheckEmail.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            txtSecurityUpdate.setVisibility(View.VISIBLE);
            txtMigrationMessage.setVisibility(View.VISIBLE);
            txtcheckEmail.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.VISIBLE);
        }

    };


    /**
     * Handler(Callback) binds each handler to the looper of the thread that constructs the
     * fragment, so replies arrive on that thread.
     */
    public WalletMigrationMessageFragment() {
        encryptionHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // When detached, the message is only logged and consumed (returns true) without
                // touching any view.
                if (getActivity() != null && isAdded()) {
                    // An EncryptedDataVO means encryption succeeded and an ErrorVO means it
                    // failed; any other object falls through and nothing changes.
                    if (msg.obj instanceof EncryptedDataVO) {
                        try {
                            EncryptedDataVO encryptedDataVO = (EncryptedDataVO) msg.obj;
                            TriggerEmail triggerEmail = new TriggerEmail(getActivity(), triggerEmailHandler);
                            // Only index 0 is read because the send click encrypts a one-item list
                            // holding the user's email; "profileupdate" and the encryption token
                            // go with it.
                            triggerEmail.setParams((String) encryptedDataVO.getEncryptedArray().get(0), "profileupdate", encryptedDataVO.getToken());
                            triggerEmail.execute();
                        } catch (Exception e) {
                            if (getActivity() != null && isAdded()) {
                                enableFields(true);
                                showLoading(getString(R.string.wallet_button_verify));
                                // With no network the offline message is shown and logged, and the
                                // early return skips the generic error below.
                                if (!Utility.isAnyNetworkConnected(getActivity())) {
                                    String errorNoInternet = getString(R.string.dialog_no_internet_message);
                                    showLoginError(true, errorNoInternet);
                                    AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                                    return false;
                                }
                            }
                            String errorUnknown = getString(R.string.wallet_error_unknown);
                            showLoginError(true, errorUnknown);

                        }

                    }
                    // An encryption failure takes the same recovery path as an exception above:
                    // re-enable, restore the label, then pick the offline or unknown-error
                    // message.
                    if (msg.obj instanceof ErrorVO) {
                        if (getActivity() != null && isAdded()) {
                            enableFields(true);
                            showLoading(getString(R.string.wallet_button_verify));
                            if (!Utility.isAnyNetworkConnected(getActivity())) {
                                String errorNoInternet = getString(R.string.dialog_no_internet_message);
                                showLoginError(true, errorNoInternet);
                                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                                return false;
                            }
                        }
                        String errorUnknown = getString(R.string.wallet_error_unknown);
                        showLoginError(true, errorUnknown);
                    }
                    // Handled messages return false; only the detached case returns true.
                    return false;
                } else {
                    Logger.logError(TAG, "Fragment Popped or Activity NULL in Trigger Mail");
                    return true;
                }
            }
        });


        triggerEmailHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // This runs before the attachment check, so the button is re-enabled whatever
                // state the fragment is in.
                enableFields(true);
                if (getActivity() != null && isAdded()) {
                    showLoading(getString(R.string.wallet_button_verify));
                    // A null message or null payload counts as an unexpected failure and shows the
                    // unknown-error text.
                    if (msg != null && !(msg.obj == null)) {
                        if (msg.obj instanceof WalletBaseVO) {
                            WalletBaseVO walletBaseVO = (WalletBaseVO) msg.obj;
                            // On success the sent panel replaces the send panel and walletBack is
                            // scheduled 3000 ms later.
                            if (walletBaseVO.getSuccess()) {
                                Logger.logInfo(TAG, "Forgot password Success");
                                showEmailSent(true);
                                delayAndGoBack();

                                return true;
                            } else {
                                Logger.logError(TAG, "Error Sending Email");
                                // For these three codes the sent panel is shown but no back
                                // navigation is scheduled. Any other failure code shows the
                                // server's own message.
                                if (938 == walletBaseVO.getCode() || 1038 == walletBaseVO.getCode() || 1039 == walletBaseVO.getCode()) {
                                    showEmailSent(true);
                                    return true;
                                } else {
                                    showLoginError(true, walletBaseVO.getMessage());
                                }
                            }
                        }
                    } else {
                        Logger.logError(TAG, "Unexpected error in forgot password");
                        String errorUnknown = getString(R.string.wallet_error_unknown);
                        showLoginError(true, errorUnknown);
                        return true;
                    }
                }
                // A payload that is not a WalletBaseVO only gets the button re-enabled and
                // relabelled.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_migration_message, null);
        setRetainInstance(false);
        initViews(rootView);
        Utility.setupUI(rootView, getActivity());
        ((WalletMainActivity) this.getActivity()).setUpWalletActionBar(true, getString(R.string.wallet_title_setup), false);
        AXAAnalytics.logEvent("wallet", "wallet_migration_screen_open_event", null);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets to the send panel, so the form shows again when the user returns to
        // this screen.
        showEmailSent(false);
        if (getActivity() != null && isAdded()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

    }

    private void initViews(View view) {
        txtMigrationMessage = (TextView) view.findViewById(R.id.txtMigrationMessage);
        txtErrorInfo = (TextView) view.findViewById(R.id.text_error_info);
        txtEmailSent = (TextView) view.findViewById(R.id.text_email_sent);
        txtcheckEmail = (TextView) view.findViewById(R.id.text_check_email);
        llSendEmail = (LinearLayout) view.findViewById(R.id.linear_send_email);
        llEmailSent = (LinearLayout) view.findViewById(R.id.linear_email_sent);
        llErrorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        imgError = (ImageView) view.findViewById(R.id.error_image);
        txtSecurityUpdate = (TextView) view.findViewById(R.id.text_card_info);
        // showEmailSent needs both panel layouts, which are found just above; it runs before
        // btnSend is assigned because it doesn't use the button.
        showEmailSent(false);
        btnSend = (Button) view.findViewById(R.id.button_send);

        txtSecurityUpdate.setVisibility(View.VISIBLE);
        txtMigrationMessage.setVisibility(View.VISIBLE);
        txtcheckEmail.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.VISIBLE);
        // The notice text comes from an HTML asset, not a string resource.
        String htmlStr = Utility.readFileFromAssets(getActivity(), "wallet_migration_message.html");
        Utility.setHtmlInTV(txtMigrationMessage, htmlStr);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first blocks repeat taps while the request runs. The offline branch
                // and both handlers enable the button again.
                enableFields(false);
                Utility.hideKeyBoard(getActivity());
                if (!Utility.isAnyNetworkConnected(getActivity())) {
                    String errorNoInternet = getString(R.string.dialog_no_internet_message);
                    showLoginError(true, errorNoInternet);
                    AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                    enableFields(true);
                    return;
                }
                String accessMsg = getString(R.string.fgt_pwd_sending_email);
                showLoading(accessMsg);
                // With a null message showLoginError takes its else branch, which clears and hides
                // any earlier inline error.
                showLoginError(false, null);
                // The order in this list fixes the index the encryption handler reads: the email
                // is element 0.
                ArrayList<String> list = new ArrayList<>();
                String userEmailId = ((WalletMainActivity) (getActivity())).getUserEmailAddress();
                list.add(userEmailId);
                // The reply arrives later on encryptionHandler, and the button stays disabled
                // until then.
                Encryption.getEncryptedString(getActivity(), list, null, encryptionHandler);
                AXAAnalytics.logEvent("wallet", "wallet_migration_screen_btn_verify_event", null);
            }
        });

        btnEnterPin = (Button) view.findViewById(R.id.button_enterpin);
        btnEnterPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the activity's fragment 2 in place of sending an email.
                Utility.hideKeyBoard(getActivity());
                ((WalletMainActivity) getActivity()).loadFragment(2, true, null);
            }
        });

        btnPayRegister = (Button) view.findViewById(R.id.button_pay_at_register);
        // The pay-at-register option shows only while the activity reports an active checkout.
        btnPayRegister.setVisibility(((WalletMainActivity) getActivity()).isInCheckout() ? View.VISIBLE : View.GONE);
        btnPayRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WalletMainActivity) getActivity()).showNeverMindAlert();
            }
        });
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending delayed walletBack so it doesn't fire for a view that is gone.
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacksAndMessages(null);
    }


    /**
     * The show flag is ignored: a non-empty message shows an error, and null or empty clears it.
     * When isGL is false the message appears as a dialog and the inline layout is untouched. Any
     * exception here is swallowed.
     */
    private void showLoginError(boolean show, String errorMsg) {
        try {
            if (errorMsg != null && !errorMsg.equalsIgnoreCase("")) {

                if (!Utility.isGL()) {
                    GenericDialogs.showAlertDialog(getActivity(), null, errorMsg);
                    return;
                }

                llErrorLayout.setVisibility(View.VISIBLE);
                txtErrorInfo.setText(errorMsg);
            } else {
                txtErrorInfo.setText("");
                llErrorLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex){
            // errors while showing the message are ignored
        }
    }

    /**
     * The only loading cue is the send button's text. The handlers set it back to the verify
     * label.
     */
    private void showLoading(String buttonName) {
        btnSend.setText(buttonName);
    }

    /**
     * Keeps the send and sent panels mutually exclusive: exactly one is visible.
     */
    public void showEmailSent(boolean show) {
        if (show) {
            llSendEmail.setVisibility(View.GONE);
            llEmailSent.setVisibility(View.VISIBLE);

        } else {
            llEmailSent.setVisibility(View.GONE);
            llSendEmail.setVisibility(View.VISIBLE);
        }
    }

    private void enableFields(boolean isEnabled) {
        btnSend.setEnabled(isEnabled);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.logInfo(TAG, "Removing Trigger Email Fragment");

        // Removing the messages and nulling the handler means no late encryption result can start
        // an email after detach.
        if (encryptionHandler != null) {
            encryptionHandler.removeCallbacksAndMessages(null);
            encryptionHandler = null;
            Logger.logInfo(TAG, "Removing encryptionHandler Handler Trigger Email Fragment");
        }

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
            Logger.logInfo(TAG, "Removing timeoutHandler Handler Trigger Email Fragment");
        }
    }

    /**
     * Each call replaces timeoutHandler with a new Handler. The isAdded check keeps walletBack
     * from running if the fragment left within the 3000 ms.
     */
    private void delayAndGoBack() {
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    ((WalletMainActivity) getActivity()).walletBack();
                }
            }
        }, 3000L);
    }

}
