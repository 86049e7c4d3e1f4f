/*
 * Runs a registration step that first asks whether the user already has an online account, then
 * shows either a login form or a proceed page that can open an online sign-up page in a WebView. A
 * login runs three services in a fixed order: session ID, then login, then user profile, each
 * reporting to its own Handler, and each started only from the previous handler's success. A valid
 * profile with a nonzero user ID and a non-empty card number launches CardConfirmationActivity
 * with that card and finishes the host activity. The shared couponsLoading flag and progressDialog
 * connect the chain, currentPage records which panel is showing for the action bar and back
 * button, and clearAllHandlers drops queued results when the fragment goes away.
 */
package com.dravitro.registration;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.coupons.ppd_ws.CouponsLoginService;
import com.dravitro.coupons.ppd_ws.CouponsSettings;
import com.dravitro.coupons.ppd_ws.CouponsUserProfileService;
import com.dravitro.coupons.ppd_ws.GetCouponSessionIDService;
import com.dravitro.coupons.ppd_ws.models.CouponUserInvalid;
import com.dravitro.coupons.ppd_ws.models.CouponUserSessionExpired;
import com.dravitro.coupons.ppd_ws.models.CouponUserUnAuthorizedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsCallFailedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsLoginResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsSessionIDResponse;
import com.dravitro.coupons.ppd_ws.models.profile.CouponUserProfileResponse;
import com.dravitro.models.AccessTokenResponse;
import com.dravitro.objects.ProfileResponseForOkHttp;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.Preferences;
import com.dravitro.webservices.ProfileService;
import com.velvatra.mobile.wifi.WiFiConnectionManager;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Besides handling view clicks, the fragment is itself a Handler.Callback. handleMessage takes
 * access-token and profile results, and the only Handler built on it here is created inside
 * handleMessage to receive the profile result.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, Handler.Callback {
    private static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Set in onAttach by casting the host activity. It stays null if the host does not implement
     * the interface, and handleBackButton and the manual-entry clicks use it to pick and show the
     * next fragment.
     */
    RegistrationFragmentListener registrationFragmentListener;

    private LinearLayout rootView;

    //pages id
    private Pages currentPage;

    /**
     * Of the four panels (loginRootView, registrationProceedRootView, cardAvailabilityView and
     * webView), the page methods below make one visible and hide the others that matter for that
     * page.
     */
    private RelativeLayout loginRootView;
    private RelativeLayout registrationProceedRootView;
    private TextView signInWithCardTitle;
    private EditText userIdFiled;
    private EditText passwordField;
    private Button loginButton;
    private TextView manualEntryCardAvailable;
    private WebView webView;
    private TextView signUpNavigationView;
    private TextView clickHereView;
    private TextView manualCardEntryCardNotAvailable;

    private Button proceedButton;
    private RelativeLayout cardAvailabilityView;
    private TextView haveStopAndShopCardTitle;
    private Button cardYesButton;
    private Button cardNoButton;
    private RegistrationActivity registrationActivity;
    /**
     * Both flags are written by MyWebViewClient, and onPageFinished reads them only to choose a
     * log message.
     */
    private boolean isRedirected;
    private boolean urlOverrided = false;
    /**
     * Created together in loadUrlInWebView, so they stay null until the sign-up page has been
     * opened once. onDestroy checks handler for null before removing delayCloseRunnable.
     */
    private Handler handler;
    private Timer regCompletedCheckTimer;
    private Runnable delayCloseRunnable = null;
    /**
     * Shared by the login chain and the sign-up page load. Each failure path of the chain hides
     * it, and onPageFinished or onReceivedError hides it for the web page.
     */
    private ProgressDialog progressDialog;

    /**
     * Set true by updateLogin and cleared when a response handler runs, in clearAllHandlers, and
     * when the view is created. While it is true, a second login tap is logged and ignored.
     */
    private boolean couponsLoading;

    /**
     * First step of the login chain. On a session ID it starts the login with the field values
     * read at this moment, and on any other outcome it only hides the progress dialog, because
     * handleCouponSessionIDResponse has already shown any error.
     */
    Handler couponsSessionIDHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Cleared before the response is examined, so every outcome, including a failure or an
            // early lifecycle return, lets the login button start a new attempt.
            couponsLoading = false;
            if (handleCouponSessionIDResponse(message)) {
                // Both values are trimmed, so surrounding spaces the user typed are not sent. The
                // validation watchers count spaces as text, so a field holding only spaces still
                // enables the button.
                String userID = userIdFiled.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                proceedByLoggingIn(userID, password);
                return true;
            }
            Utility.hidePD(progressDialog);
            return true;
        }
    });
    /**
     * Second step of the chain. On success it asks for the user profile and leaves the progress
     * dialog showing for that call, and on failure it hides the dialog.
     */
    private Handler couponUserLoginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            couponsLoading = false;
            if (handleCouponLogin(message)) {
                Logger.logInfo(TAG, "Coupon Login Success. Getting User Profile...");
                proceedToGetUserProfile();
                return true;
            }
            Utility.hidePD(progressDialog);
            return false;
        }
    });
    private View customActionbarView;
    /**
     * Last step of the chain. It checks that the screen and network are still usable, then
     * branches on the type of message.obj. Every failure clears the password and the stored coupon
     * data, and only a complete profile moves on to card confirmation.
     */
    Handler couponsUserProfileCallbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The service can answer after the activity has closed or the fragment has been hidden
            // or removed. In that case queued results are dropped and nothing touches the views.
            if (Utility.isActivityClosedOrNotPresent(getActivity())) {
                clearAllHandlers();
                return false;
            }
            if (!isVisible() || isRemoving()) {
                clearAllHandlers();
                return false;
            }
            // A lost connection gets its own no-internet dialog instead of the generic error, and
            // unlike the typed failures below it keeps the stored coupon data.
            if (!Utility.isAnyNetworkConnected(getActivity())) {
                GenericDialogs.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.dialog_title_oops), getActivity().getResources().getString(R.string.dialog_no_internet_message), false, false);
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                Utility.hidePD(progressDialog);
                clearLoginPassword();
                couponsLoading = false;
                return false;
            }
            // The four typed failures (unauthorized, invalid user, expired session and failed
            // call) all end the same way: the flag is cleared, the password is emptied, the stored
            // coupon data is wiped, a generic error is shown and the dialog is hidden.
            if (message.obj instanceof CouponUserUnAuthorizedResponse) {
                Logger.logInfo(TAG, "<CouponUserUnAuthorizedResponse> UnAuthorized, Login to Continue");
                couponsLoading = false;
                clearLoginPassword();
                Preferences.clearCouponsData(getActivity());
                GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                Utility.hidePD(progressDialog);
                return false;
            } else if (message.obj instanceof CouponUserInvalid) {
                Logger.logInfo(TAG, "<CouponUserInvalid> UnAuthorized, Login to Continue");
                couponsLoading = false;
                clearLoginPassword();
                Preferences.clearCouponsData(getActivity());
                GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                Utility.hidePD(progressDialog);
                return false;
            } else if (message.obj instanceof CouponUserSessionExpired) {
                Logger.logInfo(TAG, "<CouponUserSessionExpired> UnAuthorized, Login to Continue");
                couponsLoading = false;
                clearLoginPassword();
                Utility.hidePD(progressDialog);
                Preferences.clearCouponsData(getActivity());
                GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                return false;
            } else if (message.obj instanceof CouponsCallFailedResponse) {
                Logger.logInfo(TAG, "Call Failed for some reason");
                couponsLoading = false;
                clearLoginPassword();
                Utility.hidePD(progressDialog);
                Preferences.clearCouponsData(getActivity());
                GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                return false;
            } else if (message.obj instanceof CouponUserProfileResponse) {
                CouponUserProfileResponse response = (CouponUserProfileResponse) message.obj;
                if (response.getResponse() == null) {
                    Logger.logError(TAG, "Response is Null.");
                    couponsLoading = false;
                    clearLoginPassword();
                    Utility.hidePD(progressDialog);
                    Preferences.clearCouponsData(getActivity());
                    GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                    AXAAnalytics.logEvent("app_registration", "app_registration_profile_call_fail", null);
                    AXAAnalytics.logEvent("app_registration", "app_registration_profile_call_fail_response", null);
                    return false;
                }
                if (response.getResponse().getRetailerCard() == null) {
                    Logger.logError(TAG, "Retailer Card is Null.");
                    couponsLoading = false;
                    clearLoginPassword();
                    Utility.hidePD(progressDialog);
                    Preferences.clearCouponsData(getActivity());
                    GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                    AXAAnalytics.logEvent("app_registration", "app_registration_profile_call_fail_response", null);
                    return false;
                }
                // Both values are read only after the null checks above, so a missing body or card
                // never reaches these lines.
                long userId = response.getResponse().getInformation().getUserID();
                String card = response.getResponse().getRetailerCard().getCardNumber();
                Logger.logInfo(TAG, "Card From Coupons Profile: " + card);
                if (0 == userId) {
                    couponsLoading = false;
                    clearLoginPassword();
                    Utility.hidePD(progressDialog);
                    Preferences.clearCouponsData(getActivity());
                    GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                    return false;
                }
                if (card == null || card.trim().isEmpty()) {
                    couponsLoading = false;
                    GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.card_empty_error), false, false);
                    Utility.hidePD(progressDialog);
                    clearLoginPassword();
                    Preferences.clearCouponsData(getActivity());
                    return false;
                }
                // finish() only schedules the activity to close, so the two preference writes
                // after it still run during this call and store the user ID and card number used
                // by later screens.
                Utility.hidePD(progressDialog);
                Intent intent = new Intent(getActivity(), CardConfirmationActivity.class);
                intent.putExtra(getString(R.string.key_card_number), (card));
                startActivity(intent);
                getActivity().finish();
                Preferences.setUserIDForCoupons(getActivity(), userId);
                Preferences.saveCardNumberOrPhoneNumberFromCouponsLogin(getActivity(), card);
                AXAAnalytics.logEvent("app_registration", "app_registration_profile_call_success", null);
            }
            return false;
        }
    });

    /**
     * The caller's value is stored under the "intentfrom" argument key before the fragment is
     * attached.
     */
    public static final LoginFragment newInstance(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("intentfrom", from);
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bundle);
        return loginFragment;
    }

    /**
     * Fragments must keep a public no-argument constructor so the framework can recreate them,
     * which is why arguments travel through newInstance.
     */
    public LoginFragment() {
        Logger.logInfo(TAG, "LoginFragment added");
    }

    /**
     * On API 23 and above the framework's onAttach(Context) also calls onAttach(Activity), so the
     * SDK check there keeps the listener from being cast twice. A failed cast is only logged, and
     * the listener then stays null.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            registrationFragmentListener = (RegistrationFragmentListener) getActivity();
        } catch (Exception e) {
            Logger.logError(TAG, "Error : " + e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This overload assigns the listener only below API 23, where onAttach(Context) does not exist
     * on the platform.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            try {
                registrationFragmentListener = (RegistrationFragmentListener) getActivity();
            } catch (Exception e) {
                Logger.logError(TAG, "Error : " + e);
            }
        }
    }

    /**
     * Builds the view, starts both action buttons disabled and chooses the first panel from state
     * kept on RegistrationActivity. On the first visit it shows the account question, and on a
     * later visit it restores the login panel if an account was chosen or the proceed panel if
     * not. Exactly one of these branches runs, so currentPage is always set before setActionBar
     * reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initViews(view);
        toggleButton(loginButton, false, getResources().getColor(R.color.button_disbbled_text_color));
        toggleButton(proceedButton, false, getResources().getColor(R.color.button_disbbled_text_color));
        addClickListeners();
        entryValidation();
        if (!registrationActivity.isCardAvailabilityShown())
            showCardAvailabilityCheck();
        if (registrationActivity.isCardAvailabilityShown() && registrationActivity.isCardAvailable()) {
            cardAvailable();
            AXAAnalytics.uploadScreenshot("App Login Screen");
        } else if (registrationActivity.isCardAvailabilityShown() && !registrationActivity.isCardAvailable()) {
            cardNotAvailable();
        }
        // Marked after the panel is chosen, so a recreated view skips the question and restores
        // the last answer. Only the back button on the question page sets the flag back to false.
        registrationActivity.setCardAvailabilityShown(true);
        setActionBar();
        String category = "app_registration";
        String event = "";
        HashMap<String, String> params = null;
        AXAAnalytics.logEvent(category, event, params);
        // Reset on every view creation, so a login left unfinished on a previous view cannot block
        // the login button here.
        couponsLoading = false;
        return view;
    }

    /**
     * The sign-up page gets a done button and no back button, and every other page gets a back
     * button and no done button.
     */
    private void setActionBar() {
        if (currentPage == Pages.REGISTRATION_PAGE) {
            setUpActionBar(false, getString(R.string.registration_action_bar_title), false, true);
        } else {
            setUpActionBar(false, getString(R.string.registration_action_bar_title), true, false);
        }
        setActionBarBackground();
    }

    /**
     * registrationActivity is cast from the host, so this fragment must be hosted by
     * RegistrationActivity. This method must run before any other setup in onCreateView, because
     * all of that setup uses these fields.
     */
    private void initViews(View view) {
        rootView = (LinearLayout) view.findViewById(R.id.rootView);
        loginRootView = (RelativeLayout) view.findViewById(R.id.loginRootView);
        registrationProceedRootView = (RelativeLayout) view.findViewById(R.id.registrationProceedRootView);
        signInWithCardTitle = (TextView) view.findViewById(R.id.signInWithCardTitle);
        userIdFiled = (EditText) view.findViewById(R.id.userIdField);
        passwordField = (EditText) view.findViewById(R.id.passwordField);
        loginButton = (Button) view.findViewById(R.id.loginButton);
        manualEntryCardAvailable = (TextView) view.findViewById(R.id.manualEntryCardAvailable);
        manualCardEntryCardNotAvailable = (TextView) view.findViewById(R.id.manualCardEntryCardNotAvailable);
        webView = (WebView) view.findViewById(R.id.webView);
        signUpNavigationView = (TextView) view.findViewById(R.id.signUpNavigationView);
        clickHereView = (TextView) view.findViewById(R.id.clickHereView);
        proceedButton = (Button) view.findViewById(R.id.proceedButton);
        haveStopAndShopCardTitle = (TextView) view.findViewById(R.id.haveStopAndShopCardTitle);
        cardYesButton = (Button) view.findViewById(R.id.cardYesButton);
        cardNoButton = (Button) view.findViewById(R.id.cardNoButton);
        cardAvailabilityView = (RelativeLayout) view.findViewById(R.id.cardAvailabilityView);
        registrationActivity = (RegistrationActivity) getActivity();
    }

    /**
     * Every listener is this fragment, so all clicks arrive in onClick and are told apart by view
     * ID.
     */
    private void addClickListeners() {
        rootView.setOnClickListener(this);
        loginRootView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        manualEntryCardAvailable.setOnClickListener(this);
        manualCardEntryCardNotAvailable.setOnClickListener(this);
        clickHereView.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        cardYesButton.setOnClickListener(this);
        cardNoButton.setOnClickListener(this);
    }

    /**
     * Makes the account question the only visible panel and records CARD_VALIDATION_PAGE, which
     * handleBackButton treats as leaving this fragment.
     */
    private void showCardAvailabilityCheck() {
        loginRootView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        registrationProceedRootView.setVisibility(View.GONE);
        cardAvailabilityView.setVisibility(View.VISIBLE);
        currentPage = Pages.CARD_VALIDATION_PAGE;
        AXAAnalytics.uploadScreenshot("Online Account Availability Screen");
    }

    /**
     * Every caller in this class passes isCustomView as false. The BaseFragmentActivity helper
     * returns the action bar view, and when that view exists, its title, back text, back and done
     * visibility are set. The two click listeners are attached again on each call, each replacing
     * the one set before it.
     */
    private void setUpActionBar(Boolean isCustomView, String title, boolean showBackButton, boolean showDoneButton) {
        setActionBarBackground();
        customActionbarView = ((BaseFragmentActivity) getActivity()).setUpCustomActionBar(getActivity(), isCustomView);
        if (customActionbarView != null && !isCustomView) {
            ((TextView) customActionbarView.findViewById(R.id.title)).setText(title);
            ((TextView) customActionbarView.findViewById(R.id.back)).setText(getString(R.string.back));
            customActionbarView.findViewById(R.id.menu_icon).setVisibility(View.GONE);
            customActionbarView.findViewById(R.id.tut_info_icon).setVisibility(View.GONE);
            if (!showBackButton)
                customActionbarView.findViewById(R.id.back).setVisibility(View.GONE);
            else
                customActionbarView.findViewById(R.id.back).setVisibility(View.VISIBLE);
            TextView doneButton = (TextView) customActionbarView.findViewById(R.id.done_button);
            // The done button only shows while the sign-up WebView is open, and tapping it goes to
            // the proceed panel through doneButtonClick.
            doneButton.setVisibility(showDoneButton == true ? View.VISIBLE : View.GONE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doneButtonClick();
                }
            });
            customActionbarView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackButton();
                }
            });
        }
    }

    /**
     * Returns true only when the SDK is 11 or higher and the activity has no action bar. It
     * returns false when the background was applied or the SDK is older.
     */
    private boolean setActionBarBackground() {
        if (Build.VERSION.SDK_INT >= 11) {
            ActionBar actionbar = getActivity().getActionBar();
            if (actionbar == null) {
                return true;
            }
            actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bkg));
        }
        return false;
    }

    /**
     * Hides the keyboard and clears the card-available flag, then goes back one level based on
     * currentPage. The question page leaves the fragment and resets the shown flag, so the next
     * view asks again. The login and proceed pages go back to the question, and the sign-up page
     * goes back to the proceed panel.
     */
    private void handleBackButton() {
        Utility.hideKeyBoard(getActivity());
        registrationActivity.setCardAvailable(false);
        switch (currentPage) {
            case CARD_VALIDATION_PAGE:
                registrationActivity.setCardAvailabilityShown(false);
                // The listener maps the code 0 to a fragment index, and that fragment is then
                // shown in place of this one.
                int fragmentAfter = registrationFragmentListener.chooseFragmentAfter(0);
                registrationFragmentListener.showFragment(fragmentAfter);
                break;
            case LOGIN_PAGE:
            case PROCEED_PAGE:
                showCardAvailabilityCheck();
                setUpActionBar(false, getString(R.string.registration_action_bar_title), true, false);
                break;
            case REGISTRATION_PAGE:
                cardNotAvailable();
                setUpActionBar(false, getString(R.string.registration_action_bar_title), true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Each watcher passes the text just edited together with the current text of the other field.
     * The login button is enabled only when both are non-empty, so user "a" with an empty password
     * leaves it disabled.
     */
    private void entryValidation() {
        userIdFiled.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                doValidation(editable, passwordField.getText().toString(), loginButton);
            }
        });
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                doValidation(editable, userIdFiled.getText().toString(), loginButton);
            }
        });
    }

    /**
     * TextUtils.isEmpty tests length only, so whitespace counts as filled here. When the result is
     * enabled the white color is passed in, and when disabled the disabled color is passed in.
     */
    private void doValidation(Editable editable, String fieldValue, Button button) {
        if (!TextUtils.isEmpty(editable.toString()) && !TextUtils.isEmpty(fieldValue)) {
            toggleButton(button, true, ContextCompat.getColor(getActivity(), android.R.color.white));
        } else {
            toggleButton(button, false, getResources().getColor(R.color.button_disbbled_text_color));
        }
    }

    /**
     * Every caller in this class passes loginButton or proceedButton. So when Utility.isGL() is
     * false the buttons switch between the red and grey backgrounds and the color argument is
     * ignored, and only when it is true are the plain enabled state and the given color applied.
     */
    private void toggleButton(Button button, boolean isEnabled, int color) {
        if (!Utility.isGL() && (button == loginButton || button == proceedButton)) {
            button.setEnabled(isEnabled);
            if (isEnabled) {
                button.setTextColor(getResources().getColor(R.color.scanit_white));
                button.setBackground(getResources().getDrawable(R.drawable.load_to_card_red_bg));
            } else {
                button.setTextColor(getResources().getColor(R.color.button_disbbled_text_color));
                button.setBackground(getResources().getDrawable(R.drawable.load_to_card_btn_greybg));
            }
            return;
        }
        button.setEnabled(isEnabled);
        button.setTextColor(color);
    }

    /**
     * The keyboard is hidden first for every click, so a panel change never leaves it open over
     * the new panel.
     */
    @Override
    public void onClick(View view) {
        Utility.hideKeyBoard(getActivity());
        switch (view.getId()) {
            case R.id.cardYesButton:
                cardAvailable();
                setUpActionBar(false, getString(R.string.registration_action_bar_title), true, false);
                AXAAnalytics.logEvent("app_registration", "online_account_yes_btn_click", null);
                AXAAnalytics.uploadScreenshot("App Login Screen");
                break;
            case R.id.cardNoButton:
                cardNotAvailable();
                setUpActionBar(false, getString(R.string.registration_action_bar_title), true, false);
                AXAAnalytics.logEvent("app_registration", "online_account_no_btn_click", null);
                break;
            // An account holder who chooses manual card entry is marked as having a card, and the
            // listener then picks the following fragment from code 7.
            case R.id.manualEntryCardAvailable:
                registrationActivity.setCardAvailable(true);
                showFragmentAfterManualEntry();
                AXAAnalytics.logEvent("app_registration", "online_account_manual_card_entry", null);
                break;
            // Without an account, Utility.isMR() or Utility.isGC() sends the user to the same
            // fragment as manual entry with an account. Otherwise the listener picks the next
            // fragment from code 10.
            case R.id.manualCardEntryCardNotAvailable:
                registrationActivity.setCardAvailable(false);
                if (Utility.isMR() || Utility.isGC()) {
                    showFragmentAfterManualEntry();
                } else {
                    showFragmentAfterLoginFragment();
                }
                AXAAnalytics.logEvent("app_registration", "online_account_manual_card_entry_not_avail", null);
                break;
            case R.id.clickHereView:
                setUpPageForRegistration();
                AXAAnalytics.logEvent("app_registration", "online_account_btn_click_here", null);
                break;
            // Moves from the proceed panel to an empty login form, so text left from an earlier
            // attempt is cleared.
            case R.id.proceedButton:
                setPageForResetButton();
                resetFields();
                setUpActionBar(false, getString(R.string.registration_action_bar_title), true, false);
                AXAAnalytics.logEvent("app_registration", "online_account_proceed_btn_click", null);
                break;
            // The action bar is set up again right after the login request starts, so the back
            // button stays visible while the progress dialog shows.
            case R.id.loginButton:
                doLogin();
                setUpActionBar(false, getString(R.string.registration_action_bar_title), true, false);
                AXAAnalytics.logEvent("app_registration", "online_account_login_btn_click", null);
                break;
            case R.id.rootView:
            case R.id.loginRootView:
                Utility.hideKeyBoard(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Asks the listener which fragment follows code 7 and shows it, replacing this fragment.
     */
    private void showFragmentAfterManualEntry() {
        int fragmentAfter = registrationFragmentListener.chooseFragmentAfter(7);
        registrationFragmentListener.showFragment(fragmentAfter);
    }

    /**
     * Asks the listener which fragment follows code 10 and shows it.
     */
    private void showFragmentAfterLoginFragment() {
        int fragmentAfter = registrationFragmentListener.chooseFragmentAfter(10);
        registrationFragmentListener.showFragment(fragmentAfter);
    }

    /**
     * The sign-up page is opened only with a network connection. Without one, the user gets a
     * toast, an analytics event is logged and the current panel stays.
     */
    private void setUpPageForRegistration() {
        if (WiFiConnectionManager.isConnectedToNetwork(getActivity())) {
            showOnlineRegistration();
        } else {
            Utility.showToast(getActivity(), getString(R.string.dialog_no_internet_message));
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
        }
    }

    /**
     * Only the proceed panel's button reaches this method. Both routes to that panel hide the
     * WebView, so only the three layout panels need changing here.
     */
    private void setPageForResetButton() {
        currentPage = Pages.LOGIN_PAGE;
        registrationProceedRootView.setVisibility(View.GONE);
        cardAvailabilityView.setVisibility(View.GONE);
        loginRootView.setVisibility(View.VISIBLE);
        AXAAnalytics.uploadScreenshot("App Login Screen");
    }

    private void doLogin() {
        updateLogin();
    }

    private void resetFields() {
        userIdFiled.setText("");
        passwordField.setText("");
    }

    /**
     * Starts the login chain. The flag blocks repeat taps, the login button is disabled, and a
     * progress dialog stays up until a handler in the chain hides it. The session ID request
     * always comes first, because the login is started only from its handler.
     */
    private void updateLogin() {
        if (couponsLoading) {
            Logger.logError(TAG, "Update Login duplicate call");
            return;
        }
        couponsLoading = true;
        toggleButton(loginButton, false, getResources().getColor(R.color.button_disbbled_text_color));
        progressDialog = Utility.showPD(getActivity(), getString(R.string.please_wait_message));
        AXAAnalytics.logEvent("app_registration", "online_account_started", null);
        getCouponSessionID();
    }

    void getCouponSessionID() {
        // The service posts its result to couponsSessionIDHandler, which calls
        // handleCouponSessionIDResponse and then either logs in or hides the progress dialog.
        new GetCouponSessionIDService(getActivity(), couponsSessionIDHandler).execute();
    }

    void proceedByLoggingIn(String username, String password) {
        // The credentials are passed as given, with true as the fourth argument, and the result
        // goes to couponUserLoginHandler.
        new CouponsLoginService(getActivity(), username, password, true, couponUserLoginHandler).execute();
    }

    void proceedToGetUserProfile() {
        // Passes "1" to the profile service, and the result is read by
        // couponsUserProfileCallbackHandler.
        new CouponsUserProfileService(getActivity(), couponsUserProfileCallbackHandler, "1").execute();
    }

    /**
     * Returns true only when message.obj is a CouponsSessionIDResponse. Failures show their dialog
     * and clear the password here, while the caller hides the progress dialog. An object of any
     * other type returns false without a dialog.
     */
    boolean handleCouponSessionIDResponse(Message message) {
        if (Utility.isActivityClosedOrNotPresent(getActivity())) {
            clearAllHandlers();
            return false;
        }
        if (!isVisible() || isRemoving()) {
            clearAllHandlers();
            return false;
        }
        // A lost network gets the no-internet dialog and the connection_error event instead of the
        // session-failure events.
        if (!Utility.isAnyNetworkConnected(getActivity())) {
            Logger.logError(TAG, "No Internet Failed.");
            clearLoginPassword();
            GenericDialogs.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.dialog_title_oops), getActivity().getResources().getString(R.string.dialog_no_internet_message), false, false);
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            return false;
        }
        if (message == null) {
            Logger.logError(TAG, "handleCouponSessionIDResponse Failed.");
            clearLoginPassword();
            GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail", null);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail_response", Utility.getAnalyticsHashMap(message.what, Utility.objectToString(message.obj)));
            return false;
        }
        // A message without a result object counts as a failed session call, and its what code
        // goes into the analytics parameters.
        if (message.obj == null) {

            clearLoginPassword();
            GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail", null);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail_response", Utility.getAnalyticsHashMap(message.what, Utility.objectToString(message.obj)));
            return false;
        } else if (message.obj instanceof CouponsSessionIDResponse) {
            Logger.logInfo(TAG, "Coupon Session Received. Proceeding to Login.");
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_success", null);
            return true;
        } else if (message.obj instanceof CouponsCallFailedResponse) {
            clearLoginPassword();
            Logger.logError(TAG, "Coupon Session Call failed.");
            GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail", null);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail_response", Utility.getAnalyticsHashMap(message.what, Utility.objectToString(message.obj)));
            return false;
        }
        return false;
    }

    /**
     * Returns true only for a CouponsLoginResponse. The password is cleared on success as well,
     * since nothing later needs it. Every later failure is logged with its what code before its
     * type is checked, and unauthorized results get the invalid-credentials message while other
     * results get the generic error.
     */
    public boolean handleCouponLogin(Message message) {
        if (Utility.isActivityClosedOrNotPresent(getActivity())) {
            clearAllHandlers();
            return false;
        }
        if (!isVisible() || isRemoving()) {
            clearAllHandlers();
            return false;
        }
        if (message == null) {
            Logger.logError(TAG, "handleCouponSessionIDResponse Failed.");
            clearLoginPassword();
            GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            Utility.hidePD(progressDialog);
            AXAAnalytics.logEvent("app_registration", "app_registration_login_call_fail", null);
            return false;
        }
        if (message.obj == null) {
            clearLoginPassword();
            GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            Utility.hidePD(progressDialog);
            AXAAnalytics.logEvent("app_registration", "app_registration_login_call_fail", null);
            return false;
        } else if (message.obj instanceof CouponsLoginResponse) {
            // Clearing the password runs the password watcher, which disables the login button
            // while the profile is fetched.
            clearLoginPassword();
            Logger.logInfo(TAG, "Coupon Login Success. Proceeding to get Profile for this user...");
            AXAAnalytics.logEvent("app_registration", "app_registration_login_call_success", null);
            return true;
        }

        AXAAnalytics.logEvent("app_registration", "app_registration_login_call_fail", null);
        AXAAnalytics.logEvent("app_registration", "app_registration_login_call_fail_response", Utility.getAnalyticsHashMap(message.what, Utility.objectToString(message.obj)));

        if (message.obj instanceof CouponUserUnAuthorizedResponse) {
            clearLoginPassword();
            couponsLoading = false;
            GenericDialogs.showAlertDialog(getActivity(), null,
                    getActivity().getResources().getString(R.string.coupon_login_invalid_credentials_error),
                    false, false);
            Utility.hidePD(progressDialog);
            return false;
        } else if (message.obj instanceof CouponsCallFailedResponse) {
            clearLoginPassword();
            // A 400 result and any other failed-call code both show the generic error and hide the
            // dialog. The two branches differ only in the log line, and an object of another type
            // falls through with no dialog.
            if (400 == message.what) {
                Logger.logError(TAG, "Login Failed.");
                GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                Utility.hidePD(progressDialog);
                return false;
            } else {
                GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                Utility.hidePD(progressDialog);
            }
        }
        return false;
    }

    /**
     * Setting null empties the field, and that runs the password watcher. So after any failure the
     * login button stays disabled until the user types the password again.
     */
    private void clearLoginPassword() {
        if (passwordField != null)
            passwordField.setText(null);
    }

    /**
     * Leaves the sign-up WebView for the proceed panel and enables its button. It is reached from
     * the done button, from delayCloseRunnable and from the OK button of the dialog built in
     * showAlertDialog.
     */
    private void doneButtonClick() {
        Utility.hideKeyBoard(getActivity());
        currentPage = Pages.PROCEED_PAGE;
        webView.setVisibility(View.GONE);
        registrationProceedRootView.setVisibility(View.VISIBLE);
        toggleButton(proceedButton, true, ContextCompat.getColor(getActivity(), android.R.color.white));
        setUpActionBar(false, getString(R.string.registration_action_bar_title), true, false);
        AXAAnalytics.logEvent("app_registration", "online_account_done_btn_click", null);
        AXAAnalytics.uploadScreenshot("App Registration Screen");
    }

    /**
     * Shows the proceed panel for users without an account and hides the WebView too, which is how
     * the back button closes the sign-up page.
     */
    private void cardNotAvailable() {
        currentPage = Pages.PROCEED_PAGE;
        loginRootView.setVisibility(View.GONE);
        cardAvailabilityView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        registrationProceedRootView.setVisibility(View.VISIBLE);
        setUpActionBar(false, getString(R.string.registration_action_bar_title), true, false);
        AXAAnalytics.logEvent("app_registration", "online_account_card_not_available", null);
        AXAAnalytics.uploadScreenshot("App Registration Screen");
    }

    /**
     * Shows an empty login form, so an earlier attempt's text never carries over when the user
     * answers the question again.
     */
    private void cardAvailable() {
        currentPage = Pages.LOGIN_PAGE;
        loginRootView.setVisibility(View.VISIBLE);
        cardAvailabilityView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        registrationProceedRootView.setVisibility(View.GONE);
        setUpActionBar(false, getString(R.string.registration_action_bar_title), true, false);
        resetFields();
        AXAAnalytics.logEvent("app_registration", "online_account_card_available", null);
    }

    /**
     * Makes the WebView visible and records REGISTRATION_PAGE before loading. The action bar
     * switches to the sign-up title with done and without back.
     */
    private void showOnlineRegistration() {
        currentPage = Pages.REGISTRATION_PAGE;
        webView.setVisibility(View.VISIBLE);
        setUpActionBar(false, getString(R.string.signup_action_bar_title), false, true);
        loadUrlInWebView();
        AXAAnalytics.logEvent("app_registration", "online_account_open_online_reg", null);
    }

    /**
     * A what of 0 with an AccessTokenResponse stores the tokens and the registered flag, then
     * requests the profile with the header "tokenType accessToken". For example, type "Bearer" and
     * token "abc" give "Bearer abc". The profile result comes back to this same method through the
     * new Handler. A non-empty card number opens card confirmation, and a null message or nonzero
     * what shows the login-failed dialog.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null && msg.what == 0) {
            if (msg.obj instanceof AccessTokenResponse) {
                AccessTokenResponse responseEntity = (AccessTokenResponse) msg.obj;
                String accessToken = responseEntity.getAccessToken();
                String refreshToken = responseEntity.getRefreshToken();
                String tokenType = responseEntity.getTokenType();
                Handler handler = new Handler(this);
                ProfileService profileService = new ProfileService(getActivity(), handler);
                profileService.setParams(tokenType + " " + accessToken);
                profileService.execute();
                Utility.saveStringToPreferences(getActivity(), getString(R.string.accesstoken), accessToken);
                Utility.saveStringToPreferences(getActivity(), getString(R.string.refreshtoken), refreshToken);
                Utility.saveToPreferences(getActivity(), getString(R.string.isregistered), true);
            } else if (msg.obj instanceof ProfileResponseForOkHttp) {
                Utility.hidePD(progressDialog);
                String cardNumber = ((ProfileResponseForOkHttp) msg.obj).getCardNumber();
                // An empty card number is logged with success statuses, because both service calls
                // worked but returned no usable card.
                if (cardNumber == null || cardNumber.isEmpty()) {
                    GenericDialogs.showAlertDialog(getActivity(), null, getString(R.string.error_login_failed), false, false);
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("profile_response", "success");
                    paramsMap.put("service_status", "success");
                    AXAAnalytics.logEvent("app_registration", "online_account_invalid_usrname_pwd", paramsMap);
                    return false;
                }
                Intent intent = new Intent(getActivity(), CardConfirmationActivity.class);
                intent.putExtra(getString(R.string.key_card_number), cardNumber);
                startActivity(intent);
                getActivity().finish();
            }
        } else {
            Utility.hidePD(progressDialog);
            GenericDialogs.showAlertDialog(getActivity(), null, getString(R.string.error_login_failed), false, false);
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("service_status", "failure");
            AXAAnalytics.logEvent("app_registration", "online_account_login_failed", paramsMap);
        }
        // Every path reaches this line except the empty-card return, and it re-enables the login
        // button after both success and failure.
        toggleButton(loginButton, true, ContextCompat.getColor(getActivity(), android.R.color.white));
        return false;
    }

    /**
     * The settings are reset and the client is attached before loadUrl, so callbacks cover the
     * very first request and hide the progress dialog shown here. Each call replaces handler and
     * delayCloseRunnable with new instances.
     */
    private void loadUrlInWebView() {
        progressDialog = Utility.showPD(getActivity(), getString(R.string.loading_reg_message));
        initWebView();
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(CouponsSettings.getRegistrationUrl());
        Logger.logInfo(TAG, "Loading website: " + CouponsSettings.getRegistrationUrl());
        handler = new Handler();
        delayCloseRunnable = new Runnable() {
            @Override
            public void run() {
                doneButtonClick();
            }
        };
    }

    /**
     * Enables JavaScript and DOM storage, then wipes history, form data, cache, SSL choices, web
     * storage and cookies, so each sign-up starts with no earlier session. Any exception is logged
     * and the page still loads with whatever settings were applied before it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressWarnings({"SetJavaScriptEnabled", "unchecked", "deprecation"})
    private void initWebView() {
        try {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
            webView.clearSslPreferences();
            // Hardware layering is used on KitKat and later, and software layering before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);
            WebStorage.getInstance().deleteAllData();
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookies are removed and flushed only on API 21 and later. Below that, the
            // CookieSyncManager instance is created but cookies are left in place.
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.removeAllCookies(null);
                CookieManager.getInstance().flush();
            }
        } catch (Exception e) {
            Logger.logInfo(TAG, "WebView Settings error");
        }
    }

    /**
     * Connects the sign-up page's load events to the fragment. It hides the progress dialog, turns
     * main-page load errors into an alert, and cancels any load with a certificate error.
     */
    private class MyWebViewClient extends WebViewClient {
        public MyWebViewClient() {
            Logger.logInfo(TAG, "MyWebViewClient initiated");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The WebView can report errors after the fragment has been detached, and this return
            // keeps getString and dialogs from running without an activity.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            Logger.logInfo(TAG, "failed url : " + view.getUrl());
            Utility.hidePD(progressDialog);
            if (Build.VERSION.SDK_INT >= 21) {
                // Only an error on the page's own URL shows the alert and tears the WebView down.
                // For example, a failed image at a different URL only hides the progress dialog
                // and is logged below.
                if (request.getUrl().toString().contentEquals(view.getUrl())) {
                    showAlertDialog(getActivity(), getString(R.string.connection_error), getString(R.string.webpage_load_error_msg), false);
                    AXAAnalytics.logEvent("connection_error", "connection_error_app_reg_login", Utility.getAnalyticsHashMap(-1, getString(R.string.webpage_load_error_msg)));
                    stopLoadingWebPage();
                }
            } else {
                showAlertDialog(getActivity(), getString(R.string.connection_error), getString(R.string.webpage_load_error_msg), false);
                AXAAnalytics.logEvent("connection_error", "connection_error_app_reg_login", Utility.getAnalyticsHashMap(-1, getString(R.string.webpage_load_error_msg)));
                stopLoadingWebPage();
            }
            // The failing page URL is logged for every error that passes the attachment check,
            // whether or not an alert was shown.
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("message", view.getUrl());
            AXAAnalytics.logEvent("app_registration", "online_account_webpage_load_error", paramsMap);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logInfo(TAG, "redirecting...");
            Logger.logInfo(TAG, "page started : " + view.getUrl());
            // Cleared at each page start, so it is true only when an override happened after the
            // current page began.
            isRedirected = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logInfo(TAG, "shouldOverrideUrlLoading...");
            Logger.logInfo(TAG, "Should override url loading: " + url);
            // Navigation stays inside this WebView, and both flags record that a link or redirect
            // was followed.
            view.loadUrl(url);
            isRedirected = true;
            urlOverrided = true;
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress dialog is hidden for every finished page. The flags below only choose a
            // log message.
            Utility.hidePD(progressDialog);
            if (!urlOverrided) {
                Logger.logInfo(TAG, "NOT urlOverrided...");
                return;
            }
            if (isRedirected) {
                Logger.logInfo(TAG, "isRedirected...");
            } else {
                Logger.logInfo(TAG, "onPageFinished...");
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.logInfo(TAG, "onReceivedSslError() url : " + view.getUrl());
            // Each certificate error type only picks a log line, and every case, including
            // unlisted ones, reaches the cancel below.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    Logger.logError(TAG, "The certificate is not yet valid.");
                    break;
                case SslError.SSL_EXPIRED:
                    Logger.logError(TAG, "SslError : The certificate has expired.");
                    break;
                case SslError.SSL_IDMISMATCH:
                    Logger.logError(TAG, "The certificate Hostname mismatch.");
                    break;
                case SslError.SSL_UNTRUSTED:
                    Logger.logError(TAG, "SslError : The certificate authority is not trusted.");
                case SslError.SSL_INVALID:
                default:
                    break;
            }
            // Any certificate error aborts the load
            handler.cancel();
        }
    }

    /**
     * Stops the page, clears its data and hides the WebView. Both clients are detached so no
     * further callbacks reach the fragment, and loadUrlInWebView attaches a new client when
     * sign-up is opened again.
     */
    private void stopLoadingWebPage() {
        webView.stopLoading();
        webView.clearCache(true);
        webView.setVisibility(View.GONE);
        webView.clearHistory();
        webView.clearFormData();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
    }

    /**
     * When Utility.isGL() is false this is the shared generic dialog. When it is true, the
     * dialog's OK button also closes the sign-up page through doneButtonClick, moving the user to
     * the proceed panel.
     */
    public void showAlertDialog(Context ctx, String title, String message, boolean cancelable) {
        if (!Utility.isGL()) {
            GenericDialogs.showAlertDialog(ctx, title, message, cancelable);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(cancelable);
            builder.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    doneButtonClick();
                }
            })
                    .create()
                    .show();
        }
    }


    /**
     * Cancels the timer, removes the delayed close runnable and clears the handler queues, so
     * results that arrive later cannot act on destroyed views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (regCompletedCheckTimer != null) {
            regCompletedCheckTimer.cancel();
            regCompletedCheckTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacks(delayCloseRunnable);
        }
        clearAllHandlers();
    }

    /**
     * removeCallbacksAndMessages(null) drops everything queued on the three login-chain handlers.
     * Results posted later still pass through the lifecycle checks in each handler, and those
     * checks call this method again.
     */
    void clearAllHandlers() {
        couponsLoading = false;
        if (progressDialog != null)
            Utility.hidePD(progressDialog);
        if (couponsSessionIDHandler != null)
            couponsSessionIDHandler.removeCallbacksAndMessages(null);
        if (couponUserLoginHandler != null)
            couponUserLoginHandler.removeCallbacksAndMessages(null);
        if (couponsUserProfileCallbackHandler != null)
            couponsUserProfileCallbackHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Names the panel currently showing. setActionBar reads it to choose the action bar buttons,
     * and handleBackButton reads it to choose where back leads.
     */
    private enum Pages {
        CARD_VALIDATION_PAGE, LOGIN_PAGE, PROCEED_PAGE, REGISTRATION_PAGE
    }
}
