/*
 * Hosts a screen for attaching a customer credential, either by typing or scanning a loyalty card
 * or phone number, or by signing in to an online coupons account with a user ID and password. Card
 * input goes through validateCredential, which checks it with Customization, stores it in
 * AppSettings and then moves to the next registration fragment or closes the host activity. The
 * online login chains three asynchronous services through Handlers: login, then user profile, with
 * an auto-login retry when the session has expired. Each step hands its result to the next through
 * these handlers. The couponsLoading flag, the shared progressDialog and clearAllHandlers hold
 * this chain together. Text watchers keep the card field and the login fields mutually exclusive,
 * and scroll the form so the login button stays visible above the keyboard.
 */
package com.dravitro.menu.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravitro.activities.BaseFragmentActivity;
import com.dravitro.activities.ScanActivity;
import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.coupons.ppd_ws.CouponsAutoLoginService;
import com.dravitro.coupons.ppd_ws.CouponsLoginService;
import com.dravitro.coupons.ppd_ws.CouponsUserProfileService;
import com.dravitro.coupons.ppd_ws.GetCouponSessionIDService;
import com.dravitro.coupons.ppd_ws.models.CouponUserInvalid;
import com.dravitro.coupons.ppd_ws.models.CouponUserSessionExpired;
import com.dravitro.coupons.ppd_ws.models.CouponUserUnAuthorizedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsCallFailedResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsLoginResponse;
import com.dravitro.coupons.ppd_ws.models.CouponsSessionIDResponse;
import com.dravitro.coupons.ppd_ws.models.profile.CouponUserProfileResponse;
import com.dravitro.customization.base.CredentialValidationResult;
import com.dravitro.customization.base.CredentialValidationResult.CustomerCredentialType;
import com.dravitro.customization.impl.Customization;
import com.dravitro.registration.CardConfirmationActivity;
import com.dravitro.registration.RegistrationFragmentListener;
import com.dravitro.util.AppController;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.Preferences;
import com.google.zxing.BarcodeFormat;
import com.velvatra.mcommerce.MobileCommerce;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment whose behaviour branches on intentSource, read from the "intentfrom" argument: 0 runs
 * the registration flow and 1 runs the edit flow opened from the menu. The Utility.isSS() check
 * decides whether the online-login widgets are wired at all; when it is true, userIdFiled,
 * passwordField and loginButton stay null.
 */
public class CredentialFragment extends Fragment {
    private static final String TAG = "CredentialFragment";

    private EditText loyaltyCardEditText;
    private TextView loyaltyCardBanner;
    private Button scan;
    /**
     * Copied from arguments in onCreate and read by nearly every branch. Values other than 0 and 1
     * fall through most if/else chains without acting.
     */
    private int intentSource;
    /**
     * Request code used to match the ScanActivity result in onActivityResult.
     */
    private static final int SCAN_LOYALTY_CARD = 112;
    private ImageView barcodeImageView;
    private RelativeLayout cardEditLayout;
    private ScrollView cardNewLayout;
    private TextView loyaltyCardValue;
    private TextView loyaltyCardScanTextView;
    private Button loyaltyCardEditButton;
    /**
     * Set in onAttach(Activity), so it is the host activity. It is used for AppSettings access,
     * dialogs and the initial ProgressDialog.
     */
    private Context context;
    /**
     * Starts as a scanner-initializing dialog built in onCreateView and is replaced by
     * Utility.showPD in updateLogin. The login handlers then hide whichever instance the field
     * currently holds.
     */
    private ProgressDialog progressDialog;

    private EditText userIdFiled;
    private EditText passwordField;
    private Button  loginButton;

    private RegistrationFragmentListener registrationFragmentListener;
    private TextWatcher cardNumberTextWatcher;
    private TextWatcher userIdTextWatcher;
    private TextWatcher passwordTextWatcher;
    /**
     * Scroll position of cardNewLayout captured before the login form is scrolled. Zero means not
     * yet captured, so the next password edit or focus event records the current scroll.
     */
    private int originalScrollValue = 0;
    /**
     * Distance in pixels added to originalScrollValue when scrolling toward the login button.
     * onCreateView overwrites it, and the focus listener recomputes it when it is 0.
     */
    private int offset = 350;

    /**
     * Factory that stores the source flag under "intentfrom", the same key onCreate reads back
     * with a default of 0.
     */
    public static final CredentialFragment newInstance(int intent) {
        Bundle args = new Bundle();
        args.putInt("intentfrom", intent);
        CredentialFragment fragment = new CredentialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires the host to be a BaseFragmentActivity, because the cast fails otherwise. Every
     * caller in this class passes false, so the title, back label, hidden icons and back handler
     * are always applied when a layout is returned.
     */
    private void setUpActionBars(Boolean isTermsDone, String actionBarTitle) {
        View layout = ((BaseFragmentActivity) getActivity()).setUpCustomActionBar(getActivity(), isTermsDone);

        if (layout != null) {
            if(!isTermsDone){
                TextView title = layout.findViewById(R.id.title);
                title.setText(actionBarTitle);
                TextView back = layout.findViewById(R.id.back);
                back.setText(getString(R.string.back));

                layout.findViewById(R.id.menu_icon).setVisibility(View.GONE);
                layout.findViewById(R.id.tut_info_icon).setVisibility(View.GONE);
                layout.findViewById(R.id.done_button).setVisibility(View.GONE);

                layout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.hideKeyBoard(getActivity());
                        // The order of checks matters: the edit flow (1) always finishes the
                        // activity before isSS is consulted. Under isSS the registration listener
                        // chooses what follows step 7; otherwise the registration flow asks for
                        // what follows step 0. Any other source finishes the activity.
                        if(intentSource == 1) {
                            getActivity().finish();
                        }else if(Utility.isSS()){
                            int whichFragment = registrationFragmentListener.chooseFragmentAfter(7);
                            registrationFragmentListener.showFragment(whichFragment);
                        }else if(intentSource == 0) {
                            int whichFragment = registrationFragmentListener.chooseFragmentAfter(0);
                            registrationFragmentListener.showFragment(whichFragment);
                        } else {
                            getActivity().finish();
                        }
                    }
                });
            }
        }
    }
    /**
     * The framework Fragment.onAttach(Context) calls this overload when there is a host activity,
     * so context is set on both old and new platform versions. A host that does not implement
     * RegistrationFragmentListener leaves the listener null and only logs the ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        try {
            registrationFragmentListener = (RegistrationFragmentListener) getActivity();
        } catch(Exception ex){
            Logger.logError(TAG, "Error : " + ex);
        }
    }
    /**
     * Repeats the listener cast for the Context path. The context field is filled through the
     * super call, which reaches onAttach(Activity).
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            registrationFragmentListener = (RegistrationFragmentListener) getActivity();
        } catch(Exception ex){
            Logger.logError(TAG, "Error context : " + ex);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments assumes the fragment was created through newInstance. A missing
        // key yields 0, the registration flow.
        intentSource = getArguments().getInt("intentfrom", 0);
    }

    @Override
    public void onResume(){
        super.onResume();
        Map<String, String> params = new HashMap<>();
        // Any non-zero source is tagged as from_more "yes", not only 1.
        if(intentSource == 0) {
            params.put("from_more", "no");
        } else {
            params.put("from_more", "yes");
        }
        Utility.tagEvent("credential", params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.settings_loyalty_card, container, false);
        // Login widgets are looked up and wired only outside isSS. entryValidation must run here,
        // before clearUserCredentials, because the card watcher removes and re-adds
        // userIdTextWatcher and passwordTextWatcher, which are created there.
        if(!Utility.isSS()) {
            loginButton = layout.findViewById(R.id.loginButton);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user ID field takes priority. When it is empty, a non-empty card field
                    // is validated as a manual entry instead. When both are empty, only the
                    // analytics event fires.
                    if(!userIdFiled.getText().toString().trim().isEmpty()){
                        updateLogin();
                    }else if(!loyaltyCardEditText.getText().toString().trim().isEmpty()){
                        String userEntry = loyaltyCardEditText.getText().toString();
                        validateCredential(userEntry, true);
                    }
                    AXAAnalytics.logEvent("app_registration",
                            "online_account_login_btn_click", null);
                }
            });
            userIdFiled = layout.findViewById(R.id.userIdField);
            passwordField = layout.findViewById(R.id.passwordField);
            // The keyboard action on the password field submits the login, the same way the button
            // does.
            passwordField.setOnEditorActionListener(new DoneLoginActionListener());
            // The login button starts disabled. doValidation or the card watcher enable it once
            // the input qualifies.
            toggleButton(loginButton, false, getResources().getColor(R.color.button_disbbled_text_color));
            entryValidation();
            // Before the first layout pass both views report Y as 0, giving an offset of 0. The
            // password focus listener recomputes it when that happens.
            offset = (int) loginButton.getY() - (int) passwordField.getY();
        }
        cardEditLayout = layout.findViewById(R.id.loyalty_card_edit_layout);
        cardNewLayout = layout.findViewById(R.id.loyalty_card_new_card_layout);

        // Built with the attached context. updateLogin later replaces this instance with the one
        // returned by Utility.showPD.
        progressDialog = new ProgressDialog(context, R.style.progressDialogStyle);
        progressDialog.setMessage(getResources().getString(R.string.dialog_initializing_scanner));
        progressDialog.setCancelable(true);
        loyaltyCardValue = layout.findViewById(R.id.loyalty_card_value_textview);
        barcodeImageView = layout.findViewById(R.id.cardnumber_barcode_image);
        barcodeImageView.setVisibility(View.GONE);
        loyaltyCardScanTextView = layout.findViewById(R.id.loyalty_card_scan_textview);
        loyaltyCardBanner = layout.findViewById(R.id.loyalty_card_new_banner);
        LinearLayout rootView = layout.findViewById(R.id.rootView);
        RelativeLayout relLayout = layout.findViewById(R.id.relative_layout);
        ScrollView relScrollView = layout.findViewById(R.id.loyalty_card_new_card_layout);
        loyaltyCardEditButton = layout.findViewById(R.id.loyalty_card_edit_button);

        // During an active trip the credential cannot be edited, so the edit button that reveals
        // the entry form is hidden.
        if(AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP){
            loyaltyCardEditButton.setVisibility(View.GONE);
        }

        // Swaps the read-only card display for the entry form inside the same fragment, without
        // navigating.
        loyaltyCardEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardNewLayout.setVisibility(View.VISIBLE);
                cardEditLayout.setVisibility(View.GONE);
                AXAAnalytics.logEvent("credential",
                        "credential_edit_button_click", null);
                AXAAnalytics.uploadScreenshot("App Card Scan Screen");
            }
        });

        loyaltyCardEditText = layout.findViewById(R.id.loyalty_card_edittext);
        loyaltyCardEditText.setOnEditorActionListener(new DoneActionListener());
        // The phone input type gives a digit keypad that suits both card numbers and phone
        // numbers.
        loyaltyCardEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        // The watcher that clears the login fields is attached only when those fields exist.
        if(!Utility.isSS()) {
            clearUserCredentials();
        }

        scan = layout.findViewById(R.id.loyalty_card_scan_button);

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                // Scan mode 1001 is passed to ScanActivity. The scanned value comes back under the
                // "barcode" extra in onActivityResult.
                intent.putExtra("scanMode", 1001);
                startActivityForResult(intent, SCAN_LOYALTY_CARD);
            }
        });

        // Registration shows the empty entry form. The edit flow instead shows the stored
        // credential with an optional barcode.
        if (intentSource == 0) {
            cardNewLayout.setVisibility(View.VISIBLE);
            cardEditLayout.setVisibility(View.GONE);
            loyaltyCardScanTextView.setText(R.string.loyalty_card_brand_message);
            loyaltyCardBanner.setVisibility(View.GONE);
            AXAAnalytics.logEvent("credential",
                    "credential_app_registration", null);
        } else if (intentSource == 1) {
            cardNewLayout.setVisibility(View.GONE);
            cardEditLayout.setVisibility(View.VISIBLE);
            String customerCredential = AppSettings.getInstance().getCustomerCredential(context);
            String phoneNumber = AppSettings.getInstance().getSecondaryCredential(context);
            // The customer credential wins over the phone number. validateCredential keeps at most
            // one of the two non-null, so only one is normally present.
            String cardToDisplay = customerCredential != null ? customerCredential : phoneNumber;
            loyaltyCardValue.setText(cardToDisplay);
            CredentialValidationResult result = Customization.validateCredential(getActivity(), cardToDisplay);
            // A barcode is drawn only for card-type credentials. The length passed in picks the
            // symbology inside barcodeGenerator.
            if ((result.getCredentialType() == CustomerCredentialType.LOYALTY_CARD) || (result.getCredentialType() == CustomerCredentialType.CORRECTED_CARD)) {
                barcodeImageView.setVisibility(View.VISIBLE);
                barcodeGenerator(cardToDisplay, cardToDisplay.length());
            } else {
                barcodeImageView.setVisibility(View.GONE);
            }
            loyaltyCardScanTextView.setText(R.string.loyalty_card_message);
            loyaltyCardBanner.setVisibility(View.GONE);
            AXAAnalytics.logEvent("credential",
                    "credential_menu",
                    null);
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideKeyBoard(getActivity());
            }
        });

        relScrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideKeyBoard(getActivity());
            }
        });

        relLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.hideKeyBoard(getActivity());
            }
        });

        // Keyboard-aware scrolling only applies to the login form, so it is wired only where
        // passwordField exists.
        if(!Utility.isSS()) {
            passwordField.setFocusableInTouchMode(true);
            passwordField.setOnFocusChangeListener(focusChangeListener);
            cardNewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    layout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = layout.getRootView().getHeight();

                    // A large gap between the root height and the visible frame means the keyboard is shown
                    int heightDiff = screenHeight - (r.bottom - r.top);
                    // Example: a root height of 1920 and a visible frame of 1100 give a difference
                    // of 820, which is above 350 and counts as open. A difference of about 0
                    // counts as closed.
                    if (heightDiff > 350) {
                        Logger.logError(TAG, "Keyboard open");

                    } else {
                        // Clearing focus when the keyboard closes means the next tap on the
                        // password field gains focus again. That re-runs focusChangeListener and
                        // scrolls the form back into place.
                        if (passwordField.hasFocus()) {
                            passwordField.clearFocus();
                        }
                        Logger.logError(TAG, "Keyboard Close");
                    }
                }});
        }

        // Keeps the soft keyboard from popping up on its own when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().getActionBar().show();
        }
        Boolean isTermsDone=false;
        // Outside isGHorMRorGC and isSS, the registration title is used for every source. Inside
        // them, the title follows intentSource, and no action bar is set up for sources other than
        // 0 and 1.
        if (!Utility.isGHorMRorGC() && !Utility.isSS()) {
            setUpActionBars(isTermsDone, getString(R.string.registration_action_bar_title));
        } else {
            if (intentSource == 1) {
                setUpActionBars(isTermsDone, getString(R.string.settings_action_bar_title));
            } else if (intentSource == 0) {
                setUpActionBars(isTermsDone, getString(R.string.registration_action_bar_title));
            }
        }

        // Screenshot label depends on the flow: 0 is the card-scan registration screen, anything
        // else is the loyalty card screen.
        if(intentSource == 0)
            AXAAnalytics.uploadScreenshot("App Card Scan Screen");
        else
            AXAAnalytics.uploadScreenshot("Loyalty Card Screen");

        return layout;
    }

    /**
     * Submits the login when the user ID is filled and otherwise shows the empty-credentials
     * alert. Returning false leaves the action unconsumed, so the keyboard's default handling
     * still runs.
     */
    private class DoneLoginActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if(!userIdFiled.getText().toString().trim().isEmpty()) {
                updateLogin();
            } else {
                GenericDialogs.showAlertDialog(getActivity(), null, getString(R.string.empty_login_credentials_msg), false, false);
            }
            AXAAnalytics.logEvent("app_registration", "online_account_login_btn_click", null);
            return false;
        }
    }

    /**
     * Validates whatever text is in the field as a manual entry on any editor action, including
     * empty text. Customization.validateCredential decides whether it is acceptable.
     */
    private class DoneActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            String userEntry = textView.getText().toString();
            validateCredential(userEntry, true);
            return false;
        }
    }

    /**
     * Builds the card-field watcher. Typing a card number wipes any user ID and password, so only
     * one kind of credential is ever pending at a time.
     */
    private void clearUserCredentials() {
        cardNumberTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!userIdFiled.getText().toString().trim().isEmpty()){
                    // Each login watcher is detached while its field is cleared so that its own
                    // beforeTextChanged does not run and wipe the card field being typed into. It
                    // is then re-attached.
                    userIdFiled.removeTextChangedListener(userIdTextWatcher);
                    userIdFiled.setText("");
                    userIdFiled.addTextChangedListener(userIdTextWatcher);
                }

                if(!passwordField.getText().toString().trim().isEmpty()){
                    passwordField.removeTextChangedListener(passwordTextWatcher);
                    passwordField.setText("");
                    passwordField.addTextChangedListener(passwordTextWatcher);
                }


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = loyaltyCardEditText.getText().toString().trim().length();
                // Enables login once the trimmed card text reaches 10 characters. For example, 9
                // digits keep it disabled and the 10th digit enables it.
                if (length >= 10) {
                    toggleButton(loginButton, true, ContextCompat.getColor(getActivity(), android.R.color.white));
                } else {
                    toggleButton(loginButton, false, ContextCompat.getColor(getActivity(), android.R.color.white));
                }
            }
        };

        loyaltyCardEditText.addTextChangedListener(cardNumberTextWatcher);
    }

    /**
     * Builds the user ID and password watchers. They mirror the card watcher by clearing the card
     * field, and they keep the login button in step with both fields being non-empty.
     */
    private void entryValidation() {
        userIdTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The card watcher is removed around setText for the same reason as in
                // clearUserCredentials: otherwise clearing the card field would in turn clear the
                // login fields.
                if(!loyaltyCardEditText.getText().toString().trim().isEmpty()){
                    loyaltyCardEditText.removeTextChangedListener(cardNumberTextWatcher);
                    loyaltyCardEditText.setText("");
                    loyaltyCardEditText.addTextChangedListener(cardNumberTextWatcher);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                doValidation(editable, passwordField.getText().toString(), loginButton);
            }
        };

        userIdFiled.addTextChangedListener(userIdTextWatcher);

        passwordTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(!loyaltyCardEditText.getText().toString().trim().isEmpty()){
                    loyaltyCardEditText.removeTextChangedListener(cardNumberTextWatcher);
                    loyaltyCardEditText.setText("");
                    loyaltyCardEditText.addTextChangedListener(cardNumberTextWatcher);
                }

                // The scroll baseline is captured only when typing starts into an empty password
                // and no baseline exists yet. Later edits therefore all aim at the same target.
                if(passwordField.getText().toString().trim().isEmpty() && originalScrollValue == 0){
                    originalScrollValue = cardNewLayout.getScrollY();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                doValidation(editable, userIdFiled.getText().toString(), loginButton);
                int currentScroll = cardNewLayout.getScrollY();
                // Scrolls so the login button stays visible while typing. Example: a baseline of
                // 120 and an offset of 200 scroll to 320, and the call is skipped when already at
                // 320.
                if(currentScroll != (originalScrollValue + offset)){
                    int newScroll = originalScrollValue + offset;
                    cardNewLayout.smoothScrollTo(0, newScroll);
                }
            }
        };

        passwordField.addTextChangedListener(passwordTextWatcher);
    }

    /**
     * The button is enabled only when both user ID and password are non-empty. Whitespace counts
     * as content here, unlike the trim in the click handler.
     */
    private void doValidation(Editable userIdText, String passwordText, Button loginButton){
        if (!TextUtils.isEmpty(userIdText.toString()) && !TextUtils.isEmpty(passwordText)) {
            toggleButton(loginButton, true, ContextCompat.getColor(getActivity(), android.R.color.white));
        } else {
            toggleButton(loginButton, false, getResources().getColor(R.color.button_disbbled_text_color));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the loyalty scan request is handled. Cancelled or failed scans do nothing, and a
        // successful one is validated as a non-manual entry.
        switch (requestCode) {
            case SCAN_LOYALTY_CARD:
                if (resultCode == Activity.RESULT_OK) {
                    String barcode = intent.getStringExtra("barcode");
                    validateCredential(barcode, false);
                    AXAAnalytics.logEvent("credential",
                            "credential_scan",
                            null);
                }

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The home button is consumed for every source but only closes the activity in the
                // edit flow.
                if (intentSource == 1) {
                    registrationFragmentListener.finishActivity();
                }
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Dialog used for invalid credentials when Utility.isGL() is true. It cannot be cancelled by
     * back or outside taps, so the OK button is the only way out.
     */
    private void showInvalidCredentialDialog(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.dialog_invalid_card_title);
        alertDialog.setMessage(R.string.dialog_invalid_card_message);
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.create();
        alertDialog.show();
    }


    /**
     * Analytics for a typed credential. credential_type is left out for types other than card or
     * phone, and edit is left out for sources other than 0 and 1.
     */
    private void tagCredentialManualEntry(CredentialValidationResult result) {
        Map<String, String> params = new HashMap<>();
        if ((result.getCredentialType() == CustomerCredentialType.LOYALTY_CARD) || (result.getCredentialType() == CustomerCredentialType.CORRECTED_CARD)) {
            params.put("credential_type", "loyalty_card");
        } else if (result.getCredentialType() == CustomerCredentialType.PHONE_NUMBER) {
            params.put("credential_type", "phone_number");
        }
        if(intentSource == 0) {
            params.put("edit", "no");
        } else if(intentSource == 1) {
            params.put("edit", "yes");
        }
        Utility.tagEvent("credential", params);
        AXAAnalytics.logEvent("credential",
                "entry_manual",
                params);
    }

    /**
     * Same parameters as the manual tag plus entry_method "scan", sent under the "scan" tag name
     * instead of "credential".
     */
    private void tagCredentialScan(CredentialValidationResult result) {
        Map<String, String> params = new HashMap<>();
        if ((result.getCredentialType() == CustomerCredentialType.LOYALTY_CARD) || (result.getCredentialType() == CustomerCredentialType.CORRECTED_CARD)) {
            params.put("credential_type", "loyalty_card");
        } else if (result.getCredentialType() == CustomerCredentialType.PHONE_NUMBER) {
            params.put("credential_type", "phone_number");
        }
        if(intentSource == 0) {
            params.put("edit", "no");
        } else if(intentSource == 1) {
            params.put("edit", "yes");
        }
        params.put("entry_method", "scan");
        Utility.tagEvent("scan", params);
        AXAAnalytics.logEvent("credential",
                "entry_scan",
                params);
    }

    /**
     * Tags a rejected credential with its entry method. Both branches use the "credential" tag and
     * differ only in entry_method.
     */
    private void tagCredentialInvalid(boolean isScan) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "invalid");
        if(intentSource == 0) {
            params.put("edit", "no");
        } else if(intentSource == 1) {
            params.put("edit", "yes");
        }
        if(isScan) {
            params.put("entry_method", "scan");
            Utility.tagEvent("credential", params);
        } else {
            params.put("entry_method", "manual");
            Utility.tagEvent("credential", params);
        }
    }

    /**
     * Central path for card and phone input from typing, the keyboard action and scans. It
     * validates the input, persists it, tags analytics, then advances the flow. isManualEntry only
     * affects analytics, and the scan path passes false.
     */
    public void validateCredential(String userEntry, boolean isManualEntry) {
        CredentialValidationResult result = Customization.validateCredential(getActivity(), userEntry);
        // UNKNOWN means the input is rejected. Nothing is stored, the flow stays on this screen,
        // and the login button is disabled.
        if (result.getCredentialType() == CustomerCredentialType.UNKNOWN) {
            if (Utility.isGL()) {
                showInvalidCredentialDialog(context);
            } else {
                GenericDialogs.showAlertDialog(getActivity(), getString(R.string.dialog_invalid_card_title), getString(R.string.dialog_invalid_card_message), false);
            }
            tagCredentialInvalid(!isManualEntry);
            toggleButton(loginButton, false, ContextCompat.getColor(getActivity(), android.R.color.white));
        } else {
            String savedCredential = AppSettings.getInstance().getCustomerCredential(context);
            // A CORRECTED_CARD result replaces the raw input with the corrected value, so the
            // stored and tagged credential is the corrected one.
            userEntry = (result.getCredentialType() == CustomerCredentialType.CORRECTED_CARD) ? result.getCorrectedCredential() : userEntry;
            CustomerCredentialType credentialType = result.getCredentialType();
            // Comparison is only against the customer credential, not the secondary one. A phone
            // number matching the stored secondary credential still counts as a change. Each
            // change writes one slot, nulls the other, and clears coupon preferences.
            if (!userEntry.equals(savedCredential)) {
                if (credentialType == CustomerCredentialType.PHONE_NUMBER) {
                    AppSettings.getInstance().setSecondaryCredential(context, userEntry);
                    AppSettings.getInstance().setCustomerCredential(context, null);
                } else {
                    AppSettings.getInstance().setCustomerCredential(context, userEntry);
                    AppSettings.getInstance().setSecondaryCredential(context, null);
                }
                Utility.clearCouponPreference(context);
            }

            if(isManualEntry) {
                tagCredentialManualEntry(result);
            } else {
                tagCredentialScan(result);
            }

            // Registration asks the listener what follows step 1 and shows it. The edit flow
            // reports result 1001, finishes, and resets the three start-trip flags on
            // MobileCommerce.
            if (intentSource == 0) {
                int whichFragment = registrationFragmentListener.chooseFragmentAfter(1);
                registrationFragmentListener.showFragment(whichFragment);
            } else if (intentSource == 1) {
                AppController.loadCatalinaMobileLibrary();
                registrationFragmentListener.setActivityResult(1001);
                registrationFragmentListener.finishActivity();
                MobileCommerce.getInstance().setTCAcceptedForStartTrip(false);
                MobileCommerce.getInstance().setEmailRequiredForStartTrip(false);
                MobileCommerce.getInstance().setNewTCFlow(false);
            }

            // Runs after navigation has been requested, so analytics gets the final, possibly
            // corrected, credential.
            AXAAnalytics.setCustomerID(userEntry);
            toggleButton(loginButton, false, ContextCompat.getColor(getActivity(), android.R.color.white));
        }
    }

    /**
     * Scrolls the form when the password field gains focus. The work is delayed 150 ms, presumably
     * so the keyboard and layout can settle before the scroll position and view Y values are read.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == passwordField.getId() && hasFocus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A baseline of 0 or less is treated as not yet captured, which matches
                        // the check in the password watcher.
                        if(originalScrollValue <= 0) {
                            originalScrollValue = cardNewLayout.getScrollY();
                            Logger.logError(TAG, "Scroll Y : "+ originalScrollValue + " : "+offset);

                        }

                        // Fills in the offset if onCreateView measured the views before layout and
                        // got 0.
                        if(offset == 0){
                            offset = (int)loginButton.getY() - (int) passwordField.getY();
                        }

                        if(cardNewLayout.getScrollY() != (originalScrollValue + offset)){
                            int newScroll = originalScrollValue + offset;
                            cardNewLayout.smoothScrollTo(0, newScroll);
                        }
                    }
                }, 150);
            }
        }
    };

    /**
     * Acts only on loginButton and only outside isSS, where that button exists. Enabled gives
     * white text on the enabled background; disabled gives black text on the disabled background.
     */
    private void toggleButton(Button button, boolean enable, int textColor) {
        if(!Utility.isSS() && button == loginButton) {
            button.setEnabled(enable);
            if (enable) {
                button.setTextColor(getResources().getColor(R.color.scanit_white));
                button.setBackground(getResources().getDrawable(R.drawable.login_enable_bkg));
            } else {
                button.setTextColor(getResources().getColor(R.color.scanit_black));
                button.setBackground(getResources().getDrawable(R.drawable.login_disable_bkg));
            }
        }
    }

    /**
     * Guard against starting a second login while one is running. updateLogin sets it, and the
     * response handlers and clearAllHandlers reset it.
     */
    private boolean couponsLoading;
    private String loginUserID;

    /**
     * Entry point of the online login. A repeated call while couponsLoading is set returns early.
     * Otherwise the button is disabled, the login service started with trimmed fields, and a
     * progress dialog shown until a handler hides it.
     */
    private void updateLogin() {
        if(couponsLoading) {
            Logger.logError(TAG, "Update Login duplicate call");
            return;
        }
        couponsLoading = true;
        toggleButton(loginButton, false, getResources().getColor(R.color.button_disbbled_text_color));

        proceedByLoggingIn(userIdFiled.getText().toString().trim(), passwordField.getText().toString().trim());
        progressDialog = Utility.showPD(getActivity(), getString(R.string.please_wait_message));

        AXAAnalytics.logEvent("app_registration",
                "online_account_started",
                null);
    }
    /**
     * Starts the session-ID request. Its result goes to couponsSessionIDHandler, which starts the
     * login on success.
     */
    void getCouponSessionID() {
        Log.d(TAG, "getCouponSessionID: ");
        GetCouponSessionIDService couponSessionIDService = new GetCouponSessionIDService(getActivity(), couponsSessionIDHandler);
        couponSessionIDService.execute();
    }

    /**
     * Starts the coupons login. Its result arrives on couponUserLoginHandler as a Message whose
     * obj carries the response model.
     */
    void proceedByLoggingIn(String userID, String password) {
        CouponsLoginService couponsLoginService = new CouponsLoginService(getActivity(), userID, password, true, couponUserLoginHandler);
        couponsLoginService.execute();
    }

    /**
     * Remembers the user ID so the session-expired branch of the profile handler can start an
     * auto-login for the same user.
     */
    void proceedToGetUserProfile(String userID) {
        Log.d(TAG, "proceedToGetUserProfile: "+ userID);
        loginUserID = userID;
        CouponsUserProfileService couponsUserProfileService = new CouponsUserProfileService(getActivity(), couponsUserProfileCallbackHandler, userID);
        couponsUserProfileService.execute();
    }

    /**
     * Receives the session-ID result. On success it reads the current fields again and starts the
     * login; otherwise it hides the progress dialog.
     */
    Handler couponsSessionIDHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            couponsLoading = false;

            // couponsLoading is already reset here, so the login started on success runs without
            // the duplicate-call guard set.
            if(handleCouponSessionIDResponse(msg)) {
                String userId = userIdFiled.getText().toString().trim();
                String password = passwordField.getText().toString().trim();

                proceedByLoggingIn(userId, password);

                return true;
            }

            Utility.hidePD(progressDialog);
            return true;
        }
    });

    /**
     * Returns true only for a CouponsSessionIDResponse. The lifecycle checks come first, so no
     * dialog is shown on a detached or hidden fragment. Each failure clears the password, shows an
     * alert and logs analytics.
     */
    boolean handleCouponSessionIDResponse(Message msg) {
        if(Utility.isActivityClosedOrNotPresent(getActivity())) {
            clearAllHandlers();
            return false;
        }

        // Fragment visibility is checked separately from the activity, because a fragment that is
        // replaced or hidden should not show dialogs.
        if(!isVisible() || isRemoving()){
            clearAllHandlers();
            return false;
        }

        // Connectivity is checked before looking at the message, so being offline yields the
        // no-internet alert whatever the service reported.
        if (!Utility.isAnyNetworkConnected(getActivity())) {
            Logger.logError(TAG, "No Internet Failed.");
            clearLoginPassword();
            GenericDialogs.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.dialog_title_oops), getActivity().getResources().getString(R.string.dialog_no_internet_message), false, false);
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            return false;
        }
        else if (msg == null) {
            Logger.logError(TAG, "handleCouponSessionIDResponse Failed.");
            clearLoginPassword();
            GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail", null);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
            return false;
        } else if (msg.obj == null) {
            clearLoginPassword();
            GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail", null);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
            return false;
        } else if (msg.obj instanceof CouponsSessionIDResponse) {
            Logger.logInfo(TAG, "Coupon Session Received. Proceeding to Login.");
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_success", null);
            return true;
        } else if (msg.obj instanceof CouponsCallFailedResponse) {
            clearLoginPassword();
            Logger.logError(TAG, "Coupon Session Call failed.");
            GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail", null);
            AXAAnalytics.logEvent("app_registration", "app_registration_axa_session_id_call_fail_response", Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));
            return false;
        }
        return false;
    }


    /**
     * Receives the login result. On success it reads the user ID from the CouponsLoginResponse and
     * requests the profile; otherwise it hides the progress dialog.
     */
    private Handler couponUserLoginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            couponsLoading = false;

            // The cast below relies on handleCouponLogin returning true only for a
            // CouponsLoginResponse.
            if(handleCouponLogin(msg)) {


                Logger.logInfo(TAG, "Coupon Login Success. Getting User Profile...");
                CouponsLoginResponse response = (CouponsLoginResponse) msg.obj;

                proceedToGetUserProfile(response.getResponse().getUserId());

                return true;
            }
            Utility.hidePD(progressDialog);
            return false;
        }
    });

    /**
     * Shared by the normal login and auto-login handlers. It returns true only for a
     * CouponsLoginResponse, and every outcome, success included, clears the password field.
     * Failures are logged to analytics before the type-specific alert.
     */
    public boolean handleCouponLogin(Message msg) {
        if(Utility.isActivityClosedOrNotPresent(getActivity())) {
            clearAllHandlers();
            return false;
        }

        if(!isVisible() || isRemoving()){
            clearAllHandlers();
            return false;
        }

        if (msg == null) {
            Logger.logError(TAG, "handleCouponSessionIDResponse Failed.");
            clearLoginPassword();
            GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            Utility.hidePD(progressDialog);
            AXAAnalytics.logEvent("app_registration", "app_registration_login_call_fail", null);
            return false;
        } else if (msg.obj == null) {
            clearLoginPassword();
            GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
            Utility.hidePD(progressDialog);
            AXAAnalytics.logEvent("app_registration", "app_registration_login_call_fail", null);
            return false;
        } else if (msg.obj instanceof CouponsLoginResponse) {
            // The password is wiped even on success, because it is not needed after the session
            // has been established.
            clearLoginPassword();
            Logger.logInfo(TAG, "Coupon Login Success. Proceeding to get Profile for this user...");
            AXAAnalytics.logEvent("app_registration", "app_registration_login_call_success", null);
            return true;
        } else {
            AXAAnalytics.logEvent("app_registration", "app_registration_login_call_fail", null);
            AXAAnalytics.logEvent("app_registration", "app_registration_login_call_fail_response",
                    Utility.getAnalyticsHashMap(msg.what, Utility.objectToString(msg.obj)));

            // An unauthorized response gets the invalid-credentials message. Other failure types
            // get the generic error, and unmatched types get no alert.
            if (msg.obj instanceof CouponUserUnAuthorizedResponse) {

                clearLoginPassword();
                couponsLoading = false;

                GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.coupon_login_invalid_credentials_error), false, false);
                Utility.hidePD(progressDialog);

            } else if (msg.obj instanceof CouponsCallFailedResponse) {
                clearLoginPassword();

                // Status 400 and other codes show the same generic error; only 400 is also logged.
                if (400 == msg.what) {
                    Logger.logError(TAG, "Login Failed.");
                    GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                    Utility.hidePD(progressDialog);
                } else {
                    GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                    Utility.hidePD(progressDialog);
                }
            }

            return false;
        }
    }

    /**
     * Final step of the online login. It validates the profile response and, on a usable retailer
     * card, saves the user ID, card number and service location. It then opens
     * CardConfirmationActivity and finishes this activity. Each failure branch resets the guard,
     * clears the password and stored coupons data, and alerts.
     */
    Handler couponsUserProfileCallbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(Utility.isActivityClosedOrNotPresent(getActivity())) {
                clearAllHandlers();
                return false;
            }

            if(!isVisible() || isRemoving()){
                clearAllHandlers();
                return false;
            }

            // As in the session handler, connectivity is checked before the message type.
            if (!Utility.isAnyNetworkConnected(getActivity())) {
                GenericDialogs.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.dialog_title_oops), getActivity().getResources().getString(R.string.dialog_no_internet_message), false, false);
                AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
                Utility.hidePD(progressDialog);
                clearLoginPassword();
                couponsLoading = false;
                return false;
            }

            else if (msg.obj instanceof CouponUserUnAuthorizedResponse) {
                Logger.logInfo(TAG, "<CouponUserUnAuthorizedResponse> UnAuthorized, Login to Continue");

                couponsLoading = false;
                clearLoginPassword();
                Preferences.clearCouponsData(getActivity());

                GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                Utility.hidePD(progressDialog);
                return false;
            } else if (msg.obj instanceof CouponUserInvalid) {
                Logger.logInfo(TAG, "<CouponUserInvalid> UnAuthorized, Login to Continue");
                couponsLoading = false;
                clearLoginPassword();
                Preferences.clearCouponsData(getActivity());
                GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                Utility.hidePD(progressDialog);
                return false;
            } else if (msg.obj instanceof CouponUserSessionExpired) {
                Logger.logInfo(TAG, "<CouponUserSessionExpired> UnAuthorized, Login to Continue");
                couponsLoading = false;
                clearLoginPassword();
                Utility.hidePD(progressDialog);

                CouponsAutoLoginService autoLoginService = new CouponsAutoLoginService(getActivity(),
                        loginUserID, "1",
                        autoLoginCallbackHandler);
                autoLoginService.execute();
                return false;
            } else if (msg.obj instanceof CouponsCallFailedResponse) {
                Logger.logInfo(TAG, "Call Failed for some reason");
                couponsLoading = false;
                clearLoginPassword();
                Utility.hidePD(progressDialog);
                Preferences.clearCouponsData(getActivity());
                GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                return false;
            } else if (msg.obj instanceof CouponUserProfileResponse) {
                CouponUserProfileResponse profileResponse = (CouponUserProfileResponse) msg.obj;
                if (profileResponse.getResponse() == null) {
                    Logger.logError(TAG, "Response is Null.");
                    couponsLoading = false;
                    clearLoginPassword();
                    Utility.hidePD(progressDialog);
                    Preferences.clearCouponsData(getActivity());
                    GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                    AXAAnalytics.logEvent("app_registration", "app_registration_profile_call_fail", null);
                    AXAAnalytics.logEvent("app_registration", "app_registration_profile_call_fail_response", null);
                    return false;
                } else if (profileResponse.getResponse().getRetailerCard() == null) {
                    Logger.logError(TAG, "Retailer Card is Null.");
                    couponsLoading = false;
                    clearLoginPassword();
                    Utility.hidePD(progressDialog);
                    Preferences.clearCouponsData(getActivity());
                    GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                    AXAAnalytics.logEvent("app_registration", "app_registration_profile_call_fail_response", null);
                    return false;
                }
                // These chained reads assume the information, reference data and delivery service
                // location are present once a retailer card exists.
                long userID = profileResponse.getResponse().getInformation().getUserID();
                long serviceLocationID = profileResponse.getResponse().getRefData().getDeliveryServiceLocation().getServiceLocationID();
                String cardNumberFromCoupons = profileResponse.getResponse().getRetailerCard().getCardNumber();
                Logger.logInfo(TAG, "Card From Coupons Profile: " + cardNumberFromCoupons+"\t"+serviceLocationID);
                if (0 == userID) {
                    couponsLoading = false;
                    clearLoginPassword();
                    Utility.hidePD(progressDialog);
                    Preferences.clearCouponsData(getActivity());
                    GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.wallet_error_unknown), false, false);
                    return false;
                } else {
                    // A null or blank card number, including whitespace only, counts as no card
                    // and shows the card-empty error instead of moving on.
                    if(null!=cardNumberFromCoupons && !"".equalsIgnoreCase(cardNumberFromCoupons.trim())){
                    Utility.hidePD(progressDialog);
                    Preferences.setUserIDForCoupons(getActivity(), userID);
                    Preferences.saveCardNumberOrPhoneNumberFromCouponsLogin(getActivity(), cardNumberFromCoupons);
                    Preferences.saveServiceLocationIDFromCouponsLogin(getActivity(), serviceLocationID);
                    AXAAnalytics.logEvent("app_registration",
                            "app_registration_profile_call_success", null);
                        // The card number is passed under the key_card_number string resource and
                        // the source under "intentfrom", so the confirmation screen continues the
                        // same flow.
                        Intent intent = new Intent(getActivity(), CardConfirmationActivity.class);
                        intent.putExtra(getString(R.string.key_card_number), cardNumberFromCoupons);
                        intent.putExtra("intentfrom", intentSource);
                        startActivity(intent);
                        getActivity().finish();

                    }
                    else
                    {
                        couponsLoading = false;
                        GenericDialogs.showAlertDialog(getActivity(), null, getActivity().getResources().getString(R.string.card_empty_error), false, false);
                    Utility.hidePD(progressDialog);
                    clearLoginPassword();
                    Preferences.clearCouponsData(getActivity());
                    }
                }
            }
            return false;
        }
    });


    /**
     * Same handling as couponUserLoginHandler, but for the auto-login started after a session
     * expiry. A success requests the profile again for the returned user ID.
     */
    private Handler autoLoginCallbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            couponsLoading = false;

            if(handleCouponLogin(msg)) {


                Logger.logInfo(TAG, "Auto Login Success. Getting User Profile...");
                CouponsLoginResponse response = (CouponsLoginResponse) msg.obj;

                proceedToGetUserProfile(response.getResponse().getUserId());

                return true;
            }
            Utility.hidePD(progressDialog);
            return false;
        }
    });

    /**
     * Null-safe because passwordField exists only outside isSS. Setting null text leaves the field
     * empty.
     */
    private void clearLoginPassword() {
        if(passwordField != null) {
            passwordField.setText(null);
        }
    }

    /**
     * Called when a response arrives after the screen is gone or hidden. It resets the guard,
     * hides the dialog, and drops every pending message on all four handlers, so no later step
     * runs on a dead view.
     */
    void clearAllHandlers() {
        couponsLoading = false;

        if(progressDialog != null) {
            Utility.hidePD(progressDialog);
        }

        if(couponsSessionIDHandler != null) {
            couponsSessionIDHandler.removeCallbacksAndMessages(null);
        }

        if(couponUserLoginHandler != null) {
            couponUserLoginHandler.removeCallbacksAndMessages(null);
        }

        if(couponsUserProfileCallbackHandler != null) {
            couponsUserProfileCallbackHandler.removeCallbacksAndMessages(null);
        }

        if(autoLoginCallbackHandler != null) {
            autoLoginCallbackHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Renders the card number as a 300 by 100 barcode with ZXing formats via
     * Utility.encodeAsBitmap. Exceptions are caught and logged, so a bad value leaves the image
     * unchanged instead of crashing.
     */
    private void barcodeGenerator(String cardNumberValue, Integer cardNumberlength){
        try {
            Logger.logInfo(TAG, "Local Barcode generation barcodeValue : "+cardNumberValue);
            Logger.logInfo(TAG, "Brand name : gl");
            Bitmap encodedBitmap = null;
            // Length picks the symbology: 13 digits use EAN-13 and 11 or 12 use UPC-A. Any other
            // length, for example a 10-digit phone number, produces no bitmap and only logs.
            if (cardNumberlength == 13)
                encodedBitmap = Utility.encodeAsBitmap(cardNumberValue, BarcodeFormat.EAN_13, 300, 100);
            else if (cardNumberlength == 12 || cardNumberlength == 11)
                encodedBitmap = Utility.encodeAsBitmap(cardNumberValue, BarcodeFormat.UPC_A, 300, 100);

            if (encodedBitmap == null)
                Logger.logError(TAG, "Local Barcode generation Bitmap null");
            else {
                barcodeImageView.setVisibility(View.VISIBLE);
                barcodeImageView.setImageBitmap(encodedBitmap);
            }
            Logger.logError(TAG, "Setting barcode from local as the server generation failed");

        }catch (Exception e){
            Logger.logError(TAG, "Error while setting local barcode : "+e.toString());
        }
    }

}
