/*
 * Hosts the wallet's setup, registration and login screens as fragments and drives the network
 * round trips behind them, ending by launching the payment-card, add-payment, transaction-history
 * or in-store payment screens. PIN, email/password and security-question logins each build a fresh
 * 2048-bit RSA key pair, send the public key to EncryptionService, RSA-decrypt the AES key that
 * comes back, AES-encrypt the secret and post a login request; each step's result arrives on its
 * own main-thread Handler. Shared fields such as loginType, sessionTokenExpired,
 * operationCancelled and isTouchIDCheckd decide which fragment loadFragment shows, what walletBack
 * does and where eventAfterPinLogin routes after success. Credentials written through the public
 * setters must be in place before startLoginFlow, doLrLoginWithQuestions or getSOTT reads them.
 * clearHandlerCallbacks drops queued responses whenever the back stack changes, the user goes back
 * or the activity is destroyed.
 */
package com.dravitro.wallet.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.biometric.BiometricCallback;
import com.dravitro.biometric.BiometricUtils;
import com.dravitro.dialogs.IconDialog;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.proximity.ProximityFlow;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Constants;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.ShortcutUtils;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletConstantValues;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.dialogs.DefaultPaymentDialog;
import com.dravitro.wallet.dialogs.LogoutAlert;
import com.dravitro.wallet.dialogs.WalletDialog;
import com.dravitro.wallet.fragments.TriggerEmailFragment;
import com.dravitro.wallet.fragments.WalletConfirmPinFragment;
import com.dravitro.wallet.fragments.WalletCreateNewFragment;
import com.dravitro.wallet.fragments.WalletCreatePinFragment;
import com.dravitro.wallet.fragments.WalletLoginFragment;
import com.dravitro.wallet.fragments.WalletMigrationMessageFragment;
import com.dravitro.wallet.fragments.WalletSecurityQuestionFragment;
import com.dravitro.wallet.fragments.WalletSetupFragment;
import com.dravitro.wallet.fragments.WalletVerifyPinFragment;
import com.dravitro.wallet.loginradius.LoginRadius;
import com.dravitro.wallet.objects.AESEncryptionKeyVO;
import com.dravitro.wallet.objects.EncryptedDataVO;
import com.dravitro.wallet.objects.ErrorVO;
import com.dravitro.wallet.objects.LRCustomFields;
import com.dravitro.wallet.objects.LREmailInfo;
import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.objects.LRPin;
import com.dravitro.wallet.objects.LRProfile;
import com.dravitro.wallet.objects.LRRetrieveSottObject;
import com.dravitro.wallet.objects.LRUserDetailsVO;
import com.dravitro.wallet.objects.PaymentCardObject;
import com.dravitro.wallet.objects.WalletCreateCustomerObject;
import com.dravitro.wallet.objects.WalletRefreshAccessTokenObject;
import com.dravitro.wallet.objects.WalletRetrieveCardsObject;
import com.dravitro.wallet.security.DecryptRsa;
import com.dravitro.wallet.security.Encryption;
import com.dravitro.wallet.security.GenerateKeys;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.wallet.utils.ScreenUtils;
import com.dravitro.wallet.utils.WalletUtils;
import com.dravitro.wallet.webservices.EncryptionService;
import com.dravitro.wallet.webservices.LRLoginByEmailService;
import com.dravitro.wallet.webservices.LRRetrieveSottService;
import com.google.gson.JsonObject;
import com.loginradius.androidsdk.helper.ErrorResponse;
import com.loginradius.androidsdk.response.config.ConfigResponse;
import com.loginradius.androidsdk.response.config.SecurityQuestions;
import com.loginradius.androidsdk.response.login.Email;
import com.loginradius.androidsdk.response.login.Profile;
import com.loginradius.androidsdk.response.register.RegisterResponse;
import com.loginradius.androidsdk.response.securityquestions.SecurityQuestionsResponse;
import com.loginradius.androidsdk.response.traditionalinterface.UserRegistration;
import com.velvatra.mobile.MobileLibrary;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity get all the required data and load it to corresponding fragment
 * based on the operation requested. This uses below internal fragments
 * <ul>
 * <li>WalletSetupFragment: set up screen</li>
 * <li>WalletCreatePinFragment: New pin screen</li>
 * <li>WalletConfirmPinFragment: Confirm pin screen</li>
 * <li>WalletCreateNewFragment: Login and password set up screen</li>
 * <li>WalletLoginFragment: Login screen</li>
 * <li>WalletSecurityQuestionFragment: Security questions screen</li>
 * <li>WalletVerifyPinFragment: Verify Pin screen</li>
 * </ul>
 */
public class WalletMainActivity extends BaseWalletActivity implements BiometricCallback, FragmentManager.OnBackStackChangedListener {

    private static final String TAG = "WalletMainActivity";
    /**
     * Request code for the location permission asked during checkout PIN login; it is the only
     * request code whose result onRequestPermissionsResult acts on.
     */
    private static final int PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION = 1001;
    /**
     * Registration and login inputs filled through the public setters. startReg sends the names,
     * email, password, PIN and security answers, while the email-login flows send userEmailAddress
     * and userPassword to EncryptionService.
     */
    private String firstName = "";
    private String lastName = "";
    private String userEmailAddress;
    private String userPassword = "";
    private String pin = "";
    private String confirmPin = "";
    /**
     * Assigned in showScreen during onCreate; loadFragment, walletBack and every back-stack helper
     * use it, so none of them can run before onCreate.
     */
    private FragmentManager fragmentManager;
    /**
     * Set to the security question fragment when that screen opens, so that onBackStackChanged
     * pops one extra entry when the user lands on the confirm-PIN screen from it.
     */
    private Fragment prevFragment;
    private View customActionbarView;
    /**
     * Selects the current flow: TYPE_LOGINPASS, TYPE_CHECKOUTPIN, TYPE_HISTORYPIN, TYPE_LOGINPIN,
     * 1006, 1000 while registering (set by getSOTT) or 0 before a flow is chosen. It drives
     * back-button handling, action bar titles, which connectivity message appears and where
     * eventAfterPinLogin sends the user.
     */
    private int loginType = 0;
    /**
     * Copied from the "expiretype" intent extra in getExtras and only exposed through
     * getExpireType.
     */
    private int expireType=0;
    /**
     * Replaced by generateSecurityKeys at the start of each login; the AES-key handlers decrypt
     * with this object's private key, so it must be the same key pair whose public key was sent
     * with the request.
     */
    private GenerateKeys rsaObject;
    private TriggerEmailFragment triggerEmailFragment;
    private WalletSecurityQuestionFragment walletSecurityQuestionFragment;
    private WalletCreatePinFragment walletCreatePinFragment;
    private WalletConfirmPinFragment walletConfirmPinFragment;
    private WalletLoginFragment walletLoginFragment;
    private WalletVerifyPinFragment walletVerifyPinFragment;
    private WalletCreateNewFragment walletCreateNewFragment;
    private WalletSetupFragment walletSetupFragment;
    private WalletMigrationMessageFragment walletMigrationMessageFragment;
    /**
     * Filled from the "cf_Config" registration schema entry in setPasswordConfiguration and read
     * by callers through getLrPasswordRegex.
     */
    private String lrPasswordRegex;
    private SecurityQuestions securityQuestions;
    private LogoutAlert logoutAlert;
    /**
     * Starts true and is not changed anywhere in this class.
     */
    private boolean isPinConfigRetrieved = true;
    /**
     * Analytics category for most events; static, so the value written by showScreen for one flow
     * is kept by later instances whose flow does not write it, e.g. the setup and default PIN
     * branches.
     */
    private static String PARENT_TAG = "wallet";
    /**
     * Passcode rules handed to the PIN screens through the getters below; apart from
     * isPasscodeMismatch, which has a setter, they keep these initial values in this class.
     */
    private boolean isPasscodeMismatch, isPasscodeAllowSameValue = false;
    private int passcodeAllowMaxLength = 4;
    private boolean  isPasscodeAllowOnlyNumeric = true;
    private String  passcodeAllowRegExpression;
    private boolean  isPasscodeAllowIncrementalVal = false;
    private SecurityQuestionsResponse[] securityQuestionsResponses;
    private WalletDialog walletDialog;
    /**
     * Static, so one profile dialog is shared by all instances; showProfileAlert dismisses any
     * previous one before replacing it and onDestroy closes it.
     */
    public static IconDialog iconDialog;
    /**
     * True when a customer ID is stored; showScreen shows the setup screen only when this is false
     * and no special launch type was given.
     */
    private boolean hasCustomer;
    private boolean authTokenStatus = false;
    /**
     * Makes retrieveDefaultPaymentMethod show the default-payment dialog only once;
     * onActivityResult clears it when the payment flow returns cancelled so the dialog can appear
     * again.
     */
    private boolean defaultPaymentAlertShown = false;
    /**
     * Guards logout against stacking several confirmation alerts; reset when the alert reports a
     * choice.
     */
    public boolean logoutClicked = false;
    private String networkType = "";
    private String selectedCardType;
    private Intent walletPaymentActivityIntent;
    private JsonObject securityQueAndAnswers;
    /**
     * Latched by onFingerPrintResponseHandler so that only the first of several biometric
     * callbacks for one prompt is acted on; invokeFingerPrintAuth clears it before each prompt.
     */
    private boolean fingerPrintResponseObtained;
    /**
     * The user's Touch ID choice; when true, each successful login or registration shows a
     * fingerprint prompt before continuing.
     */
    private boolean isTouchIDCheckd;
    /**
     * Card number of the default or chosen payment card, handed to the in-store payment flow
     * together with networkType.
     */
    private String paymentUri = "";
    private String checkoutTotal;
    private DefaultPaymentDialog defaultPaymentDialog;
    private String selectedCardNumber;
    /**
     * True when the stored session token is missing or the server rejected it; it makes
     * loadFragment(6) and the password handler treat a login as a re-login rather than a new
     * wallet login.
     */
    private boolean sessionTokenExpired;
    private String tripId;
    private Handler handler;
    private boolean popBackStackRequired = false;
    /**
     * Set by walletBack; the email-login and migration handlers check it first and drop a late
     * response instead of acting on a screen the user has left.
     */
    private boolean operationCancelled;
    /**
     * Starts as the "type" intent extra and is then reused to hold the fingerprint request type
     * (100 to 103) set by invokeFingerPrintAuth, which the biometric callbacks pass on and
     * checkFingerPrintConfigured tests.
     */
    private int type = 0;
    /**
     * Set when walletBack hits an IllegalStateException; onResume clears it and replays walletBack
     * once fragment transactions are allowed again.
     */
    private boolean handleSaveInstanceRequired = false;
    /**
     * Result of the customer-creation call; proceedToWallet reads it to choose between the
     * add-payment flow and the cards list.
     */
    private boolean createBTCustomerSuccess;
    String deviceData;

    /**
     * Receives the customer-creation result after registration, either directly from startReg or
     * after the type 101 fingerprint prompt. The result is stored through
     * Preferences.setCustomerExists, and in both cases the user moves on and this activity
     * finishes; only a null message or payload shows the registration error.
     */
    private Handler createCustomerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dismissWalletProgress();
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletCreateCustomerObject) {
                    WalletCreateCustomerObject response = (WalletCreateCustomerObject) msg.obj;
                    boolean success = response.getSuccess();
                    if (success) {
                        Logger.logInfo(TAG, "BrainTree Customer Created");
                        Preferences.setCustomerExists(WalletMainActivity.this, true);
                        createBTCustomerSuccess = true;
                    } else {
                        Logger.logInfo(TAG, "Create Customer Response Fail");
                        Preferences.setCustomerExists(WalletMainActivity.this, false);
                        createBTCustomerSuccess = false;
                        AXAAnalytics.logEvent("wallet",  "create_braintree_card_failure_response",
                                Utility.getAnalyticsHashMap(response.getCode(),
                                        Utility.objectToString((response))));
                    }
                    // createBTCustomerSuccess must be set above before this call: true opens the
                    // add-payment screen, false opens the cards list for getCustomerId().
                    proceedToWallet();
                    ShortcutUtils.addTransactionHistoryShortcut(WalletMainActivity.this);
                    if (walletSecurityQuestionFragment != null) {
                        walletSecurityQuestionFragment.resetSecLoginRunning();
                    }
                    finish();
                    Logger.logInfo(TAG, "Create Customer response :" + success);
                    return true;
                }
                // Any payload of another type only releases the security-question screen's running
                // flag and reports the message as unhandled.
                if (walletSecurityQuestionFragment != null) {
                    walletSecurityQuestionFragment.resetSecLoginRunning();
                }
                return false;

            } else {
                Logger.logInfo(TAG, "Create Customer Fail");
                if (walletSecurityQuestionFragment != null) {
                    walletSecurityQuestionFragment.resetSecLoginRunning();
                }
                showRegisterError(getString(R.string.wallet_alert_reg_error));
                return false;
            }
        }
    });

    /**
     * Handles the card list that eventAfterPinLogin requests during checkout. Connectivity is
     * checked before the payload: in checkout the in-store Wi-Fi check applies and the alert names
     * the store SSID, elsewhere any network is enough.
     */
    private Handler retrieveCardsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Cleared so that a later response is not discarded as cancelled after this one has
            // been handled.
            operationCancelled = false;
            if (walletLoginFragment != null) {
                walletLoginFragment.resetLoading();
            }
            if (isInCheckout()) {
                if (!Utility.isInternetConnected(context)) {
                    dismissWalletProgress();
                    GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                            getString(R.string.dialog_store_wifi_error_message,
                                    Utility.getWifiName(getString(R.string.in_store_ssid))));
                    AXAAnalytics.logEvent("wallet", "retrieve_wallet_fail", null);
                    AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                    return true;
                } else {
                    dismissWalletProgress();
                }
            } else {
                if (!Utility.isAnyNetworkConnected(context)) {
                    dismissWalletProgress();
                    GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                            getString(R.string.dialog_no_internet_message));
                    AXAAnalytics.logEvent("wallet", "retrieve_wallet_fail", null);
                    AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                    return true;
                } else {
                    dismissWalletProgress();
                }
            }

            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletRetrieveCardsObject) {
                    WalletRetrieveCardsObject response = (WalletRetrieveCardsObject) msg.obj;
                    if (response.getSuccess()) {
                        Logger.logInfo(TAG, "Retrieve Cards response Success");
                        Preferences.setIsWalletOpen(true);
                        // Success marks the wallet as open and passes the cards on to choose a
                        // default payment method or fall back to manual selection.
                        checkUserWallet(response.getCardsList());
                        AXAAnalytics.logEvent("wallet", "retrieve_wallet_success", null);
                    } else {
                        dismissWalletProgress();
                        Logger.logInfo(TAG, "Retrieve Cards Response Fail");
                        // The failure alert's OK sends the cancel callback, ending checkout
                        // through ScreenUtils.sendCancelCallback.
                        walletFailedAlert(null, getString(R.string.wallet_alert_retrieve_card_fail));
                        AXAAnalytics.logEvent("wallet", "retrieve_wallet_fail", null);
                        AXAAnalytics.logEvent("wallet", "retrieve_wallet_failure_response",
                                Utility.getAnalyticsHashMap(msg.arg1, Utility.objectToString((response))));
                    }
                    return true;
                } else {
                    dismissWalletProgress();
                    return false;
                }

            } else {
                dismissWalletProgress();
                Logger.logInfo(TAG, "Retrieve Cards Fail");
                GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                        getString(R.string.dialog_no_internet_message));
                AXAAnalytics.logEvent("wallet", "retrieve_wallet_fail", null);
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                return false;
            }
        }
    });

    /**
     * Result of refreshAccessToken, which onFingerPrintResponseHandler issues after a successful
     * fingerprint login (request type 100). On success the new access and refresh tokens overwrite
     * those in the stored login data, then eventAfterPinLogin routes the user by loginType.
     */
    private Handler accessTokenHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dismissWalletProgress();
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof WalletRefreshAccessTokenObject) {
                    WalletRefreshAccessTokenObject response = (WalletRefreshAccessTokenObject) msg.obj;
                    if (response.getSuccess()) {
                        Logger.logInfo(TAG, "Retrieve Cards response Success");
                        // The stored login data already supplied the refresh token for this
                        // request, so it is present here.
                        LRLoginVO loginData = Preferences.getLRLoginData(WalletMainActivity.this);
                        loginData.setAccessToken(response.getAccessToken());
                        loginData.setRefreshToken(response.getRefreshToken());
                        Preferences.setLRLoginData(WalletMainActivity.this, loginData);
                        eventAfterPinLogin();
                        AXAAnalytics.logEvent("wallet", "wallet_retrieve_access_token_call_success", null);
                        return true;
                    } else {
                        if (walletLoginFragment != null) {
                            walletLoginFragment.resetLoading();
                        }
                        Logger.logInfo(TAG, "Retrieve Cards Response Fail");
                        AXAAnalytics.logEvent("wallet", "wallet_retrieve_access_token_call_fail", null);
                        AXAAnalytics.logEvent("wallet", "wallet_retrieve_access_token_call_fail_response",
                                Utility.getAnalyticsHashMap(response.getCode(), Utility.objectToString(response)));
                        // In checkout without in-store connectivity, or with no network at all,
                        // the matching connectivity alert is shown instead of the server's
                        // message.
                        if (loginType == WalletConstantValues.TYPE_CHECKOUTPIN && !Utility.isInternetConnected(WalletMainActivity.this)) {
                            GenericDialogs.showAlertDialog(WalletMainActivity.this, getString(R.string.dialog_title_oops),
                                    getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(getString(R.string.in_store_ssid))));
                            AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                            return false;
                        } else if (!Utility.isAnyNetworkConnected(WalletMainActivity.this)) {
                            GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                                    getString(R.string.dialog_no_internet_message));
                            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                            return false;
                        } else {
                            // Code 1217 shows the server's own message in a dialog; code 1039
                            // shows the user-unavailable text on the PIN screen.
                            if (1217 == response.getCode()) {
                                GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops), response.getMessage());
                                return false;
                            } else if (1039 == response.getCode()) {
                                walletVerifyPinFragment.setAccountDeletedError(
                                        context.getResources().getString(R.string.wallet_user_unavailable));
                                return false;
                            }
                        }
                        return true;
                    }

                } else {
                    return false;
                }

            } else {
                // A null message or payload is reported through showConnectionError, which picks
                // the Wi-Fi, no-network or unknown-error text.
                Logger.logInfo(TAG, "Retrieve Cards Fail");
                showConnectionError();
            }

            return false;
        }
    });

    /**
     * Receives the PIN login result that sottTokenHandler requests through
     * loginWithPin(encryptedPin, loginPinHandler). When the PIN screen exists, its fields are
     * cleared and input is re-enabled before the payload is read, so every outcome leaves the
     * screen ready for another attempt.
     */
    private Handler loginPinHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (walletVerifyPinFragment != null) {
                dismissWalletProgress();
                walletVerifyPinFragment.clearPinFields();
                enableUserInteractionForThisWindow(true);
                if (walletSecurityQuestionFragment != null) {
                    walletSecurityQuestionFragment.resetSecLoginRunning();
                }
                if (walletVerifyPinFragment != null) {
                    walletVerifyPinFragment.resetPinLoggingIn();
                }
            }
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof LRPin) {
                    LRPin response = (LRPin) msg.obj;

                    // A response without the wallet base object is treated as a network failure.
                    if (response.getWalletBaseVO() == null) {
                        dismissWalletProgress();
                        GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                                getString(R.string.dialog_no_internet_message));
                        AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                        enableUserInteractionForThisWindow(true);
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }

                        if (walletVerifyPinFragment != null) {
                            walletVerifyPinFragment.resetPinLoggingIn();
                        }
                        return false;
                    }

                    // Session or refresh token no longer valid
                    if (response.getWalletBaseVO().getCode() == 1246
                            || response.getWalletBaseVO().getCode() == 1245) {
                        dismissWalletProgress();
                        enableUserInteractionForThisWindow(true);
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }

                        if (walletVerifyPinFragment != null) {
                            walletVerifyPinFragment.resetPinLoggingIn();
                        }
                        // The flag travels in the dialog's bundle to the email login screen, and
                        // nulling the stored session token makes any later loadFragment(6) show
                        // that login screen instead of the PIN screen.
                        sessionTokenExpired = true;
                        LRLoginVO loginData = Preferences.getLRLoginData(WalletMainActivity.this);
                        if (loginData == null) {
                            GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                                    getString(R.string.dialog_no_internet_message));
                            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                            return false;
                        }
                        loginData.setSessionToken(null);
                        Preferences.setLRLoginData(WalletMainActivity.this, loginData);
                        dismissWalletDialog();
                        // The dialog's OK (what 0) opens the email/password login (action 5)
                        // marked as a session-expiry re-login.
                        walletDialog = new WalletDialog(context, null, response.getWalletBaseVO().getMessage(),
                                getString(R.string.dialog_ok), null, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                walletDialog.dismiss();
                                if (msg.what == 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("SESSION_TOKEN_EXPIRED", sessionTokenExpired);
                                    loadFragment(5, true, bundle);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }));
                        walletDialog.show();
                        AXAAnalytics.logEvent(PARENT_TAG, "login_pin_session_token_expired", null);
                        return true;
                    } else {
                        if (response.getWalletBaseVO().getSuccess()) {
                            if (walletSecurityQuestionFragment != null) {
                                walletSecurityQuestionFragment.resetSecLoginRunning();
                            }
                            if (walletVerifyPinFragment != null) {
                                walletVerifyPinFragment.resetPinLoggingIn();
                            }
                            // Login data must already be stored from an earlier login; without it
                            // the new tokens have nowhere to go and the no-internet alert is
                            // shown.
                            LRLoginVO loginVO= Preferences.getLRLoginData(getApplicationContext());
                            if(loginVO==null){

                                dismissWalletProgress();
                                GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                                        getString(R.string.dialog_no_internet_message));
                                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                                enableUserInteractionForThisWindow(true);
                                return false;
                            }


                            loginVO.setAccessToken(response.getLrBaseVO().getAccessToken());
                            loginVO.setRefreshToken(response.getLrBaseVO().getRefreshToken());
                            Preferences.setLRLoginData(WalletMainActivity.this, loginVO);
                            // With Touch ID chosen, the fingerprint prompt (type 103) runs first
                            // and its handler calls eventAfterPinLogin; otherwise routing happens
                            // here directly.
                            if (isTouchIDCheckd) {
                                dismissWalletProgress();
                                enableUserInteractionForThisWindow(true);
                                invokeFingerPrintAuth(103);
                            } else {
                                updateMessage(getString(R.string.please_wait_message2));
                                eventAfterPinLogin();
                                ShortcutUtils.addTransactionHistoryShortcut(WalletMainActivity.this);
                            }
                            AXAAnalytics.logEvent(PARENT_TAG, "login_pin_success", null);
                        } else {
                            dismissWalletProgress();

                            // Failure: connectivity problems get the Wi-Fi or no-network alert,
                            // and only with a network present is the server's failure shown on the
                            // PIN screen.
                            if (loginType == WalletConstantValues.TYPE_CHECKOUTPIN && !Utility.isInternetConnected(WalletMainActivity.this)) {
                                GenericDialogs.showAlertDialog(WalletMainActivity.this, getString(R.string.dialog_title_oops),
                                        getString(R.string.dialog_store_wifi_error_message,
                                                Utility.getWifiName(getString(R.string.in_store_ssid))));
                                AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                                if (walletSecurityQuestionFragment != null) {
                                    walletSecurityQuestionFragment.resetSecLoginRunning();
                                }
                                if (walletVerifyPinFragment != null) {
                                    walletVerifyPinFragment.resetPinLoggingIn();
                                }
                                return false;
                            } else if (!Utility.isAnyNetworkConnected(WalletMainActivity.this)) {
                                GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                                        getString(R.string.dialog_no_internet_message));
                                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                                if (walletSecurityQuestionFragment != null) {
                                    walletSecurityQuestionFragment.resetSecLoginRunning();
                                }
                                if (walletVerifyPinFragment != null) {
                                    walletVerifyPinFragment.resetPinLoggingIn();
                                }
                                return false;
                            } else {
                                AXAAnalytics.logEvent(PARENT_TAG, "login_pin_failure", null);
                                AXAAnalytics.logEvent(PARENT_TAG, "login_by_pin_failure_response",
                                        Utility.getAnalyticsHashMap(response.getWalletBaseVO().getCode(),
                                                Utility.objectToString((response))));
                                if (walletVerifyPinFragment != null) {
                                    // Code 1039 shows the user-unavailable text; every other code
                                    // shows the server's message as a PIN error.
                                    if (response.getWalletBaseVO().getCode() == 1039) {

                                        walletVerifyPinFragment.setAccountDeletedError(
                                                context.getResources().getString(R.string.wallet_user_unavailable));
                                    } else {

                                        walletVerifyPinFragment.setError(
                                                response.getWalletBaseVO().getMessage());
                                    }
                                }
                            }
                        }
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                dismissWalletProgress();
                showConnectionError();
                AXAAnalytics.logEvent(PARENT_TAG, "login_pin_service_failure", null);
                enableUserInteractionForThisWindow(true);
                if (walletSecurityQuestionFragment != null) {
                    walletSecurityQuestionFragment.resetSecLoginRunning();
                }
                if (walletVerifyPinFragment != null) {
                    walletVerifyPinFragment.resetPinLoggingIn();
                }
                return false;
            }
        }
    });

    /**
     * Two-stage handler for security-question login started by doLrLoginWithQuestions. It first
     * receives the AES key from EncryptionService, then hands itself to LRLoginByEmailService, so
     * the same handler later receives the LRLoginVO on success or an ErrorVO on failure.
     */
    private Handler loginByEmailHandlerForSecurityQns = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // After walletBack sets operationCancelled the response is discarded, queued messages
            // are removed and the flag is cleared for the next attempt.
            if (operationCancelled) {
                clearHandlerCallbacks();
                operationCancelled = false;
                Logger.logError(TAG, "Login Screen already closed or Cancelled");
                return true;
            }
            dismissWalletProgress();

            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof LRLoginVO) {
                    // The returned login data is stored before continuing, so later screens and
                    // token refreshes read this session.
                    Preferences.setLRLoginData(getApplicationContext(), (LRLoginVO) msg.obj);
                    if (walletSecurityQuestionFragment != null) {
                        walletSecurityQuestionFragment.resetSecLoginRunning();
                    }
                    // With Touch ID chosen, the type 102 prompt runs first and its handler opens
                    // the wallet; otherwise the wallet opens now and this activity finishes.
                    if (isTouchIDCheckd) {
                        invokeFingerPrintAuth(102);
                    } else {
                        proceedToWallet();
                        ShortcutUtils.addTransactionHistoryShortcut(WalletMainActivity.this);
                        finish();
                    }
                    AXAAnalytics.logEvent("login_email_sec_q", "login_email_sec_q_success", null);
                    return true;

                } else if (msg.obj instanceof AESEncryptionKeyVO) {
                    AESEncryptionKeyVO response = (AESEncryptionKeyVO) msg.obj;
                    String returnedValue = response.getKey();
                    String decryptedAes = null;
                    String encryptedPin = null;
                    // An empty or missing key ends the attempt with the connection error and an
                    // analytics record carrying msg.arg1.
                    if (returnedValue == null || returnedValue.isEmpty()) {
                        dismissWalletProgress();
                        showConnectionError();
                        AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_fail", null);
                        AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_fail_response",
                                Utility.getAnalyticsHashMap(msg.arg1, Utility.objectToString(response)));
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                        return true;
                    } else {
                        Logger.logError(TAG, "2. AesKey obtained");
                        AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_success", null);
                    }

                    // The private key half of the pair whose public key went to EncryptionService,
                    // Base64 encoded without line breaks as DecryptRsa takes it.
                    String privateKey = Base64.encodeToString(rsaObject.getPrivateKey().getEncoded(), Base64.NO_WRAP);
                    try {
                        decryptedAes = DecryptRsa.decryptByPrivateKey(returnedValue, privateKey);
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                    }
                    Logger.logError(TAG, "3. decryptedAes obtained : " + (decryptedAes != null));
                    // The catch blocks above fall through to these null checks, so an exception
                    // and a null result take the same error path.
                    if (decryptedAes == null) {
                        showConnectionError();
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                        return false;
                    }

                    try {
                        // The secret carried in the response's pin field is encrypted with the
                        // decrypted AES key before it is sent to the login service.
                        encryptedPin = Encryption.encryptData(response.getPin(), decryptedAes);
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                    }
                    Logger.logError(TAG, "4. encryptedPin obtained : " + (encryptedPin != null));
                    if (encryptedPin == null) {
                        showConnectionError();
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                        return false;
                    }

                    // Each entry of securityQueAndAnswers keeps its key and its value is replaced
                    // by that value's AES ciphertext, e.g. two answered questions give two
                    // encrypted properties; setSecurityQueAndAnswers must have been called before
                    // this flow starts.
                    JsonObject encryptedQueAndAns = new JsonObject();
                    try{
                        for(String key : securityQueAndAnswers.keySet()){
                            String encryptedValue = Encryption.encryptData(securityQueAndAnswers.get(key).getAsString(), decryptedAes);
                            encryptedQueAndAns.addProperty(key, encryptedValue);
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, "Encryption error security qns" + e.toString());
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                    }

                    if (encryptedQueAndAns.isJsonNull()) {
                        showConnectionError();
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                        return false;
                    }

                    // The second stage is posted back to this same handler, where it arrives as
                    // LRLoginVO or ErrorVO.
                    LRLoginByEmailService loginService = new LRLoginByEmailService(getApplicationContext(), loginByEmailHandlerForSecurityQns);
                    loginService.setParams(userEmailAddress, encryptedPin, encryptedQueAndAns);
                    loginService.execute();

                }
                // A login-service failure shows its message on the security question screen
                // through handleSecQFailure.
                if (msg.obj instanceof ErrorVO) {
                    if (walletSecurityQuestionFragment != null) {
                        walletSecurityQuestionFragment.resetSecLoginRunning();
                    }
                    handleSecQFailure(msg);
                    AXAAnalytics.logEvent("login_email_sec_q", "login_email_sec_q_failure", null);
                }
                return false;
            } else {
                if(walletSecurityQuestionFragment!=null){
                    walletSecurityQuestionFragment.resetSecLoginRunning();
                }

                return false;
            }
        }
    });


    /**
     * Receives the user's security questions requested by getSecurityQuestionsForUser after a
     * first email/password login. The questions are wrapped in a SecurityQuestions object for the
     * question screen, which opens only if the login screen is still on the stack, so a response
     * arriving after the user left changes nothing visible.
     */
    private Handler secQHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof SecurityQuestionsResponse[]) {
                    securityQuestionsResponses = (SecurityQuestionsResponse[]) msg.obj;
                    securityQuestions = new SecurityQuestions();
                    securityQuestions.setQuestions(Arrays.asList(securityQuestionsResponses));
                    securityQuestions.setSecurityQuestionCount(securityQuestionsResponses.length);

                    if (ScreenUtils.fragmentAlreadyAdded(fragmentManager,
                            WalletLoginFragment.class.getName())) {
                        openSecurityQuestionsFragment(true);
                        if (walletLoginFragment != null) {
                            walletLoginFragment.resetLoading();
                        }
                        resetLoginUI();
                        operationCancelled = false;
                    }
                    return true;
                } else if (msg.obj instanceof ErrorResponse) {
                    // An ErrorResponse shows its message on the login screen through
                    // handleUserQuestionsFailure, which resets that screen.
                    handleUserQuestionsFailure(msg);
                    if (walletLoginFragment != null) {
                        walletLoginFragment.resetLoading();
                    }
                    resetLoginUI();
                    operationCancelled = false;
                    return true;
                } else {
                    return false;
                }
            } else {
                Logger.logError(TAG, "No Questions for this user.");
                if (walletLoginFragment != null) {
                    walletLoginFragment.resetLoading();
                }
                resetLoginUI();
                operationCancelled = false;
                return false;
            }
        }
    });


    /**
     * Two-stage handler for email/password login started by startLoginFlow: first the AES key from
     * EncryptionService, then, after it passes itself to LRLoginByEmailService, the LRLoginVO or
     * ErrorVO. Any response arriving once the login screen is gone is dropped and pending messages
     * are cleared.
     */
    private Handler loginWithPasswordHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.logError(TAG, "loginWithPasswordHandler returned Login Screen");
            if (!ScreenUtils.fragmentAlreadyAdded(fragmentManager, WalletLoginFragment.class.getName())) {
                Logger.logError(TAG, "Login Screen already closed");
                clearHandlerCallbacks();
                operationCancelled = false;
                if (walletCreateNewFragment != null) {
                    walletCreateNewFragment.resetLoading();
                }
                if (walletLoginFragment != null) {
                    walletLoginFragment.resetLoading();
                }
                return true;
            }
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof LRLoginVO) {
                    // sessionTokenExpired tells a re-login after session expiry, which stores the
                    // tokens and continues to the pending destination, from a new wallet login,
                    // which next asks for security questions and does not store the returned data
                    // here.
                    if (sessionTokenExpired) {
                        sessionTokenExpired = false;
                        Preferences.setLRLoginData(getApplicationContext(), (LRLoginVO) msg.obj);
                        if (isTouchIDCheckd) {
                            invokeFingerPrintAuth(103);
                        } else {
                            eventAfterPinLogin();
                            ShortcutUtils.addTransactionHistoryShortcut(WalletMainActivity.this);
                        }
                        AXAAnalytics.logEvent(PARENT_TAG, "login_email_session_expd", null);
                        if (walletCreateNewFragment != null) {
                            walletCreateNewFragment.resetLoading();
                        }
                        if (walletLoginFragment != null) {
                            walletLoginFragment.enableFields(true);
                            walletLoginFragment.setLoginButtonText(getString(R.string.wallet_button_login));
                            walletLoginFragment.clearFields();
                            walletLoginFragment.resetLoading();
                            dismissWalletProgress();
                        }
                        operationCancelled = false;
                        return true;
                    } else {
                        sessionTokenExpired = false;
                        getSecurityQuestionsForUser();
                        AXAAnalytics.logEvent(PARENT_TAG, "login_email_success", null);
                        return true;
                    }

                } else if (msg.obj instanceof AESEncryptionKeyVO) {
                    // Same key exchange as the other AES handlers: an empty key, a failed RSA
                    // decryption or a failed AES encryption each end with the connection error and
                    // the login screen reset.
                    AESEncryptionKeyVO response = (AESEncryptionKeyVO) msg.obj;
                    String returnedValue = response.getKey();
                    String decryptedAes = null;
                    String encryptedPin = null;
                    if (returnedValue == null || returnedValue.isEmpty()) {
                        dismissWalletProgress();
                        showConnectionError();
                        resetLoginUI();
                        if (walletLoginFragment != null) {
                            walletLoginFragment.resetLoading();
                        }
                        operationCancelled = false;
                        AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_fail", null);
                        AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_fail_response",
                                Utility.getAnalyticsHashMap(msg.arg1, Utility.objectToString(response)));
                        return true;
                    } else {
                        Logger.logError(TAG, "2. AesKey obtained");
                        AXAAnalytics.logEvent("wallet", "wallet_aes_key_call_success", null);
                    }

                    String privateKey = Base64.encodeToString(rsaObject.getPrivateKey().getEncoded(), Base64.NO_WRAP);
                    try {
                        decryptedAes = DecryptRsa.decryptByPrivateKey(returnedValue, privateKey);
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                        resetLoginUI();
                        enableUserInteractionForThisWindow(true);
                        if (walletCreateNewFragment != null) {
                            walletCreateNewFragment.resetLoading();
                        }
                        if (walletLoginFragment != null) {
                            walletLoginFragment.resetLoading();
                        }
                        operationCancelled = false;
                    }
                    Logger.logError(TAG, "3. decryptedAes obtained : " + (decryptedAes != null));
                    if (decryptedAes == null) {
                        showConnectionError();
                        resetLoginUI();
                        enableUserInteractionForThisWindow(true);
                        if (walletCreateNewFragment != null) {
                            walletCreateNewFragment.resetLoading();
                        }
                        if (walletLoginFragment != null) {
                            walletLoginFragment.resetLoading();
                        }
                        return false;
                    }

                    try {
                        encryptedPin = Encryption.encryptData(response.getPin(), decryptedAes);
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                        resetLoginUI();
                        if (walletCreateNewFragment != null) {
                            walletCreateNewFragment.resetLoading();
                        }
                        if (walletLoginFragment != null) {
                            walletLoginFragment.resetLoading();
                        }
                        operationCancelled = false;
                    }
                    Logger.logError(TAG, "4. encryptedPin obtained : " + (encryptedPin != null));
                    if (encryptedPin == null) {
                        showConnectionError();
                        resetLoginUI();
                        if (walletCreateNewFragment != null) {
                            walletCreateNewFragment.resetLoading();
                        }
                        if (walletLoginFragment != null) {
                            walletLoginFragment.resetLoading();
                        }
                        operationCancelled = false;
                        return false;
                    }

                    // The encrypted secret is sent with a null questions object, since this stage
                    // does not use security answers.
                    LRLoginByEmailService loginService = new LRLoginByEmailService(getApplicationContext(), loginWithPasswordHandler);
                    loginService.setParams(userEmailAddress, encryptedPin, null);
                    loginService.execute();
                }

                // A login-service failure shows the error on the login screen through
                // handleLoginFailure and re-enables its fields.
                if (msg.obj instanceof ErrorVO) {
                    dismissWalletProgress();
                    handleLoginFailure(msg);
                    resetLoginUI();
                    if (walletCreateNewFragment != null) {
                        walletCreateNewFragment.resetLoading();
                    }
                    if (walletLoginFragment != null) {
                        walletLoginFragment.resetLoading();
                    }
                    operationCancelled = false;
                }
                return false;
            } else {
                // A null message or payload shows the registration error dialog, whose OK pops the
                // create-account screen.
                dismissWalletProgress();
                showRegisterError(getString(R.string.wallet_alert_reg_error));
                enableUserInteractionForThisWindow(true);
                resetLoginUI();
                if (walletCreateNewFragment != null) {
                    walletCreateNewFragment.resetLoading();
                }
                if (walletLoginFragment != null) {
                    walletLoginFragment.resetLoading();
                }
                AXAAnalytics.logEvent(PARENT_TAG, "login_email_failure", null);
                operationCancelled = false;
                return false;
            }
        }
    });

    /**
     * Shared by registration and PIN login. An LRRetrieveSottObject comes from getLRSottToken and
     * starts registration; an AESEncryptionKeyVO comes from the EncryptionService call in
     * loginWithPin and leads to the encrypted PIN login.
     */
    private Handler sottTokenHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String encryptedPin = null;
            if (msg != null && msg.obj != null) {
                if (msg.obj instanceof LRRetrieveSottObject) {
                    updateMessage("Please wait....");
                    LRRetrieveSottObject response = (LRRetrieveSottObject) msg.obj;
                    String sott = response.getSottTokenToken();
                    // A non-empty SOTT starts registration and is also saved through
                    // Preferences.setLRSOTT.
                    if (sott != null && !sott.isEmpty()) {
                        startReg(sott);
                        Preferences.setLRSOTT(WalletMainActivity.this, sott);
                        return true;
                    } else {
                        dismissWalletProgress();
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                        if (walletVerifyPinFragment != null) {
                            walletVerifyPinFragment.resetPinLoggingIn();
                        }
                        // The alert text depends on connectivity first, then on Utility.isGL(),
                        // which only decides whether the alert has a title.
                        if (!Utility.isAnyNetworkConnected(WalletMainActivity.this)) {
                            GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                                    getString(R.string.dialog_no_internet_message));
                            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                        } else if (Utility.isGL()) {
                            GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                                    getString(R.string.wallet_alert_reg_error));
                        } else {
                            GenericDialogs.showAlertDialog(context, null, getString(R.string.wallet_alert_reg_error));
                        }
                        enableUserInteractionForThisWindow(true);
                        AXAAnalytics.logEvent("mobile_payment", "retrieve_sott_failure_response",
                                Utility.getAnalyticsHashMap(msg.arg1, Utility.objectToString(response)));
                        return true;
                    }

                } else if (msg.obj instanceof AESEncryptionKeyVO) {
                    AESEncryptionKeyVO response = (AESEncryptionKeyVO) msg.obj;
                    String returnedValue = response.getKey();
                    String decryptedAes = null;
                    if (returnedValue == null || returnedValue.isEmpty()) {
                        dismissWalletProgress();
                        showConnectionError();
                        enableUserInteractionForThisWindow(true);
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                        if (walletVerifyPinFragment != null) {
                            walletVerifyPinFragment.resetPinLoggingIn();
                        }
                        return true;
                    } else {
                        Logger.logError(TAG, "2. AesKey obtained");
                    }

                    // The private key must come from the pair generated in loginWithPin, whose
                    // public key accompanied the PIN request.
                    String privateKey = Base64.encodeToString(rsaObject.getPrivateKey().getEncoded(), Base64.NO_WRAP);
                    try {
                        decryptedAes = DecryptRsa.decryptByPrivateKey(returnedValue, privateKey);
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                        dismissWalletProgress();
                        enableUserInteractionForThisWindow(true);
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                        if (walletVerifyPinFragment != null) {
                            walletVerifyPinFragment.resetPinLoggingIn();
                        }
                    }
                    Logger.logError(TAG, "3. decryptedAes obtained : " + (decryptedAes != null));
                    if (decryptedAes == null) {
                        dismissWalletProgress();
                        showConnectionError();
                        enableUserInteractionForThisWindow(true);
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                        if (walletVerifyPinFragment != null) {
                            walletVerifyPinFragment.resetPinLoggingIn();
                        }
                        return false;
                    }

                    try {
                        encryptedPin = Encryption.encryptData(response.getPin(), decryptedAes);
                    } catch (Exception e) {
                        Logger.logError(TAG, e);
                        dismissWalletProgress();
                        enableUserInteractionForThisWindow(true);
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                        if (walletVerifyPinFragment != null) {
                            walletVerifyPinFragment.resetPinLoggingIn();
                        }
                    }
                    Logger.logError(TAG, "4. encryptedPin obtained : " + (encryptedPin != null));
                    if (encryptedPin == null) {
                        showConnectionError();
                        dismissWalletProgress();
                        enableUserInteractionForThisWindow(true);
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                        if (walletVerifyPinFragment != null) {
                            walletVerifyPinFragment.resetPinLoggingIn();
                        }
                        return false;
                    }

                    // The two-argument loginWithPin overload sends the encrypted PIN, with
                    // loginPinHandler receiving the result.
                    loginWithPin(encryptedPin, loginPinHandler);
                }
                return false;
            } else {
                dismissWalletProgress();
                if (walletSecurityQuestionFragment != null) {
                    walletSecurityQuestionFragment.resetSecLoginRunning();
                }
                if (walletVerifyPinFragment != null) {
                    walletVerifyPinFragment.resetPinLoggingIn();
                }
                GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                        getString(R.string.dialog_no_internet_message));
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                return false;
            }
        }
    });


    // When Calling for fetchUser API with Token and Encrypted data.
    private Handler encryptionHandlerForFetchUser = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Cancelled operations drop the encryption result so no user lookup is started for a
            // screen the user has left.
            if (operationCancelled) {
                Logger.logError(TAG, "Login Screen already closed or Cancelled");
                clearHandlerCallbacks();
                operationCancelled = false;
                return true;
            }
            if (msg.obj instanceof EncryptedDataVO) {
                EncryptedDataVO encryptionVO = (EncryptedDataVO) msg.obj;
                // checkUserMigration encrypts a one-element list holding the email, so element 0
                // is the encrypted email, sent with the returned token.
                fetchLRUserDetailsWithHeader(encryptionVO.getEncryptedArray().get(0), encryptionVO.getToken(), fetchUserHandler);
                return true;

            } else {
                // An ErrorVO shows the migration error for code 0; any other payload only resets
                // the loading state.
                if (msg.obj instanceof ErrorVO) {
                    handleMigrationError(0);
                }
                if (walletCreateNewFragment != null) {
                    walletCreateNewFragment.resetLoading();
                }
                if (walletLoginFragment != null) {
                    walletLoginFragment.resetLoading();
                }
                operationCancelled = false;
                return false;
            }
        }
    });


    /**
     * Receives the user-details lookup started from encryptionHandlerForFetchUser and decides
     * whether the email belongs to a migrated user, an unknown user or an error, through
     * handleMigrationSuccess and handleMigrationError.
     */
    private Handler fetchUserHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dismissWalletProgress();
            if (operationCancelled) {
                Logger.logError(TAG, "Login Screen already closed or Cancelled");
                clearHandlerCallbacks();
                operationCancelled = false;
                return true;
            }
            if (msg != null && msg.obj != null) {

                if (msg.obj instanceof LRUserDetailsVO) {
                    LRUserDetailsVO fetchUserResponse = (LRUserDetailsVO) msg.obj;
                    // Stays 0 when the wallet base object is missing, so such a response reaches
                    // handleMigrationError(0).
                    int statusCode = 0;
                    if (fetchUserResponse.getWalletBaseVO() != null) {
                        statusCode = fetchUserResponse.getWalletBaseVO().getCode();
                    }
                    if (fetchUserResponse.getWalletBaseVO() != null
                            && fetchUserResponse.getWalletBaseVO().getSuccess()) {
                        // A success flag with code 0 counts as an error, giving the generic
                        // message for migrationType 1 or the login-screen error for migrationType
                        // 2.
                        if (statusCode == 0) {
                            handleMigrationError(statusCode);
                            if (walletCreateNewFragment != null) {
                                walletCreateNewFragment.resetLoading();
                            }
                            if (walletLoginFragment != null) {
                                walletLoginFragment.resetLoading();
                            }
                            operationCancelled = false;
                            return false;
                        }
                        // Preferences.isMigrated() was reset to false by checkUserMigration before
                        // the lookup, so the value read here reflects this lookup.
                        handleMigrationSuccess(Preferences.isMigrated());
                        AXAAnalytics.logEvent("wallet", "wallet_user_details_call_success", null);
                    } else {
                        handleMigrationError(statusCode);
                        AXAAnalytics.logEvent("wallet", "wallet_user_details_call_fail", null);
                        AXAAnalytics.logEvent("wallet", "wallet_user_details_call_fail_response",
                                Utility.getAnalyticsHashMap(statusCode, Utility.objectToString(fetchUserResponse)));
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                handleMigrationError(0);
                if (walletCreateNewFragment != null) {
                    walletCreateNewFragment.resetLoading();
                }
                if (walletLoginFragment != null) {
                    walletLoginFragment.resetLoading();
                }
                operationCancelled = false;
                return false;
            }
        }
    });


    /**
     * Order matters: context must be set before showScreen reads the session token through it, and
     * getExtras must run before showScreen, which branches on type and sessionTokenExpired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_main);
        // Keeps the display on while the wallet screens are shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        handler = new Handler();
        // Read once here; showScreen uses it to show the setup screen to users without a stored
        // customer ID.
        hasCustomer = Preferences.getCustomerID(this) != null;
        isTouchIDCheckd = false;
        logoutClicked = false;
        sessionTokenExpired = false;
        operationCancelled = false;
        getExtras();
        showScreen();
        loadLibrary();
        // Kept for goToAddPaymentCard, which adds the fragmentValue extra and starts it.
        walletPaymentActivityIntent = new Intent(WalletMainActivity.this, WalletPaymentActivity.class);
        AXAAnalytics.logEvent("wallet", "wallet_open", null);
    }

    /**
     * Loads the mobile library through AppController only when MobileLibrary reports it is not
     * loaded yet.
     */
    private void loadLibrary() {
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            AppController.loadCatalinaMobileLibrary();
        }
    }

    /**
     * A failed constructor is only logged, so rsaObject keeps whatever it held before; callers
     * check it for null before creating keys.
     */
    private void generateSecurityKeys() {
        try {
            rsaObject = new GenerateKeys(2048);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * Without extras all fields keep their defaults, so type 0 sends showScreen to the setup or
     * default PIN branch.
     */
    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = getIntent().getIntExtra("type", 0);
            expireType=getIntent().getIntExtra("expiretype", 0);
            tripId = getIntent().getStringExtra("TRIP_ID");
            checkoutTotal = getIntent().getStringExtra("netTotalValue");
            sessionTokenExpired = extras.getBoolean("SESSION_TOKEN_EXPIRED");
        }
    }

    /**
     * Chooses the first screen from type. Example: type TYPE_CHECKOUTPIN with no stored session
     * token sets sessionTokenExpired to true, and loadFragment(6) then finds no session token and
     * shows the login screen instead of the PIN screen.
     */
    private void showScreen() {
        fragmentManager = getSupportFragmentManager();
        // Registering the listener here lets onBackStackChanged reset each fragment and the action
        // bar whenever the visible screen changes.
        fragmentManager.addOnBackStackChangedListener(this);
        Map<String, String> analyticsMap = new HashMap<>();
        if (type == WalletConstantValues.TYPE_LOGINPASS) {
            loginType = WalletConstantValues.TYPE_LOGINPASS;
            Bundle bundle = new Bundle();
            bundle.putBoolean("SESSION_TOKEN_EXPIRED", sessionTokenExpired);
            loadFragment(5, true, bundle);
            analyticsMap.put("wallet_screen", "wallet_login_pwd_screen");
            PARENT_TAG = "wallet_email_login";
        } else if (type == WalletConstantValues.TYPE_CHECKOUTPIN) {
            loginType = WalletConstantValues.TYPE_CHECKOUTPIN;
            String sessionToken = Preferences.getSessionToken(context);
            if (!sessionTokenExpired) {
                sessionTokenExpired = sessionToken == null;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("SESSION_TOKEN_EXPIRED", sessionTokenExpired);
            loadFragment(6, true, bundle);
            analyticsMap.put("wallet_screen", "wallet_login_screen_session_expired");
            PARENT_TAG = "mobile_payment";
            Preferences.setIsWalletOpenForCheckout(true);
        } else if (type == WalletConstantValues.TYPE_HISTORYPIN) {
            loginType = WalletConstantValues.TYPE_HISTORYPIN;
            // Transaction history goes straight to the email login when the session already
            // expired, otherwise to the PIN screen.
            loadFragment(sessionTokenExpired ? 5 : 6, true, null);
            analyticsMap.put("wallet_screen", "wallet_trn_history_screen_session_expired");
            PARENT_TAG = "transaction_history";
        } else if (type == 1006) {
            loginType = 1006;
            loadFragment(6, true, null);
            analyticsMap.put("wallet_screen", "wallet_login_expired");
        } else if (!hasCustomer) {
            loadFragment(0, true, null);
            analyticsMap.put("wallet_screen", "wallet_set_up");
        } else {
            loginType = WalletConstantValues.TYPE_LOGINPIN;
            loadFragment(6, true, null);
            analyticsMap.put("wallet_screen", "wallet_login_pin");
        }

        // For the 1006, setup and default branches PARENT_TAG is not set above and keeps its
        // previous static value.
        AXAAnalytics.logEvent(PARENT_TAG, "mobile_payment_screen", analyticsMap);
    }

    public boolean isInTransactionHsitory() {
        return loginType == WalletConstantValues.TYPE_HISTORYPIN;
    }

    public boolean isInCheckout() {
        return loginType == WalletConstantValues.TYPE_CHECKOUTPIN;
    }

    /**
     * Dismissing the dialogs avoids leaking their windows, and clearing handler messages keeps
     * queued responses from reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (defaultPaymentDialog != null && defaultPaymentDialog.isShowing()) {
            defaultPaymentDialog.dismiss();
        }
        if (walletDialog != null && walletDialog.isShowing()) {
            walletDialog.dismiss();
        }
        closeIconDialog();
        clearHandlerCallbacks();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstance) {
        Logger.logInfo(TAG, "onSaveInstanceState");
    }

    //Function when user clicks on back button of physical device
    @Override
    public void onBackPressed() {
        // Hardware back shares walletBack with the action bar back button, so both cancel pending
        // responses the same way.
        walletBack();
    }

    /**
     * A null or empty card list shows the no-payment alert, whose OK sends the cancel callback.
     */
    private void checkUserWallet(List<PaymentCardObject> cardList) {
        if (cardList != null) {
            if (!cardList.isEmpty()) {
                retrieveDefaultPaymentMethod(cardList);
            } else {
                dismissWalletProgress();
                showTraditionalCheckoutAlert(getString(R.string.wallet_alert_no_payment));
            }
        } else {
            dismissWalletProgress();
            showTraditionalCheckoutAlert(getString(R.string.wallet_alert_no_payment));
        }
    }

    /**
     * Picks the default card among supported types. Example: with cards A (supported, not
     * default), B (supported, default) and C (unsupported), paymentUri becomes B's number and the
     * default-payment dialog appears; with only A it opens the checkout card picker; with only C
     * it shows the not-supported alert.
     */
    private void retrieveDefaultPaymentMethod(List<PaymentCardObject> walletCardList) {
        paymentUri = "";
        networkType = "";
        boolean paymentTypeSupported = false;
        boolean defaultPaymentPresent = false;
        int walletCardSize = walletCardList.size();
        for (int i = 0; i < walletCardSize; i++) {
            String accountType = "";
            PaymentCardObject paymentObject = walletCardList.get(i);
            accountType = WalletUtils.getAccountType(paymentObject.getCardType());
            // Cards whose account type is not configured in WalletSettings, or is "ApplePay", do
            // not count as supported.
            if (WalletSettings.getInstance().hasPaymentType(accountType)) {
                if (!accountType.equalsIgnoreCase("ApplePay")) {
                    paymentTypeSupported = true;
                    // If several supported cards are flagged default, the last one in list order
                    // wins.
                    if (paymentObject.isDefaultflag()) {
                        paymentUri = paymentObject.getCardNumber();
                        networkType = paymentObject.getCardType();
                        defaultPaymentPresent = true;
                    }
                }
            }
        }
        if (paymentTypeSupported && defaultPaymentPresent) {
            AppSettings.getInstance().setWalletDefaultAvailable(defaultPaymentPresent);
            dismissWalletProgress();
            WalletSettings.getInstance().setPaymentCards(walletCardList);
            selectedCardNumber = paymentUri;
            selectedCardType = networkType;
            // The dialog is shown once per retrieval and never on a finishing or destroyed
            // activity, which would fail to add its window.
            if (!defaultPaymentAlertShown) {
                defaultPaymentAlertShown = true;
                if (isFinishing() || isDestroyed()) {
                    Logger.logError(TAG, "showDefaultPaymentDialog's activity is finishing");
                    return;
                }
                try {
                    defaultPaymentDialog = Utility.showDefaultPaymentDialog(this,
                            checkoutTotal, selectedCardNumber, selectedCardType,
                            tripId);
                    defaultPaymentDialog.show();
                    AXAAnalytics.logEvent(PARENT_TAG, "default_payment_popup", null);
                } catch (Exception e) {
                }
            }

        } else {
            dismissWalletProgress();
            if (!paymentTypeSupported) {
                showTraditionalCheckoutAlert(getString(R.string.wallet_alert_payment_not_supported));
                AXAAnalytics.logEvent(PARENT_TAG, "payment_methods_not_support", null);
            } else {
                showWalletCheckoutCards();
            }
        }
    }

    /**
     * Shows the screen for an action code: 0 setup, 1 create account, 2 create PIN, 3 confirm PIN,
     * 4 security questions, 5 email login, 6 PIN or login, 8, 9 and 104 trigger email, 103
     * migration message; other codes do nothing. Every case except 6 returns without change if
     * that fragment class is already added.
     */
    public void loadFragment(int action, boolean addToBackStack, Bundle args) {
        if (!isFinishing()) {
            // This bundle is only filled for the trigger email cases; the other cases pass null or
            // the caller's args.
            Bundle bundle = new Bundle();
            switch (action) {
                case 0:
                    if (ScreenUtils.fragmentAlreadyAdded(fragmentManager, WalletSetupFragment.class.getName())) {
                        return;
                    }
                    walletSetupFragment = new WalletSetupFragment();
                    ScreenUtils.showFragment(fragmentManager, walletSetupFragment, addToBackStack, null);
                    break;
                case 1:
                    if (ScreenUtils.fragmentAlreadyAdded(fragmentManager, WalletCreateNewFragment.class.getName())) {
                        return;
                    }
                    walletCreateNewFragment = new WalletCreateNewFragment();
                    ScreenUtils.showFragment(fragmentManager, walletCreateNewFragment, addToBackStack, null);
                    break;
                case 2:
                    if (ScreenUtils.fragmentAlreadyAdded(fragmentManager, WalletCreatePinFragment.class.getName())) {
                        return;
                    }
                    walletCreatePinFragment = new WalletCreatePinFragment();
                    ScreenUtils.showFragment(fragmentManager, walletCreatePinFragment, addToBackStack, null);
                    break;
                case 3:
                    if (ScreenUtils.fragmentAlreadyAdded(fragmentManager, WalletConfirmPinFragment.class.getName())) {
                        return;
                    }
                    walletConfirmPinFragment = new WalletConfirmPinFragment();
                    ScreenUtils.showFragment(fragmentManager, walletConfirmPinFragment, addToBackStack, null);
                    break;
                case 4:
                    if (ScreenUtils.fragmentAlreadyAdded(fragmentManager, WalletSecurityQuestionFragment.class.getName())) {
                        return;
                    }
                    walletSecurityQuestionFragment = new WalletSecurityQuestionFragment();
                    ScreenUtils.showFragment(fragmentManager, walletSecurityQuestionFragment, addToBackStack, null);
                    break;
                case 5:
                    if (ScreenUtils.fragmentAlreadyAdded(fragmentManager, WalletLoginFragment.class.getName())) {
                        return;
                    }
                    walletLoginFragment = new WalletLoginFragment();
                    // The loading state is reset before the fragment is shown so it starts with
                    // its inputs ready.
                    walletLoginFragment.resetLoadingImmediate();
                    if(args!=null) {
                        walletLoginFragment.setArguments(args);
                    }
                    ScreenUtils.showFragment(fragmentManager, walletLoginFragment, addToBackStack, null);
                    break;
                case 6:
                    // Without stored login data or a session token the PIN cannot be verified, so
                    // the email login is shown instead and sessionTokenExpired is set for the
                    // later re-login handling.
                    LRLoginVO loginVO = Preferences.getLRLoginData(getApplicationContext());
                    if (loginVO == null || loginVO.getSessionToken() == null) {
                        sessionTokenExpired = true;
                        walletLoginFragment = new WalletLoginFragment();
                        if (args != null) {
                            walletLoginFragment.setArguments(args);
                        }
                        ScreenUtils.showFragment(fragmentManager, walletLoginFragment, addToBackStack, null);
                        break;
                    }
                    walletVerifyPinFragment = new WalletVerifyPinFragment();
                    if (args != null) {
                        walletVerifyPinFragment.setArguments(args);
                    }
                    ScreenUtils.showFragment(fragmentManager, walletVerifyPinFragment, addToBackStack, null);
                    break;
                case 8:
                    if (ScreenUtils.fragmentAlreadyAdded(fragmentManager, TriggerEmailFragment.class.getName())) {
                        return;
                    }
                    triggerEmailFragment = new TriggerEmailFragment();
                    // forgot.identifier is 1 for action 8, 2 for action 9 and 3 for action 104,
                    // telling the shared trigger email fragment which variant to show.
                    bundle.putInt("forgot.identifier", 1);
                    ScreenUtils.showFragment(fragmentManager, triggerEmailFragment, addToBackStack, bundle);
                    break;
                case 9:
                    if (ScreenUtils.fragmentAlreadyAdded(fragmentManager, TriggerEmailFragment.class.getName())) {
                        return;
                    }
                    triggerEmailFragment = new TriggerEmailFragment();
                    bundle.putInt("forgot.identifier", 2);
                    ScreenUtils.showFragment(fragmentManager, triggerEmailFragment, addToBackStack, bundle);
                    break;
                case 103:
                    if (ScreenUtils.fragmentAlreadyAdded(fragmentManager, WalletMigrationMessageFragment.class.getName())) {
                        return;
                    }
                    walletMigrationMessageFragment = new WalletMigrationMessageFragment();
                    ScreenUtils.showFragment(fragmentManager, walletMigrationMessageFragment, addToBackStack, null);
                    break;
                case 104:
                    if (ScreenUtils.fragmentAlreadyAdded(fragmentManager, TriggerEmailFragment.class.getName())) {
                        return;
                    }
                    triggerEmailFragment = new TriggerEmailFragment();
                    bundle.putInt("forgot.identifier", 3);
                    ScreenUtils.showFragment(fragmentManager, triggerEmailFragment, addToBackStack, bundle);
                    break;
                default:
                    break;
            }
        }

    }



    /**
     * Back operation in the Wallet flow
     */
    public void walletBack() {
        // Going back first clears queued handler messages and sets operationCancelled, so
        // responses for the screen being left are ignored. What happens next depends on loginType
        // and the fragment on top of the back stack.
        try {
            clearHandlerCallbacks();
            operationCancelled = true;
            Utility.hideKeyBoard(this, handler);
            int backstackCount = fragmentManager.getBackStackEntryCount();
            // In transaction history, back on the login or PIN screen closes the activity; on any
            // other screen it pops one entry.
            if (loginType == WalletConstantValues.TYPE_HISTORYPIN) {
                Fragment fragment = getTopFragment(backstackCount);
                if (fragment instanceof WalletLoginFragment || fragment instanceof WalletVerifyPinFragment) {
                    finish();
                } else {
                    fragmentManager.popBackStack();
                }
            } else if (loginType == WalletConstantValues.TYPE_CHECKOUTPIN) {
                Fragment fragment = getTopFragment(backstackCount);
                // In checkout, back on the login or PIN screen does nothing; other screens pop one
                // entry.
                if (fragment instanceof WalletLoginFragment || fragment instanceof WalletVerifyPinFragment) {
                } else {
                    fragmentManager.popBackStack();
                }
            } else if (loginType == WalletConstantValues.TYPE_LOGINPIN) {
                Logger.logInfo(TAG, "Back from Pin");
                Fragment fragment = getTopFragment(backstackCount);
                if (fragment instanceof WalletLoginFragment || fragment instanceof WalletVerifyPinFragment ||
                        fragment instanceof WalletSetupFragment) {
                    finish();
                } else {
                    fragmentManager.popBackStack();
                }

            } else if (loginType == WalletConstantValues.TYPE_LOGINPASS) {
                // For email login after session expiry, back on the login screen finishes;
                // otherwise one entry is popped.
                if (sessionTokenExpired) {
                    Fragment loginFragment = getTopFragment(backstackCount);
                    if (loginFragment instanceof WalletLoginFragment) {
                        finish();
                    } else {
                        fragmentManager.popBackStack();
                    }
                } else {
                    // Example: with only the login entry (count 1) the activity finishes; with
                    // login plus security questions (count 2) the questions screen is popped.
                    if (1 >= backstackCount) {
                        finish();
                    } else {
                        fragmentManager.popBackStack();
                    }
                }
            }  else if (loginType == 1006) {
                // For launch type 1006, back on the login or PIN screen returns home through
                // ScreenUtils.goBackHomeFromWallet.
                Fragment fragment = getTopFragment(backstackCount);
                if (fragment instanceof WalletLoginFragment || fragment instanceof WalletVerifyPinFragment) {
                    ScreenUtils.goBackHomeFromWallet(this, true);
                } else {
                    fragmentManager.popBackStack();
                }
            } else {

                // Remaining flows, such as setup and registration: pop while more than one entry
                // remains; on the last entry the initial setup returns to the home screen with
                // CLEAR_TOP, and other setups finish.
                if (1 < backstackCount) {
                    fragmentManager.popBackStack();
                } else if (1 == backstackCount) {
                    int wallletSetupType = AppSettings.getInstance().getWalletSetupType();
                    if (wallletSetupType == WalletConstantValues.TYPE_INITIALSETUP) {
                        Intent homeIntent = new Intent(this, HomeScreen.class);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                        finish();
                    } else {
                        if (loginType == WalletConstantValues.TYPE_CHECKOUTPIN) {
                            return;
                        }

                        if (loginType == WalletConstantValues.TYPE_HISTORYPIN) {
                            loginType = 0;
                            ScreenUtils.sendCancelCallback(this);
                        } else if(loginType==1006){
                            ScreenUtils.goBackHomeFromWallet(this, true);
                        } else {
                            finish();
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            // The fragment manager throws IllegalStateException for back-stack changes after the
            // state has been saved; the flag makes onResume repeat walletBack.
            handleSaveInstanceRequired = true;
        }
    }

    /**
     * Needs at least one back-stack entry; it returns the fragment whose tag equals the top
     * entry's name.
     */
    private Fragment getTopFragment(int backstackCount) {
        FragmentManager.BackStackEntry topFragment = fragmentManager.getBackStackEntryAt(backstackCount - 1);
        return fragmentManager.findFragmentByTag(topFragment.getName());
    }

    /**
     * Pops one entry if any exists; a failure is only recorded in popBackStackRequired.
     */
    public void popFragment() {
        try {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
        } catch (Exception e) {
            popBackStackRequired = true;
        }
    }

    /**
     * Builds the custom action bar for the current screen. The back and profile icons follow the
     * flags, the logout icon is hidden in every branch, and back taps go through walletBack like
     * the hardware key.
     */
    public void setUpWalletActionBar(boolean isBackEnabled, String title, boolean isProfileEnabled) {
        customActionbarView = setUpActionBarForWallet(this);
        if (customActionbarView != null) {
            TextView txtTitle = (TextView) customActionbarView.findViewById(R.id.title);
            txtTitle.setText(title);
            if (isBackEnabled) {
                customActionbarView.findViewById(R.id.back).setVisibility(View.VISIBLE);
                customActionbarView.findViewById(R.id.profileIcon).setVisibility(View.GONE);
            } else {
                customActionbarView.findViewById(R.id.back).setVisibility(View.GONE);
                customActionbarView.findViewById(R.id.profileIcon).setVisibility(View.GONE);
            }

            if (isProfileEnabled) {
                // Checkout never shows the profile icon, even when isProfileEnabled is true.
                if (isInCheckout()) {
                    customActionbarView.findViewById(R.id.logout).setVisibility(View.GONE);
                    return;
                } else {
                    customActionbarView.findViewById(R.id.logout).setVisibility(View.GONE);
                    customActionbarView.findViewById(R.id.profileIcon).setVisibility(View.VISIBLE);
                }
            } else {
                customActionbarView.findViewById(R.id.logout).setVisibility(View.GONE);
            }
            if (isInCheckout()) {
                if (isBackEnabled) {
                    customActionbarView.findViewById(R.id.back).setVisibility(View.VISIBLE);
                } else {
                    customActionbarView.findViewById(R.id.back).setVisibility(View.GONE);
                }
            }

            customActionbarView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    walletBack();
                }
            });

            customActionbarView.findViewById(R.id.profileIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A second tap while the profile dialog is showing is ignored; the dialog's
                    // callback with what 2 closes it and starts the logout confirmation.
                    if ((iconDialog == null) || !iconDialog.isShowing()) {
                        showProfileAlert(WalletMainActivity.this, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (2 == msg.what) {
                                    closeIconDialog();
                                    logout();
                                    return true;
                                }
                                return false;
                            }
                        }));
                    }
                }
            });
        }
    }

    /**
     * Static so any context can open it; it replaces the shared iconDialog, dismissing the old one
     * first, and cannot be cancelled by touching outside.
     */
    public static void showProfileAlert(Context context, Handler handler) {
        if (iconDialog != null) {
            iconDialog.dismiss();
        }
        iconDialog = new IconDialog(context, context.getString(R.string.delete_profile_title), "",
                ResourcesCompat.getDrawable(context.getResources(),R.drawable.icon,null), null, null, false, true, handler);
        iconDialog.setCancelable(false);
        iconDialog.show();
        AXAAnalytics.logEvent("wallet", "wallet_profile_open", null);
    }

    /**
     * Nulls the shared field so the next profile tap creates a new dialog.
     */
    public static void closeIconDialog() {
        if (iconDialog != null) {
            iconDialog.dismiss();
            iconDialog = null;
        }
    }


    /**
     * logoutClicked stops repeated taps from opening several alerts; it is cleared when the alert
     * answers, and only arg1 == 1 removes the transaction-history shortcut and returns home.
     */
    public void logout() {
        if (logoutClicked) {
            return;
        }
        logoutClicked = true;
        logoutAlert = new LogoutAlert(context, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                logoutAlert.dismiss();
                logoutClicked = false;
                if (msg.arg1 == 1) {
                    ShortcutUtils.removeShortCut(WalletMainActivity.this, getString(R.string.shortcut_transaction_history_id));
                    ScreenUtils.goBackHomeFromWallet(WalletMainActivity.this, true);
                }
                return true;
            }
        }));
        logoutAlert.show();
    }

    /**
     * Skips the dialog when the activity is finishing or destroyed, where showing a window would
     * fail.
     */
    public void showAlert(String title, String message) {
        if (!isFinishing() && !isDestroyed()) {
            dismissWalletDialog();
            walletDialog = new WalletDialog(this, title, message, null, getString(R.string.dialog_ok), null);
            walletDialog.show();
        } else {
            Logger.logError(TAG, "Activity is finishing");
        }

    }

    /**
     * The OK callback pops back to and including the entry named by the wallet_fragment_createnew
     * string, leaving the create-account screen.
     */
    private void showRegisterError(String _message) {
        dismissWalletDialog();
        walletDialog = new WalletDialog(this, null, _message, null, getString(R.string.dialog_ok),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        walletDialog.dismiss();
                        fragmentManager.popBackStack(getString(R.string.wallet_fragment_createnew), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        return false;
                    }
                }));
        walletDialog.show();
    }


    /**
     * During initial setup a confirmation dialog appears: what 0 (skip) returns home with
     * CLEAR_TOP and finishes, what 1 (cancel) only re-enables input. Otherwise checkout and
     * history send the cancel callback, an existing PIN screen just finishes, and remaining cases
     * show a similar dialog where what 0 finishes.
     */
    public void skipSetup() {
        AXAAnalytics.logEvent("wallet_registration", "wallet_registration_skip", null);
        dismissWalletDialog();
        int wallletSetupType = AppSettings.getInstance().getWalletSetupType();
        if (wallletSetupType == WalletConstantValues.TYPE_INITIALSETUP) {
            walletDialog = new WalletDialog(this, null, getString(R.string.wallet_alert_skip_setup),
                    getString(R.string.wallet_alert_button_skip), getString(R.string.wallet_alert_button_cancel),
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            walletDialog.dismiss();
                            if (1 == msg.what) {
                                ScreenUtils.enableUserInteraction(WalletMainActivity.this, true);
                                AXAAnalytics.logEvent("wallet_registration", "wallet_registration_skip_cancel_btn_tap", null);
                                return true;
                            }
                            if (msg.what == 0) {
                                ScreenUtils.enableUserInteraction(WalletMainActivity.this, true);
                                Intent intent = new Intent(WalletMainActivity.this, HomeScreen.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                Utility.tagEvent("wallet", "skip_wallet_setup", "BUTTON_TAP");
                                AXAAnalytics.logEvent("wallet_registration", "wallet_registration_skip_yes_btn_tap", null);
                                return true;
                            }
                            return false;
                        }
                    }));
            walletDialog.show();
        } else {

            if (loginType == WalletConstantValues.TYPE_CHECKOUTPIN || loginType == WalletConstantValues.TYPE_HISTORYPIN) {
                loginType = 0;
                ScreenUtils.sendCancelCallback(this);
            } else if (walletVerifyPinFragment != null) {
                finish();
            } else {
                AXAAnalytics.logEvent(PARENT_TAG, "wallet_login_skip_alert", null);
                walletDialog = new WalletDialog(this, null, getString(R.string.wallet_alert_skip_setup),
                        getString(R.string.wallet_alert_button_skip), getString(R.string.wallet_alert_button_cancel),
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                walletDialog.dismiss();
                                Map<String, String> map = new HashMap<>();
                                if (1 == msg.what) {
                                    map.put("key_wallet_login_skip_btn", "val_wallet_login_skip_btn");
                                    AXAAnalytics.logEvent(PARENT_TAG, "wallet_login_skip_alert", map);
                                    return true;
                                }
                                if (msg.what == 0) {
                                    Utility.tagEvent("wallet", "skip_wallet_setup", "BUTTON_TAP");
                                    map.put("key_wallet_login_skip_btn", "val_wallet_login_cancel_btn");
                                    AXAAnalytics.logEvent(PARENT_TAG, "wallet_login_skip_alert", map);
                                    finish();
                                    return true;
                                }
                                return false;
                            }
                        }));
                walletDialog.show();
            }
        }
    }

    /**
     * Starts PIN login. In checkout on newer API levels it first requires location permission; if
     * that is missing it requests it and returns, so the user must submit the PIN again after
     * granting. Then loginType is reset from the intent, a new key pair is generated, and
     * EncryptionService sends the public key, session token and PIN to sottTokenHandler.
     */
    public void loginWithPin(String pin) {
        dismissWalletProgress();
        dismissWalletDialog();
        if (loginType == WalletConstantValues.TYPE_CHECKOUTPIN) {
            if (walletVerifyPinFragment != null) {
                walletVerifyPinFragment.resetPinLoggingIn();
            }
            if (Utility.ifM()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION);
                    return;
                }
            }
        }
        showWalletProgress(getString(R.string.wallet_please_wait));
        // loginType is re-derived from the original intent extra, not the type field, which may
        // since hold a fingerprint request type.
        int type = getIntent().getIntExtra("type", 0);
        if (type == WalletConstantValues.TYPE_CHECKOUTPIN) {
            loginType = WalletConstantValues.TYPE_CHECKOUTPIN;
        } else if (type == WalletConstantValues.TYPE_HISTORYPIN) {
            loginType = WalletConstantValues.TYPE_HISTORYPIN;
        }
        else if (type == 1006) {
            loginType = 1006;
        }
        else {
            loginType = WalletConstantValues.TYPE_LOGINPIN;
        }
        generateSecurityKeys();
        if (rsaObject != null) {
            rsaObject.createKeys();
            if (rsaObject.getPublicKey() != null) {
                String publicKey = Base64.encodeToString(rsaObject.getPublicKey().getEncoded(), Base64.NO_WRAP);
                Logger.logError(TAG, "publicKey : " + publicKey);
                EncryptionService encryptService = new EncryptionService(this, sottTokenHandler);
                // The session token comes from stored login data; loadFragment(6) shows the PIN
                // screen only when that data and token exist.
                encryptService.setParams(publicKey, Preferences.getLRLoginData(getApplicationContext()).getSessionToken(), pin);
                encryptService.execute();
            }
        } else {
            dismissWalletProgress();
            showConnectionError();
            if (walletVerifyPinFragment != null) {
                walletVerifyPinFragment.resetPinLoggingIn();
            }

        }
        Utility.tagEvent("wallet_login", "wallet_login_pin", "BUTTON_TAP");
    }

    /**
     * Only sets loginType from the intent and shows progress; onFingerPrintResponseHandler issues
     * the token refresh that accessTokenHandler completes.
     */
    public void loginWithFingerprint() {
        int type = getIntent().getIntExtra("type", 0);
        if (type == WalletConstantValues.TYPE_CHECKOUTPIN) {
            loginType = WalletConstantValues.TYPE_CHECKOUTPIN;
        } else if (type == WalletConstantValues.TYPE_HISTORYPIN) {
            loginType = WalletConstantValues.TYPE_HISTORYPIN;
        }  else if (type == 1006) {
            loginType = 1006;
        } else {
            loginType = WalletConstantValues.TYPE_LOGINPIN;
        }
        showWalletProgress(getString(R.string.wallet_please_wait));
    }

    /**
     * OK (what 0) sends the cancel callback so checkout continues without the wallet; both showing
     * and answering are logged.
     */
    private void showTraditionalCheckoutAlert(String message) {
       dismissWalletDialog();
        walletDialog = new WalletDialog(this, null, message, getString(R.string.dialog_ok), null,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        walletDialog.dismiss();
                        if (msg.what == 0) {
                            Utility.tagEvent("wallet", "pay_at_register", "BUTTON_TAP");
                            ScreenUtils.sendCancelCallback(WalletMainActivity.this);
                            Map<String, String> map = new HashMap<>();
                            map.put("pay_at_register", "yes");
                            AXAAnalytics.logEvent(PARENT_TAG, "wallet_traditional_checkout_alert", map);
                        }
                        return false;
                    }
                }));
        walletDialog.show();
        AXAAnalytics.logEvent(PARENT_TAG, "wallet_traditional_checkout_alert", null);
    }

    /**
     * For fingerprint request types 101 and 102 with Touch ID already enabled nothing happens;
     * otherwise registration (loginType 1000) goes to the add-payment screen and every other flow
     * to the wallet cards.
     */
    public void checkFingerPrintConfigured() {
        if (type == 102 || type == 101) {
            boolean isFingerPrintConfigured = Preferences.getTouchIDEnabled(WalletMainActivity.this);
            if (isFingerPrintConfigured) {
                return;
            }
        }

        if (loginType == 1000) {
            goToAddPaymentCard();
        } else {
            ScreenUtils.openWalletCards(this);
        }
    }

    /**
     * Without fingerprint support the request fails at once through onFingerPrintResponseHandler
     * and the PIN screen's Touch ID box is unchecked. Otherwise the request type is saved for the
     * callbacks, the one-shot latch is cleared, retries are reset and the prompt is shown, or the
     * needed permission is requested first.
     */
    public void invokeFingerPrintAuth(int type) {
        if (!WalletUtils.checkFingerPrintSupported(this)) {
            onFingerPrintResponseHandler(false, type);
            if (walletVerifyPinFragment != null) {
                walletVerifyPinFragment.toggleTouchIDCheckBox(false);
            }
            return;
        }
        this.type = type;
        fingerPrintResponseObtained = false;
        BiometricUtils.initRetryCount();
        if (BiometricUtils.isPermissionGranted(this)) {
            BiometricUtils.showBiometricPrompt(this, this);
        } else {
            // Permission by API level: USE_BIOMETRIC from P on, USE_FINGERPRINT from M to before
            // P, and USE_BIOMETRIC otherwise, all with request code 1000.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.USE_BIOMETRIC
                }, 1000);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.USE_FINGERPRINT
                }, 1000);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.USE_BIOMETRIC
                }, 1000);
            }
        }
    }

    /**
     * createBTCustomerSuccess picks the add-payment flow after a new customer was created;
     * otherwise the cards list opens for getCustomerId().
     */
    private void proceedToWallet() {
        if (createBTCustomerSuccess) {
            openPaymentMethods();
        } else {
            goToWallet(getCustomerId());
        }
    }


    /**
     * Only cancels the prompt; it does not call onFingerPrintResponseHandler.
     */
    @Override
    public void onAuthenticationError(int errorCode, @NonNull final CharSequence errString) {
        Logger.logError(TAG, "onAuthenticationError");
        BiometricUtils.cancelBiometric();
    }


    /**
     * Success on the newer prompt API continues the flow saved in type.
     */
    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        Logger.logInfo(TAG, "onAuthenticationSucceeded For Pie");
        onFingerPrintResponseHandler(true, type);
    }


    /**
     * Success through the older fingerprint API takes the same path as the newer prompt.
     */
    @Override
    public void onAuthenticationSucceededForM(FingerprintManagerCompat.AuthenticationResult result) {
        Logger.logInfo(TAG, "onAuthenticationSucceededForM");
        onFingerPrintResponseHandler(true, type);
    }


    /**
     * Only help codes 9, 7 and 10 end the prompt and count as a failure; other help codes are just
     * logged.
     */
    @Override
    public void onAuthenticationHelp(int helpCode, @NonNull final CharSequence helpString) {
        Logger.logError(TAG, "onAuthenticationHelp");
        if (helpCode == 9 || helpCode == 7 || helpCode == 10) {
            BiometricUtils.cancelBiometric();
            resetTouchIDCheckBoxInLogin();
            onFingerPrintResponseHandler(false, type);
        }
    }


    /**
     * Only logged, so one failed match does not end the prompt or the flow.
     */
    @Override
    public void onAuthenticationFailed() {
        Logger.logError(TAG, "onAuthenticationFailed");
    }


    /**
     * Cancellation unchecks Touch ID on the login screen and continues the flow as a failed
     * fingerprint, so for types 101 to 103 the login or registration still finishes.
     */
    @Override
    public void onAuthenticationCancelled() {
        Logger.logError(TAG, "onAuthenticationCancelled");
        BiometricUtils.cancelBiometric();
        resetTouchIDCheckBoxInLogin();
        onFingerPrintResponseHandler(false, type);
    }

    /**
     * Clears the Touch ID choice both in this activity and on the login screen's checkbox.
     */
    private void resetTouchIDCheckBoxInLogin() {
        isTouchIDCheckd = false;
        if (walletLoginFragment != null) {
            walletLoginFragment.resetTouchIDChckBox(false);
        }
    }


    /**
     * Dismissing the prompt is handled like a cancellation.
     */
    @Override
    public void onBioPopupDismissed() {
        Logger.logError(TAG, "onBioPopupDismissed");
        BiometricUtils.cancelBiometric();
        resetTouchIDCheckBoxInLogin();
        onFingerPrintResponseHandler(false, type);
    }


    /**
     * Only cancels the prompt; the flow is not continued from here.
     */
    @Override
    public void onAuthenticationCancelledViaSignal() {
        Logger.logError(TAG, "onAuthenticationCancelledViaSignal");
        BiometricUtils.cancelBiometric();
    }


    /**
     * Running out of retries is handled like a cancellation.
     */
    @Override
    public void onRetryCountDepleted() {
        Logger.logError(TAG, "onRetryCountDepleted");
        BiometricUtils.cancelBiometric();
        resetTouchIDCheckBoxInLogin();
        onFingerPrintResponseHandler(false, type);
    }

    /**
     * Also records through AppSettings that the prompt was cancelled, then continues as a failed
     * fingerprint.
     */
    @Override
    public void onFingerPrintCancelled() {
        Logger.logError(TAG, "FingerPrint Cancelled");
        AppSettings.getInstance().saveAndroid9BioAuthCancelled(WalletMainActivity.this, true);
        BiometricUtils.cancelBiometric();
        resetTouchIDCheckBoxInLogin();
        onFingerPrintResponseHandler(false, type);
    }

    /**
     * fragmentValue 101 opens the add-payment screen in the payment activity.
     */
    private void goToAddPaymentCard() {
        walletPaymentActivityIntent.putExtra("fragmentValue", 101);
        startActivity(walletPaymentActivityIntent);
    }

    /**
     * Continues the flow that asked for a fingerprint; the latch makes sure only the first
     * callback of a prompt is acted on. For types 101 to 103 the result is stored as the Touch ID
     * setting and the flow goes on whether or not the fingerprint succeeded.
     */
    private void onFingerPrintResponseHandler(boolean fingerPrintResponse, int requestType) {
        if (fingerPrintResponseObtained) {
            return;
        }
        fingerPrintResponseObtained = true;
        // Login with fingerprint
        if (requestType == 100) {
            if (fingerPrintResponse) {
                loginWithFingerprint();
                // Needs stored login data with a refresh token; the new tokens arrive in
                // accessTokenHandler.
                refreshAccessToken(Preferences.getLRLoginData(this).getRefreshToken(), accessTokenHandler);
            } else if (WalletUtils.checkFingerPrintSupported(this)) {
                if (walletVerifyPinFragment != null) {
                    walletVerifyPinFragment.setError(getString(R.string.wallet_error_fingerprint_auth_fail));
                }
            }
        }

        // Touch ID set during registration
        if (requestType == 101) {
            Preferences.setTouchIDEnabled(getApplicationContext(), fingerPrintResponse);
            if (!fingerPrintResponse) {
                Utility.showLongToast(this, getString(R.string.wallet_error_fingerprint_register_fail));
            }
            // Registration continues by creating the customer whether or not the fingerprint
            // succeeded.
            showWalletProgress(getString(R.string.wallet_please_wait));
            createBraintreeCustomer(Preferences.getCustomerID(getApplicationContext()), createCustomerHandler);
        }

        // Touch ID set after security question login
        if (requestType == 102) {
            Preferences.setTouchIDEnabled(getApplicationContext(), fingerPrintResponse);
            if (!fingerPrintResponse) {
                Utility.showLongToast(this, getString(R.string.wallet_error_fingerprint_register_fail));
            }
            finish();
            proceedToWallet();
            ShortcutUtils.addTransactionHistoryShortcut(this);
        }

        // Touch ID set after pin or password login
        if (requestType == 103) {
            Preferences.setTouchIDEnabled(getApplicationContext(), fingerPrintResponse);
            if (!fingerPrintResponse) {
                Utility.showLongToast(this, getString(R.string.wallet_error_fingerprint_register_fail));
            }
            eventAfterPinLogin();
        }
    }

    /**
     * Request 9999 is the in-store payment flow, request 10 the checkout card picker. For 9999:
     * RESULT_OK returns PAYMENT_DONE_TRIP_COMPLETED, a plain cancel returns PAY_AT_REGISTER, and
     * the Google Pay cancel code either retries or shows card selection without finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999) {
            Intent intent = new Intent();
            if (resultCode == Constants.GOOGLE_PAY_CANCELLED_IDENTIFIER) {
                // Clearing the flag lets the default-payment dialog appear again after cards are
                // retrieved anew.
                defaultPaymentAlertShown = false;
                if (selectedCardNumber == null || networkType == null ||
                        selectedCardNumber.isEmpty() || networkType.isEmpty()) {
                    finish();
                    return;
                }
                boolean isGpayTappedAndCancelled = data.getBooleanExtra("GPAY_YES_TAPPED_AND_CANCELLED", false);
                // Example: if the user tapped yes on a "GooglePay" card and that was cancelled,
                // cards are retrieved again and the default dialog returns; for any other card the
                // picker opens instead.
                boolean isGpaySelected = WalletUtils.getAccountType(networkType).equalsIgnoreCase("GooglePay");
                if (isGpayTappedAndCancelled && isGpaySelected) {
                    showWalletProgress(getString(R.string.please_wait_message));
                    eventAfterPinLogin();
                } else {
                    showTenderSelection();
                }
                return;
            } else if (resultCode == RESULT_OK) {
                setResult(WalletConstantValues.PAYMENT_DONE_TRIP_COMPLETED, intent);
            } else {
                setResult(WalletConstantValues.PAY_AT_REGISTER, intent);
            }
            finish();
        } else if (requestCode == 10) {
            // A picked card is stored in AppSettings and starts the in-store payment flow;
            // cancelling the picker finishes this activity.
            if (resultCode == RESULT_OK) {
                paymentUri = data.getStringExtra("selectedCardNumber");
                networkType = data.getStringExtra("cardType");
                AppSettings.getInstance().setWalletCheckoutValues(paymentUri, networkType);
                navigateToBeaconActivity(paymentUri, networkType);
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Opens the card picker for the stored customer; its result comes back as request 10.
     */
    public void showTenderSelection() {
        Utility.tagEvent("mobile_payment", "default_pay", "NO");
        Intent paymentIntent = new Intent(this, WalletCheckoutCardsActivity.class);
        paymentIntent.putExtra("customerId", Preferences.getCustomerID(getApplicationContext()));
        startActivityForResult(paymentIntent, 10);
    }

    /**
     * Replays a back action that failed with IllegalStateException while the state was saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (handleSaveInstanceRequired) {
            handleSaveInstanceRequired = false;
            walletBack();
        }
    }

    /**
     * Passes card, trip ID, device data and checkout total to the in-store payment flow, whose
     * result returns as request 9999.
     */
    private void navigateToBeaconActivity(String paymentUri, String networkType) {
        Intent i = new Intent(this, ProximityFlow.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PAYMENT_URI", paymentUri);
        bundle.putString("TRIP_ID", tripId);
        bundle.putString("KEY_PAYMENT_NETWORK_TYPE", networkType);
        bundle.putString("deviceData",deviceData);
        bundle.putString("netTotalValue", checkoutTotal);
        i.putExtras(bundle);
        startActivityForResult(i, 9999);
    }


    /**
     * Opens the cards list, resets three payment-option flags in AppSettings, then opens the
     * add-payment screen on top.
     */
    private void openPaymentMethods() {
        goToWallet(Preferences.getCustomerID(this));
        AppSettings.getInstance().setPayPalConfig(false);
        AppSettings.getInstance().setVenmoConfig(false);
        AppSettings.getInstance().setAndroidPayConfig(false);
        Intent paymentActivityIntent = new Intent(this, WalletPaymentActivity.class);
        paymentActivityIntent.putExtra("fragmentValue", 101);
        startActivity(paymentActivityIntent);
    }

    public void goToWallet(String customerid) {
        Intent intent = new Intent(this, WalletPaymentCardsActivity.class);
        intent.putExtra("customerId", customerid);
        startActivity(intent);
    }

    /**
     * The OK callback sends the cancel callback through ScreenUtils.sendCancelCallback.
     */
    public void walletFailedAlert(String title, String message) {
        dismissWalletDialog();
        walletDialog = new WalletDialog(this, title, message, getString(R.string.dialog_ok), null,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        ScreenUtils.sendCancelCallback(WalletMainActivity.this);
                        return false;
                    }
                }));
            walletDialog.show();
    }

    /**
     * Routes after a successful login: PIN login opens the cards list, checkout retrieves cards
     * for payment, history opens transactions, 1006 just finishes, and email login opens the cards
     * list. For loginType 0 or 1000 nothing happens.
     */
    private void eventAfterPinLogin() {
        if (loginType == WalletConstantValues.TYPE_LOGINPIN) {
            dismissWalletProgress();
            goToWallet(Preferences.getCustomerID(this));
            finish();
        } else if (loginType == WalletConstantValues.TYPE_CHECKOUTPIN) {
            // Checkout keeps the activity open; retrieveCardsHandler continues the payment flow.
            retrieveCards(Preferences.getCustomerID(this), retrieveCardsHandler);
            AXAAnalytics.logEvent("wallet", "retrieve_wallet_retry", null);
        } else if (loginType == WalletConstantValues.TYPE_HISTORYPIN) {
            dismissWalletProgress();
            ScreenUtils.openWalletTransactionScreen(this);
            finish();
        } else if (loginType == 1006) {
            dismissWalletProgress();
            finish();
        } else if (loginType == WalletConstantValues.TYPE_LOGINPASS) {
            dismissWalletProgress();
            goToWallet(getCustomerId());
            finish();
        }
    }

    /**
     * Opens the card picker without a customer ID extra; the result arrives as request 10.
     */
    private void showWalletCheckoutCards() {
        Intent intent = new Intent(this, WalletCheckoutCardsActivity.class);
        startActivityForResult(intent, 10);
    }


    public JsonObject getSecurityQueAndAnswers() {
        return securityQueAndAnswers;
    }


    public void setSecurityQueAndAnswers(JsonObject securityQueAndAnswers) {
        this.securityQueAndAnswers = securityQueAndAnswers;
    }


    /**
     * Recording the fragment as prevFragment lets onBackStackChanged skip past it when the user
     * returns to the confirm-PIN screen.
     */
    public void openSecurityQuestionsFragment(boolean addToBackStack) {
        walletSecurityQuestionFragment = ScreenUtils.openSecurityQuestionsFragment(fragmentManager, addToBackStack);

        prevFragment = walletSecurityQuestionFragment;
    }


    /**
     * Starts security-question login with the stored email and password, whose key exchange and
     * login run in loginByEmailHandlerForSecurityQns; without a key object the connection error is
     * shown at once.
     */
    public void doLrLoginWithQuestions() {
        operationCancelled = false;
        showWalletProgress(getString(R.string.logging_in));
        generateSecurityKeys();
        if (rsaObject != null) {
            rsaObject.createKeys();
            String publicKey = Base64.encodeToString(rsaObject.getPublicKey().getEncoded(), Base64.NO_WRAP);
            Logger.logError(TAG, "publicKey : " + publicKey);
            EncryptionService encryptService = new EncryptionService(this, loginByEmailHandlerForSecurityQns);
            encryptService.setParams(publicKey, userEmailAddress, userPassword);
            encryptService.execute();

        } else {
            if (walletSecurityQuestionFragment != null) {
                walletSecurityQuestionFragment.resetSecLoginRunning();
            }
            showConnectionError();
        }
    }

    /**
     * Starts email/password login. Without a network the login screen shows the error and is
     * reset; otherwise loginType defaults to TYPE_LOGINPASS when unset and EncryptionService runs
     * with loginWithPasswordHandler. walletLoginFragment must exist by this point.
     */
    public void startLoginFlow() {
        if (!Utility.isAnyNetworkConnected(this)) {
            if (walletLoginFragment != null) {
                walletLoginFragment.showLoginError(true, getString(R.string.dialog_no_internet_message));
                walletLoginFragment.setLoginButtonText(getString(R.string.wallet_button_login));
                walletLoginFragment.enableFields(true);
                walletLoginFragment.clearFields();
                walletLoginFragment.resetLoading();
                dismissWalletProgress();
            }
            if (walletCreateNewFragment != null) {
                walletCreateNewFragment.resetLoading();
            }
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            return;
        }
        if (loginType == 0) {
            loginType = WalletConstantValues.TYPE_LOGINPASS;
        }
        operationCancelled = false;
        walletLoginFragment.showLoginProgress();
        generateSecurityKeys();
        if (rsaObject != null) {
            rsaObject.createKeys();
            String publicKey = Base64.encodeToString(rsaObject.getPublicKey().getEncoded(), Base64.NO_WRAP);
            EncryptionService encryptService = new EncryptionService(this, loginWithPasswordHandler);
            encryptService.setParams(publicKey, userEmailAddress, userPassword);
            encryptService.execute();
        } else {
            resetLoginUI();
            showConnectionError();
            if (walletCreateNewFragment != null) {
                walletCreateNewFragment.resetLoading();
            }
            if (walletLoginFragment != null) {
                walletLoginFragment.resetLoading();
            }
        }
        Utility.tagEvent("wallet_login", "wallet_login_userpass", "BUTTON_TAP");
    }


    /**
     * Re-enables the login screen's inputs, restores its button text and hides progress; without a
     * login screen it does nothing, including leaving progress visible.
     */
    private void resetLoginUI() {
        if (walletLoginFragment != null) {
            walletLoginFragment.enableFields(true);
            walletLoginFragment.setLoginButtonText(getString(R.string.wallet_button_login));
            dismissWalletProgress();
        }
    }


    /**
     * Without a network the security question screen shows the no-internet text; otherwise it
     * shows the server's message and the failure is logged with its code.
     */
    private void handleSecQFailure(Message msg) {
        ErrorVO error = (ErrorVO) msg.obj;
        int errorCode = error.getErrorCode();
        if (!Utility.isAnyNetworkConnected(this)) {
            if (walletSecurityQuestionFragment != null) {
                walletSecurityQuestionFragment.showError(getString(R.string.dialog_no_internet_message));
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            }
            return;
        }
        if (walletSecurityQuestionFragment != null) {
            walletSecurityQuestionFragment.showError(error.getMessage());
        }
        AXAAnalytics.logEvent("login_email_sec_q", "login_email_sec_q_failure_response",
                Utility.getAnalyticsHashMap(errorCode, Utility.objectToString(error)));
    }


    /**
     * Example: code 966 or 938 clears the password and shows the server's message, code 1039 shows
     * the user-unavailable text, and any other code shows the server's message. Without a network
     * the no-internet text is shown instead.
     */
    private void handleLoginFailure(Message msg) {
        ErrorVO error = (ErrorVO) msg.obj;
        int errorCode = error.getErrorCode();
        Logger.logError(TAG, "Login Failure Error Code: " + errorCode);

        if (!Utility.isAnyNetworkConnected(this)) {
            walletLoginFragment.showLoginError(true, getString(R.string.dialog_no_internet_message));
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            return;
        }

        if (966 == errorCode ||
                938 == errorCode) {
            walletLoginFragment.clearPasswordField();
            walletLoginFragment.showLoginError(true, error.getMessage());
        } else if (991 == errorCode ||
                1130 == errorCode ||
                1220 == errorCode ||
                1198 == errorCode) {
            walletLoginFragment.showLoginError(true, error.getMessage());
        } else if (1039 == errorCode) {
            walletLoginFragment.setAccountDeletedError(context.getResources().getString(R.string.wallet_user_unavailable));
        } else {
            walletLoginFragment.showLoginError(true, error.getMessage());
        }
    }


    /**
     * Codes 936 and 988 open the account-exists dialog; every other code shows the generic
     * registration error.
     */
    private void handleRegistrationFailure(Message msg) {
        ErrorResponse error = (ErrorResponse) msg.obj;
        Logger.logDebug(TAG, "Registration Error : " + error.getMessage());
        if (936 == error.getErrorCode() || 988 == error.getErrorCode()) {
            emailExistsDialog();
        } else {
            showRegisterError(getString(R.string.wallet_alert_reg_error));
        }
    }


    /**
     * Resets the login screen and shows wallet_alert_retrieve_card_fail2 for code 100, or the
     * server's message for any other code.
     */
    private void handleUserQuestionsFailure(Message msg) {
        ErrorResponse error = (ErrorResponse) msg.obj;

        walletLoginFragment.hideLoginProgress();
        walletLoginFragment.resetLoading();
        resetLoginUI();
        if (100 == error.getErrorCode()) {
            walletLoginFragment.showLoginError(true, getString(R.string.wallet_alert_retrieve_card_fail2));

        } else {
            walletLoginFragment.showLoginError(true, error.getMessage());
        }
    }


    /**
     * Retrieves Security questions from Loginradius server
     */
    public void getSecurityQuestionsForUser() {

        // Needs a network and userEmailAddress; the questions arrive in secQHandler.
        if (!Utility.isAnyNetworkConnected(this)) {
            walletLoginFragment.showLoginError(true, getString(R.string.dialog_no_internet_message));
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            resetLoginUI();
            return;
        }
        LoginRadius.instance().getSecurityQuestionsForUser(getApplicationContext(), userEmailAddress, secQHandler);
    }


    /**
     * Before registration user should have SOTT token
     */
    public void getSOTT() {
        // Sets loginType to 1000 so that checkFingerPrintConfigured later sends the new user to
        // the add-payment screen, then requests the SOTT that sottTokenHandler uses to start
        // registration.
        operationCancelled = false;
        if (!Utility.isAnyNetworkConnected(this)) {
            if (walletSecurityQuestionFragment != null) {
                walletSecurityQuestionFragment.resetSecLoginRunning();
                walletSecurityQuestionFragment.showError(getString(R.string.dialog_no_internet_message));
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            }
            return;
        }
        showWalletProgress("Please wait...");
        loginType = 1000;
        getLRSottToken();
    }


    /**
     * Registers the user with the collected fields and the SOTT. On success the profile and tokens
     * are stored through setProfile, then a fingerprint prompt (type 101) or the customer creation
     * runs, both leading to createCustomerHandler.
     */
    private void startReg(String sott) {
        JsonObject data = LoginRadius.getRegistrationPostData(firstName,
                lastName,
                userEmailAddress,
                userPassword,
                securityQueAndAnswers, isTouchIDCheckd, pin);
        LoginRadius.instance().registerUser(this, data, sott, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null && msg.obj != null) {
                    if (msg.obj instanceof RegisterResponse) {
                        updateMessage("Please wait.....");
                        RegisterResponse response = (RegisterResponse) msg.obj;
                        // A response without a profile counts as failed registration and shows the
                        // registration error.
                        Profile profile = response.getData().getProfile();
                        dismissWalletProgress();
                        if (profile != null) {
                            setProfile(response, profile.getUid());
                            if (isTouchIDCheckd) {
                                if (walletSecurityQuestionFragment != null) {
                                    walletSecurityQuestionFragment.resetSecLoginRunning();
                                }
                                invokeFingerPrintAuth(101);
                            } else {
                                createBraintreeCustomer(response.getData().getProfile().getUid(), createCustomerHandler);
                            }
                            return true;
                        } else {
                            if (walletSecurityQuestionFragment != null) {
                                walletSecurityQuestionFragment.resetSecLoginRunning();
                            }
                            showRegisterError(getString(R.string.wallet_alert_reg_error));
                            return true;
                        }
                    } else if (msg.obj instanceof ErrorResponse) {
                        dismissWalletProgress();
                        if (walletSecurityQuestionFragment != null) {
                            walletSecurityQuestionFragment.resetSecLoginRunning();
                        }
                        handleRegistrationFailure(msg);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    dismissWalletProgress();
                    if (walletSecurityQuestionFragment != null) {
                        walletSecurityQuestionFragment.resetSecLoginRunning();
                    }
                    showRegisterError(getString(R.string.wallet_alert_reg_error));
                    return false;
                }
            }
        }));
    }

    /**
     * Builds the stored login data from the first email of the registered profile plus its UID,
     * tokens and custom fields, so later PIN logins have a session token.
     */
    private void setProfile(RegisterResponse response, String userId) {
        LRLoginVO loginVo = new LRLoginVO();
        LREmailInfo emailInfo = new LREmailInfo();
        emailInfo.setEmailAddress(((Email) response.getData().getProfile().getEmail().get(0)).getValue());
        LRProfile lrProfile = new LRProfile();
        lrProfile.setEmailInfo(emailInfo);
        lrProfile.setuID(response.getData().getProfile().getUid());
        loginVo.setLrProfile(lrProfile);
        loginVo.setAccessToken(response.getData().getAccessToken());
        loginVo.setRefreshToken(response.getData().getRefreshToken());
        loginVo.setSessionToken(response.getData().getSessionToken());
        LRCustomFields customFields = new LRCustomFields();
        customFields.setCustomFields((Map) response.getData().getProfile().getCustomFields());
        loginVo.getLrProfile().setLrCustomFields(customFields);
        Logger.logInfo(TAG, "Reg Access Token received: " + (response.getData().getAccessToken() != null));
        Preferences.setLRLoginData(getApplicationContext(), loginVo);
    }


    /**
     * The SOTT arrives in sottTokenHandler as an LRRetrieveSottObject.
     */
    public void getLRSottToken() {
        Logger.logInfo(TAG, "Calling SOTT Token Service");
        LRRetrieveSottService sottService = new LRRetrieveSottService(this, sottTokenHandler);
        sottService.setParams();
        sottService.execute();
    }


    /**
     * Runs on every back-stack change: queued handler messages are dropped, and the screen now on
     * top has its inputs reset and the action bar set up for it.
     */
    @Override
    public void onBackStackChanged() {
        Fragment fragment = ScreenUtils.getCurrentFragment(fragmentManager);
        clearHandlerCallbacks();
        if (fragment instanceof WalletLoginFragment) {
            if (walletLoginFragment != null) {
                walletLoginFragment.enableFields(true);
                walletLoginFragment.setLoginButtonText(getString(R.string.wallet_button_login));
                walletLoginFragment.clearFields();
                walletLoginFragment.resetLoadingImmediate();
            }
            if (loginType == WalletConstantValues.TYPE_CHECKOUTPIN) {
                setUpWalletActionBar(false, getString(R.string.wallet_title_checkoutpin), false);
            } else if (loginType == WalletConstantValues.TYPE_HISTORYPIN) {
                setUpWalletActionBar(true, getString(R.string.wallet_title_historypin), false);
            }  else {
                setUpWalletActionBar(true, getString(R.string.menu_wallet), false);
            }
            dismissWalletProgress();

        } else if (fragment instanceof WalletVerifyPinFragment) {
            walletVerifyPinFragment.clearPinFields();
            walletVerifyPinFragment.enableFields(true);
            walletVerifyPinFragment.resetPinLoggingIn();
            if (loginType == WalletConstantValues.TYPE_CHECKOUTPIN) {
                setUpWalletActionBar(false, getString(R.string.wallet_title_checkoutpin), false);
            } else if (loginType == WalletConstantValues.TYPE_HISTORYPIN) {
                setUpWalletActionBar(true, getString(R.string.wallet_title_historypin), true);
            } else {
                setUpWalletActionBar(true, getString(R.string.menu_wallet), true);
            }
        } else if (fragment instanceof WalletConfirmPinFragment) {

            // When confirm PIN is reached again from the security question screen, one more entry
            // is popped and prevFragment cleared, so the user is taken past confirm PIN.
            if (prevFragment != null && prevFragment instanceof WalletSecurityQuestionFragment) {
                Logger.logInfo(TAG, "Prev Screen is SEC Q");
                prevFragment = null;
                fragmentManager.popBackStack();
            }
            walletConfirmPinFragment.clearPinFields();
            walletConfirmPinFragment.resetOperation();
            setUpWalletActionBar(true, getString(R.string.menu_wallet), false);
        } else if (fragment instanceof WalletCreatePinFragment) {
            walletCreatePinFragment.clearPinFields();
            walletCreatePinFragment.resetLoading();
            setUpWalletActionBar(true, getString(R.string.menu_wallet), false);
        } else if (fragment instanceof WalletSecurityQuestionFragment) {
            if (walletSecurityQuestionFragment != null) {
                walletSecurityQuestionFragment.resetSecLoginRunning();
                walletSecurityQuestionFragment.clearFields();
            }
            setUpWalletActionBar(true, getString(R.string.menu_wallet), false);
        } else if (fragment instanceof WalletSetupFragment) {
            if (walletSetupFragment != null) {
                walletSetupFragment.resetLoading();
                setUpWalletActionBar(false, getString(R.string.menu_wallet), false);
            }
        }
        // A separate check, so the create-account screen has its loading and password fields reset
        // whenever it is on top.
        if (fragment instanceof WalletCreateNewFragment) {
            walletCreateNewFragment.resetLoading();
            walletCreateNewFragment.clearPasswordFields();
        }
    }


    /**
     * Removes all pending messages from the eight login, registration and migration handlers and
     * clears the trigger email fragment's handlers; retrieveCardsHandler and accessTokenHandler
     * are not cleared here.
     */
    private void clearHandlerCallbacks() {
        if (fetchUserHandler != null) {
            fetchUserHandler.removeCallbacksAndMessages(null);
        }
        if (secQHandler != null) {
            secQHandler.removeCallbacksAndMessages(null);
        }
        if (loginWithPasswordHandler != null) {
            loginWithPasswordHandler.removeCallbacksAndMessages(null);
        }
        if (loginByEmailHandlerForSecurityQns != null) {
            loginByEmailHandlerForSecurityQns.removeCallbacksAndMessages(null);
        }
        if (encryptionHandlerForFetchUser != null) {
            encryptionHandlerForFetchUser.removeCallbacksAndMessages(null);
        }
        if (loginPinHandler != null) {
            loginPinHandler.removeCallbacksAndMessages(null);
        }

        if (sottTokenHandler != null) {
            sottTokenHandler.removeCallbacksAndMessages(null);
        }
        if (createCustomerHandler != null) {
            createCustomerHandler.removeCallbacksAndMessages(null);
        }
        if (triggerEmailFragment != null) {
            triggerEmailFragment.clearHandlers();
            Logger.logInfo(TAG, "Removed All Callbacks in Trigger Email");
        }
    }


    public void showNeverMindAlert() {
        dismissWalletDialog();
        walletDialog = ScreenUtils.neverMindAlert(WalletMainActivity.this);
        walletDialog.show();
    }

    public void globalConfigurationsFailedAlert() {
        dismissWalletDialog();
        walletDialog = ScreenUtils.showConfigurationFailedAlert(this);
        walletDialog.show();
    }


    public boolean isRegistering() {
        /*
         * Check first if the user is registering for the first time. "Confirm
         * Pin" uses same condition to check if the user is registering or not.
         * The FragmentManager will return null of the confirm pin is triggered
         * from "Set Up" section.
         */
        return (WalletCreateNewFragment) getSupportFragmentManager().findFragmentByTag(
                WalletCreateNewFragment.class.getName()) != null;
    }


    /**
     * Registration shows the 4-digit PIN message instead of the empty-passcode one; nothing
     * appears unless the confirm-PIN screen exists.
     */
    public void showEmptyPinError() {
        String error = getString(R.string.wallet_error_empty_passcode);
        if (isRegistering()) {
            error = getString(R.string.wallet_error_invalid_4_digit_passcode);
        }
        if (walletConfirmPinFragment != null) {
            walletConfirmPinFragment.clearPinFields();
            GenericDialogs.showAlertDialog(this, "", error, true);
        }
    }

    /**
     * OK pops the confirm-PIN screen so the user can enter a new PIN.
     */
    public void pinNotMatchingAlert() {
        dismissWalletDialog();
        walletDialog = new WalletDialog(this, null, getString(R.string.wallet_error_passcode_mismatch),
                getString(R.string.dialog_ok), null, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                walletDialog.dismiss();
                fragmentManager.popBackStack();
                return false;
            }
        }));
        walletDialog.show();
    }


    /**
     * Button 0 pops back to the setup entry and button 1 to the security question entry, both
     * keeping the target entry (flag 0).
     */
    public void emailExistsDialog() {
        if (!isFinishing()) {
            dismissWalletDialog();
            walletDialog = new WalletDialog(this, null, getString(R.string.wallet_error_account_exists),
                    getString(R.string.dialog_ok), null, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    walletDialog.dismiss();
                    if (msg.what == 0) {
                        fragmentManager.popBackStack(WalletSetupFragment.class.getName(), 0);
                        return true;
                    } else if (1 == msg.what) {
                        fragmentManager.popBackStack(WalletSecurityQuestionFragment.class.getName(), 0);
                        return true;
                    }
                    return false;
                }
            }));
            walletDialog.setCancelable(true);
            walletDialog.show();
        }
    }

    /**
     * Chooses the text: the in-store Wi-Fi alert when checkout lacks in-store connectivity, the
     * no-internet alert with no network, and a generic error otherwise.
     */
    private void showConnectionError() {
        if (loginType == WalletConstantValues.TYPE_CHECKOUTPIN && !Utility.isInternetConnected(this)) {
            GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops),
                    getString(R.string.dialog_store_wifi_error_message,
                            Utility.getWifiName(getString(R.string.in_store_ssid))));
            AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
        } else if (!Utility.isAnyNetworkConnected(this)) {
            GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                    getString(R.string.dialog_no_internet_message));
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
        } else {
            GenericDialogs.showAlertDialog(this, null, getString(R.string.wallet_error_unknown));
        }
    }

    // Getters and Setters


    public void setFirstName(String firstName) {
        // The setters below only store values; the flows that read them run later, so they must be
        // called before the matching flow starts.
        this.firstName = firstName;
    }


    public void setLastName(String lastName) {
        this.lastName = lastName;
    }


    public void setUserEmailAddress(String userEmailAddress) {
        this.userEmailAddress = userEmailAddress;
    }


    public String getUserEmailAddress() {
        return userEmailAddress;
    }


    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }


    public void setPin(String pin) {
        this.pin = pin;
    }


    public String getPin() {
        return pin;
    }


    public void setConfirmPin(String confirmPin) {
        this.confirmPin = confirmPin;
    }


    public int getLoginType() {
        return loginType;
    }

    public int getExpireType() {
        return expireType;
    }

    public boolean isPinConfigRetrieved() {
        return isPinConfigRetrieved;
    }


    public boolean isPasscodeMismatch() {
        return isPasscodeMismatch;
    }

    public void setPasscodeMismatch(boolean passcodeMismatch) {
        this.isPasscodeMismatch = passcodeMismatch;
    }


    public boolean isTouchIDCheckd() {
        return this.isTouchIDCheckd;
    }

    public void setTouchIDCheckd(boolean isTouchIDCheckd) {
        this.isTouchIDCheckd = isTouchIDCheckd;
    }

    public String getLrPasswordRegex() {
        return lrPasswordRegex;
    }

    public void setLrPasswordRegex(String lrPasswordRegex) {
        this.lrPasswordRegex = lrPasswordRegex;
    }

    public boolean getSessionTokenExpired() {
        return sessionTokenExpired;
    }

    public void setSessionTokenExpired(boolean sessionTokenExpired) {
        this.sessionTokenExpired = sessionTokenExpired;
    }

    public boolean isPasscodeAllowSameValue() {
        return isPasscodeAllowSameValue;
    }

    public int getPasscodeAllowMaxLength() {
        return passcodeAllowMaxLength;
    }

    public boolean isPasscodeAllowOnlyNumeric() {
        return isPasscodeAllowOnlyNumeric;
    }

    public String getPasscodeAllowRegExpression() {
        return passcodeAllowRegExpression;
    }

    public boolean isPasscodeAllowIncrementalVal() {
        return isPasscodeAllowIncrementalVal;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SecurityQuestions getSecurityQuestions() {
        return securityQuestions;
    }

    public void setSecurityQuestions(SecurityQuestions securityQuestions) {
        this.securityQuestions = securityQuestions;
    }

    public WalletDialog getWalletDialog() {
        return walletDialog;
    }

    public void setWalletDialog(WalletDialog walletDialog) {
        this.walletDialog = walletDialog;
    }

    /**
     * walletDialog is nulled only when it was showing; a dialog that is already hidden stays
     * referenced.
     */
    private void dismissWalletDialog() {
        if (walletDialog != null && walletDialog.isShowing()) {
            walletDialog.dismiss();
            walletDialog = null;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For any requestCode, grantResults array will cause exception if it is
        // empty, so we add a check to avoid null result
        if(grantResults == null || grantResults.length == 0) {
            Logger.logInfo(TAG, "WIFI PERMISSION NOT GRANTED == "+requestCode);
            return;
        }
        // Granted results are only logged; a denied location permission asks again when the system
        // would show a rationale, otherwise offers the settings dialog.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(requestCode==PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION){
                Logger.logInfo(TAG, "Location Permission Granted");
            }
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

            if(requestCode==PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION){
                Logger.logInfo(TAG, "Location Permission Not Granted.");
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    checkWifiGranted();
                }
                else {
                    showSettingsAlert();
                }
            }
        }

    }

    /**
     * The permission dialog offering app settings; kept so it can be dismissed before a new one is
     * shown or once permission is granted.
     */
    private AlertDialog settingsAlertDialog = null;

    private void dismissLocationSettingsAlert() {
        if (settingsAlertDialog != null && settingsAlertDialog.isShowing()) {
            settingsAlertDialog.dismiss();
            settingsAlertDialog = null;
        }
    }

    /**
     * On M and later, a missing location permission is requested again and false returned; if it
     * is held, the settings dialog is dismissed and true returned. Below M it returns true.
     */
    private boolean checkWifiGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION);
                return false;
            } else {
                dismissLocationSettingsAlert();
                return true;
            }
        } else {
            Logger.logInfo(TAG, "Location Access already granted...");
            return true;
        }
    }



    /**
     * Explains the location need using the in-store Wi-Fi name; "Settings" opens this app's
     * details page and the dialog cannot be cancelled by tapping outside.
     */
    private void showSettingsAlert() {
        dismissLocationSettingsAlert();
        settingsAlertDialog = new AlertDialog.Builder(this).create();
        // Setting Dialog Title
        settingsAlertDialog.setTitle(getString(R.string.dialog_title_permission));
        // Setting Dialog Message
        settingsAlertDialog.setMessage(getString(R.string.dialog_permission_message, Utility.getWifiName(getString(R.string.in_store_ssid))));
        settingsAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.dialog_button_dont_allow),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        settingsAlertDialog.setCancelable(false);

        settingsAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_button_settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Utility.startInstalledAppDetailsActivity(WalletMainActivity.this);
                    }
                });

        settingsAlertDialog.show();
    }

    /**
     * The flag from checkUserMigration: 1 for the create-account path and 2 for the login path,
     * read by handleMigrationSuccess and handleMigrationError.
     */
    private int migrationType;
    //Check User Migration by fetching the user details for the encrypted email id
    public void checkUserMigration(final int migrationFlag, String emailId) {
        // Clears cancellation, resets the stored migration flag and encrypts the email;
        // encryptionHandlerForFetchUser then looks the user up and fetchUserHandler decides the
        // outcome.
        operationCancelled = false;
        migrationType = migrationFlag;
        Preferences.setIsMigrated(false);
        if(migrationFlag ==1){
            showWalletProgress(getString(R.string.wallet_please_wait));
        }
        ArrayList<String> data = new ArrayList<>();
        data.add(emailId);
        Encryption.getEncryptedString(this, data, null, encryptionHandlerForFetchUser);
    }

    /**
     * Resets the loading states, then shows no-internet, or for code 1023 an email-unavailable
     * alert when migrationType is 2 or treats the user as not migrated when it is 1. Example:
     * migrationType 1 with code 1023 goes to handleMigrationSuccess(false), opening create PIN;
     * other codes show the registration error for 1 or the login error for 2.
     */
    private void handleMigrationError(int statusCode) {
        if (walletCreateNewFragment != null) {
            walletCreateNewFragment.resetLoading();
        }
        operationCancelled = false;
        dismissWalletProgress();
        if (migrationType == 2) {
            if (walletLoginFragment != null) {
                walletLoginFragment.setLoginButtonText(getString(R.string.wallet_button_login));
                walletLoginFragment.hideLoginProgress();
                walletLoginFragment.enableFields(true);
                walletLoginFragment.resetLoading();
                dismissWalletProgress();

            }
        }
        if (!Utility.isAnyNetworkConnected(this)) {
            GenericDialogs.showAlertDialog(context, getString(R.string.dialog_title_oops),
                    getString(R.string.dialog_no_internet_message));
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            if (walletLoginFragment != null) {
                walletLoginFragment.resetLoading();
            }
            return;
        }

        if (1023 == statusCode) {
            if (migrationType == 2) {
                if (walletLoginFragment != null) {
                    walletLoginFragment.clearPasswordField();
                    GenericDialogs.showAlertDialog(this, null, getString(R.string.email_unavailable_message));
                }
            } else {
                handleMigrationSuccess(false);
            }
            return;
        }
        if (migrationType == 1) {
            if (Utility.isGL()) {
                GenericDialogs.showAlertDialog(this, getString(R.string.dialog_title_oops),
                        getString(R.string.wallet_alert_reg_error));
            } else {
                GenericDialogs.showAlertDialog(this, null, getString(R.string.wallet_alert_reg_error));
            }
            if (walletLoginFragment != null) {
                walletLoginFragment.resetLoading();
            }
            return;
        }
        if (migrationType == 2) {
            if (walletLoginFragment != null) {
                walletLoginFragment.showLoginError(true, getString(R.string.wallet_alert_retrieve_card_fail2));
                walletLoginFragment.clearPasswordField();
                walletLoginFragment.resetLoading();
            }
        }
        if (walletLoginFragment != null) {
            walletLoginFragment.resetLoading();
        }
    }

    /**
     * For migrationType 1, a migrated user gets the migration message (103) and others the
     * create-PIN screen (2). For migrationType 2, a migrated user gets the migration message and a
     * cleared login screen, while others continue through walletLoginFragment.startLogin, leaving
     * its fields disabled.
     */
    private void handleMigrationSuccess(boolean isMigrated) {
        if (migrationType == 1) {
            if (isMigrated) {
                loadFragment(103, true, null);
            } else {
                loadFragment(2, true, null);
            }
            if (walletCreateNewFragment != null) {
                walletCreateNewFragment.resetLoading();
            }
            if (walletLoginFragment != null) {
                walletLoginFragment.resetLoading();
            }
            operationCancelled = false;
            return;
        }
        if (migrationType == 2) {
            operationCancelled = false;
            if (walletLoginFragment != null) {
                walletLoginFragment.setLoginButtonText(getString(R.string.wallet_button_login));
                walletLoginFragment.hideLoginProgress();
                walletLoginFragment.enableFields(false);
            }
              if (isMigrated) {
                  loadFragment(103, true, null);
                  if (walletCreateNewFragment != null) {
                    walletCreateNewFragment.resetLoading();
                }
                if (walletLoginFragment != null) {
                    walletLoginFragment.resetLoading();
                    walletLoginFragment.clearFields();
                }
            } else {
                if (walletLoginFragment != null) {
                    walletLoginFragment.startLogin();
                    return;
                }
            }
        }
        if (walletCreateNewFragment != null) {
            walletCreateNewFragment.resetLoading();
        }
        if (walletLoginFragment != null) {
            walletLoginFragment.resetLoading();
        }
        operationCancelled = false;
    }

    /**
     * Enables or blocks touch input on this window through ScreenUtils.
     */
    public void enableUserInteractionForThisWindow(boolean setEnable) {
        ScreenUtils.enableUserInteraction(this, setEnable);
    }


    /**
     * Lets callers clear the cancellation flag so the next response is handled instead of dropped.
     */
    public void resetOperationRunning() {
        operationCancelled = false;
    }


    /**
     * Loads the registration configuration: a non-empty schema sets the password rule and security
     * questions, an empty one pops the current screen, and an ErrorResponse shows the
     * configuration failure alert.
     */
    public void getConfigurations() {
        showWalletProgress(getString(R.string.please_wait_message));
        LoginRadius.instance().getConfigurations(getApplicationContext(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                dismissWalletProgress();
                if (msg.obj instanceof ConfigResponse) {
                    ConfigResponse response = (ConfigResponse) msg.obj;
                    List<UserRegistration> regSchema = response.getRegistrationFormSchema();
                    if (regSchema != null && !regSchema.isEmpty()) {
                        setPasswordConfiguration(regSchema);
                        setSecurityQuestions(response.getSecurityQuestions());
                    } else {
                        Logger.logError(TAG, "LR Registration Schema is invalid");
                        popFragment();
                        if (walletSetupFragment != null) {
                            walletSetupFragment.resetLoading();
                        }
                        return false;
                    }
                    return true;
                } else if (msg.obj instanceof ErrorResponse) {
                    globalConfigurationsFailedAlert();
                }
                if (walletSetupFragment != null) {
                    walletSetupFragment.resetLoading();
                }
                return false;
            }
        }));
    }

    /**
     * Only the first schema entry named "cf_Config" is used; its rules become the password regex.
     */
    private void setPasswordConfiguration(List<UserRegistration> regSchema) {
        for (UserRegistration reg : regSchema) {
            if ("cf_Config".contentEquals(reg.getName())) {
                setLrPasswordRegex(reg.getRules());
                break;
            }
        }
    }


    /**
     * Marks the flow as initial setup, clears loginType, pops every entry and shows the setup
     * screen.
     */
    public void showSetupFragment() {
        Log.e(TAG,"Setup fragment called");
        AppSettings.getInstance().setWalletSetupType(WalletConstantValues.TYPE_INITIALSETUP);
        loginType = 0;
        clearFragmentBackstack();
        loadFragment(0, true, null);
    }

    /**
     * Clear all the fragments in the Wallet stack.
     */
    private void clearFragmentBackstack() {
        // Each popBackStack call removes one entry, so calling it once per counted entry empties
        // the stack.
        int counBack = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < counBack; i++) {
            fragmentManager.popBackStack();
        }
    }
}
