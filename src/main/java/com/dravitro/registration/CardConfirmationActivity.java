/*
 * Shows the card number handed in by the previous screen, waits ten seconds, then validates and
 * stores the credential and moves to the home screen. onCreate reads the extras, and onResume
 * schedules validateCredential on a handler that onPause clears. validateCredential saves the
 * credential, logs an analytics event, shuts the mobile library down and calls checkWallet.
 * checkWallet reloads the library if needed and calls getAppSettings, which either goes home
 * directly when opened from settings or fetches SDK settings and goes home from settingsHandler.
 * Back presses are ignored, so the screen is left only through navigateToHome.
 */
package com.dravitro.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.customization.base.CredentialValidationResult;
import com.dravitro.customization.impl.Customization;
import com.dravitro.homescreen.HomeScreen;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.velvatra.mcommerce.vo.SettingsResponse;
import com.velvatra.mcommerce.webcallers.SettingsAgent;
import com.velvatra.mobile.MobileLibrary;
import com.velvatra.mobile.internalvos.InternalBaseResponse;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

public class CardConfirmationActivity extends BaseFragmentActivity implements Handler.Callback {
    private static final String TAG = CardConfirmationActivity.class.getSimpleName();
    /**
     * Delay in milliseconds (10 s) between the screen resuming and validation running.
     */
    private static final int WAITING_TIME = 10000;
    private TextView cardInfoView, messageView;
    private String cardNumber;
    /**
     * 1 means the screen was opened from settings and 0 (the default) from registration. Outside
     * GL builds, any other value skips action-bar setup entirely.
     */
    private int intent_source;
    ProgressDialog progressDialog;
    /**
     * Carries only the delayed validation, so onPause can drop every pending post with a null
     * token.
     */
    private final Handler validationHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_confirmation);
        cardInfoView = (TextView) findViewById(R.id.cardInfoView);
        messageView = (TextView) findViewById(R.id.messageView);
        // getExtras() must not be null, and the extra key is read from a string resource.
        cardNumber = getIntent().getExtras().getString(getString(R.string.key_card_number));
        intent_source = getIntent().getIntExtra("intentfrom", 0);
        if (!Utility.isGL()) {
            if (intent_source == 1) {
                setUpActionBars(false, getString(R.string.settings_action_bar_title));
            } else if (intent_source == 0) {
                setUpActionBars(false, getString(R.string.registration_action_bar_title));
            }
        } else {
            setUpActionBars(false, getString(R.string.registration_action_bar_title));
        }
        cardInfoView.setText(getString(R.string.card_info) + cardNumber);
        /**
         * Upload a screenshot of the activity to AXA
         */
        AXAAnalytics.uploadScreenshot(this, "App Card Number Retrieved Screen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each call to onResume schedules its own delayed validation; onPause cancels it.
        validationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(TAG, "Login Successful, Card Number Shown and navigating to Scanning Page");
                validateCredential(cardNumber);
            }
        }, WAITING_TIME);
    }

    @Override
    protected void onPause() {
        // A null token removes all callbacks and messages, so leaving before ten seconds cancels
        // validation. Returning to the screen restarts the full wait.
        validationHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void navigateToHome() {
        Intent intent = new Intent(this, HomeScreen.class);
        // With CLEAR_TOP, activities above an existing HomeScreen are cleared, and finish()
        // removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    public void validateCredential(String cardNumber) {
        AppSettings.getInstance().setPbeRequired(CardConfirmationActivity.this, true);
        CredentialValidationResult result = Customization.validateCredential(this, cardNumber);
        String previousCredential = AppSettings.getInstance().getCustomerCredential(this);
        CredentialValidationResult.CustomerCredentialType type = result.getCredentialType();
        // Falls back to the raw entered number unless validation returned a corrected card.
        String correctedCard = cardNumber;
        if (type == CredentialValidationResult.CustomerCredentialType.CORRECTED_CARD) {
            correctedCard = result.getCorrectedCredential();
        }
        // Storage is written only for a non-null value that differs from the saved credential. For
        // example, if both are "123", nothing is changed.
        if (correctedCard != null && !correctedCard.equals(previousCredential)) {
            //did we get a phone number?
            if (type == CredentialValidationResult.CustomerCredentialType.PHONE_NUMBER) {
                // A phone number becomes the secondary credential and clears the primary one. Any
                // other type does the reverse and also saves the raw entered number as the loyalty
                // card number.
                AppSettings.getInstance().setSecondaryCredential(CardConfirmationActivity.this, correctedCard);
                AppSettings.getInstance().setCustomerCredential(CardConfirmationActivity.this, null);
            } else {
                AppSettings.getInstance().setCustomerCredential(CardConfirmationActivity.this, correctedCard);
                AppSettings.getInstance().setSecondaryCredential(CardConfirmationActivity.this, null);
                AppSettings.getInstance().setLoyaltyCardNumber(CardConfirmationActivity.this, this.cardNumber);
            }
        }
        tagCredentialLoginEntry(result);
        // checkWallet follows, and its loadLibrary reloads the library only if isLibraryLoaded
        // reports false.
        MobileLibrary.getInstance().shutdown();
        checkWallet();
    }

    private void tagCredentialLoginEntry(CredentialValidationResult result) {
        Map<String, String> eventValues = new HashMap<String, String>();
        // Types other than loyalty, corrected card or phone number leave "type" out of the event
        // values.
        if (result.getCredentialType() == CredentialValidationResult.CustomerCredentialType.LOYALTY_CARD || result.getCredentialType() == CredentialValidationResult.CustomerCredentialType.CORRECTED_CARD) {
            eventValues.put("type", "loyalty");
        } else if (result.getCredentialType() == CredentialValidationResult.CustomerCredentialType.PHONE_NUMBER) {
            eventValues.put("type", "phone_number");
        }
        eventValues.put("edit", "no");
        eventValues.put("entry_method", "login_with_credentials");
        AXAAnalytics.logEvent("entry_method", "login_with_credentials", eventValues);
    }

    @Override
    public boolean handleMessage(Message message) {
        Logger.logDebug(TAG, message.toString());
        // Returning false reports the message as not handled.
        return false;
    }

    private void checkWallet() {
        Utility.setIP(this);
        loadLibrary();
        getAppSettings();
    }

    private void showPD(String message){
        // Hides any earlier dialog first, so progressDialog only ever holds the one currently
        // shown.
        Utility.hidePD(progressDialog);
        progressDialog = Utility.showPD(this, message);
    }

    private void dismissPD(){
        Utility.hidePD(progressDialog);
    }

    //Get Application SDK Settings
    public void getAppSettings() {
        showPD(getString(R.string.wallet_please_wait));
        // When opened from settings, no settings request is made: the dialog is dismissed at once
        // and the screen goes home.
        if (intent_source == 1) {
            dismissPD();
            navigateToHome();
        } else {
            SettingsAgent agent = new SettingsAgent(settingsHandler);
            // The reply arrives on settingsHandler, a field initialised when the activity is
            // constructed.
            agent.execute(null, settingsHandler);
        }
    }

    private void loadLibrary() {
        if (!MobileLibrary.getInstance().isLibraryLoaded()) {
            AppController.loadCatalinaMobileLibrary();
        }
    }

    /**
     * Settings call Handler. Stores the received settings, then navigates to the Home Screen.
     */
    private Handler settingsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Any message whose obj is not an InternalBaseResponse still dismisses the dialog and
            // goes home.
            if (message.obj instanceof InternalBaseResponse) {
                dismissPD();
                    InternalBaseResponse baseResponse = (InternalBaseResponse) message.obj;
                    if (baseResponse.getResponse() instanceof SettingsResponse) {
                        SettingsResponse settingsRespone = (SettingsResponse) baseResponse.getResponse();
                        // Wallet settings, survey availability and the cashier-assist flag are all
                        // stored before navigating.
                        WalletSettings.getInstance().setSettingsValue(settingsRespone, CardConfirmationActivity.this);
                        AppSettings.getInstance().setSurveyAvailable(AppController.getAppContext(), settingsRespone.isSurveyAvailable());
                        AppSettings.getInstance().setCashierAssistScreenOn(settingsRespone.isCashierAssistScreenOn());
                        navigateToHome();
                    }

            } else {
                dismissPD();
                navigateToHome();
            }
            return false;
        }
    });

    private void setUpActionBars(Boolean allowsBack, String actionBarTitle) {
        View actionBarView = new BaseFragmentActivity().setUpCustomActionBar(this, allowsBack);
        // With allowsBack false, sets the title and hides the menu, info, done and back views. A
        // null view skips this.
        if (actionBarView != null && !allowsBack) {
            TextView actionBarTitleTextView = (TextView) actionBarView.findViewById(R.id.title);
            actionBarTitleTextView.setText(actionBarTitle);
            actionBarView.findViewById(R.id.menu_icon).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.tut_info_icon).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.done_button).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.back).setVisibility(View.GONE);
        }
    }

}
