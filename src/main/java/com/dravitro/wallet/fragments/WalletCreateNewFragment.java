/*
 * Registration form for a new wallet account, with first name, last name, email, password and
 * password confirmation. A tap on the create button runs registerUser, whose checks stop at the
 * first failure with an alert that also wipes both password fields. On success the values are
 * copied into WalletMainActivity, the email is saved through AppSettings, and the activity's
 * checkUserMigration is called with 1 and that email. The password rule is a pattern held by the
 * activity, which onCreateView asks it to fetch when it is missing. The startedLoading flag drops
 * repeated taps until resetLoading clears it one second later.
 */
package com.dravitro.wallet.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.AppSettings;
import com.dravitro.util.FontUtils;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.objects.SecureEditText;
import com.dravitro.wallet.utils.ScreenUtils;
import com.dravitro.wallet.utils.Validator;
import com.telrovan.mcscan.R;

public class WalletCreateNewFragment extends Fragment implements View.OnClickListener {
    /**
     * Used as the log tag here and also by WalletCreatePinFragment.
     */
    public static final String TAG = WalletCreateNewFragment.class.getName();
    TextView txtEnterInfo;
    SecureEditText edtFirstName, edtLastName, edtEmailAddress, edtPassword,
            edtConfirmPassword;
    Button btnSkipWallet, btnCreateWallet;
    private LinearLayout linProgress;
    private Handler handler;
    /**
     * Set on each accepted tap and cleared by resetLoading, or by onCreateView when the view is
     * built again.
     */
    private boolean startedLoading;
    private RelativeLayout parentContent;
    private ScrollView scrollContent;
    private LinearLayout l1;
    private WalletMainActivity activity;

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard each time the screen resumes, so the form starts without it open.
        Utility.hideKeyBoard(getActivity(), new Handler());
    }

    public void resetLoading() {
        // Depends on the handler made in onCreateView. The flag clears 1000 ms later, so a second
        // tap within that second is logged and dropped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startedLoading = false;
            }
        }, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_create_new,
                null);
        // initViews does not use the activity field, so it can run before that field is assigned.
        initViews(rootView);
        activity = (WalletMainActivity) getActivity();
        Utility.setupUI(rootView, getActivity());
        activity.setUpWalletActionBar(true,
                getString(R.string.wallet_title_register), false);
        handler = new Handler();
        // Starts with the form visible and the progress panel hidden.
        showProgress(false);
        startedLoading = false;
        // A missing password pattern means the configurations are not loaded yet, so they are
        // requested here; registerUser rejects any tap made before the pattern arrives.
        if (activity.getLrPasswordRegex() == null)
            activity.getConfigurations();
        setFonts();
        AXAAnalytics.logEvent("wallet_registration", "wallet_registration_open",
                null);
        // Input is switched on here, and each failed check in registerUser switches it on again.
        ScreenUtils.enableUserInteraction(getActivity(), true);

        AXAAnalytics.uploadScreenshot(getActivity(), "Wallet Create User Info Screen");

        return rootView;
    }

    private void initViews(View view) {
        txtEnterInfo = (TextView) view.findViewById(R.id.text_create_new);
        edtFirstName = (SecureEditText) view.findViewById(R.id.edit_first_name);
        edtLastName = (SecureEditText) view.findViewById(R.id.edit_last_name);
        edtEmailAddress = (SecureEditText) view
                .findViewById(R.id.edit_email_address);
        edtPassword = (SecureEditText) view.findViewById(R.id.edit_password);
        edtConfirmPassword = (SecureEditText) view.findViewById(R.id.edit_confirm_password);
        btnSkipWallet = (Button) view.findViewById(R.id.button_skip_step);
        btnCreateWallet = (Button) view.findViewById(R.id.button_create_wallet);
        linProgress = (LinearLayout) view.findViewById(R.id.linProgress);
        parentContent = (RelativeLayout) view.findViewById(R.id.parentContent);
        scrollContent = (ScrollView) view.findViewById(R.id.scrollContent);
        l1 = (LinearLayout) view.findViewById(R.id.l1);

        btnCreateWallet.setOnClickListener(this);
        btnSkipWallet.setOnClickListener(this);
        parentContent.setOnClickListener(this);
        // parentContent and l1 also go through onClick, so tapping the background hides the
        // keyboard through the same guarded path.
        l1.setOnClickListener(this);

    }

    public void showProgress(boolean isShow) {
        // showProgress always gives the progress panel and the scrolling form opposite visibility.
        linProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
        scrollContent.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Empties all five inputs; clearPasswordFields clears only the two password fields.
     */
    public void clearFields() {
        edtFirstName.setText(null);
        edtLastName.setText(null);
        edtEmailAddress.setText(null);
        edtPassword.setText(null);
        edtConfirmPassword.setText(null);
    }

    private boolean registerUser() {

        // Checks run in this order: all fields filled, email format, passwords equal, password
        // pattern present, password fits the pattern. Each failure shows an alert, which clears
        // both password fields, and re-enables input.
        if (!areNotEmpty()) {
            showAlert(getString(R.string.wallet_error_no_credentials));
            ScreenUtils.enableUserInteraction(getActivity(), true);
            return false;
        } else if (!isValidEmail(edtEmailAddress.getText().toString())) {
            showAlert(getString(R.string.wallet_error_invalid_email));
            ScreenUtils.enableUserInteraction(getActivity(), true);
            return false;
        } else if (!isPasswordMatch()) {
            showAlert(getString(R.string.wallet_error_password_mismatch));
            ScreenUtils.enableUserInteraction(getActivity(), true);
            return false;
        } else if (activity.getLrPasswordRegex() == null
                || activity.getLrPasswordRegex().isEmpty()) {
            showAlert(getString(R.string.wallet_error_unknown));
            ScreenUtils.enableUserInteraction(getActivity(), true);
            return false;
        } else if (!Validator.isValidPassword(edtPassword.getText().toString(),
                activity.getLrPasswordRegex())) {
            showAlert(getString(R.string.wallet_error_invalid_pasword));
            ScreenUtils.enableUserInteraction(getActivity(), true);
            return false;
        } else {
            AXAAnalytics.logEvent("wallet_registration",
                    "wallet_create_account_button_tap", null);
        }
        // Values are stored untrimmed, although areNotEmpty trims when it tests; " Ann " is kept
        // with its spaces.
        activity.setUserEmailAddress(edtEmailAddress.getText().toString());
        activity.setUserPassword(edtPassword.getText().toString());
        activity.setFirstName(edtFirstName.getText().toString());
        activity.setLastName(edtLastName.getText().toString());

        AppSettings.getInstance().saveWalletEmail(
                getActivity().getApplicationContext(),
                edtEmailAddress.getText().toString());

        return true;
    }

    private boolean isPasswordMatch() {
        // Exact character comparison with no trimming, so "abc1" and "abc1 " do not match.
        return edtPassword.getText().toString()
                .contentEquals(edtConfirmPassword.getText().toString());
    }

    private boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target)
                && Patterns.EMAIL_ADDRESS.matcher(target)
                .matches();
    }

    private boolean areNotEmpty() {
        // Each field is trimmed before testing, so a field holding only spaces counts as empty.
        if (!(TextUtils.isEmpty(edtFirstName.getText().toString().trim()))
                && !(TextUtils.isEmpty(edtLastName.getText().toString().trim()))
                && !(TextUtils
                .isEmpty(edtEmailAddress.getText().toString().trim()))
                && !(TextUtils.isEmpty(edtPassword.getText().toString().trim()))
                && !(TextUtils.isEmpty(edtConfirmPassword.getText().toString()
                .trim()))) {
            return true;
        }
        return false;
    }

    // Function to display alerts.
    private void showAlert(String message) {
        GenericDialogs.showAlertDialog(getActivity(), null, message, true);
        // Every alert also wipes both password fields, so after any rejected attempt, even a bad
        // email, the user types them again.
        clearPasswordFields();
    }

    @Override
    public void onClick(View v) {
        // Drops taps during the one-second window after an earlier tap, and after a successful
        // registration, which does not call resetLoading.
        if (startedLoading) {
            Logger.logError(TAG, "Wallet Create new already running");
            return;
        }
        ((WalletMainActivity) getActivity()).resetOperationRunning();
        startedLoading = true;
        Utility.hideKeyBoard(getActivity());
        if (v == btnSkipWallet) {
            ((WalletMainActivity) getActivity()).skipSetup();
        } else if (v == btnCreateWallet) {
            // On success the flag stays set, so later taps are ignored once checkUserMigration has
            // been called.
            if (registerUser())
                ((WalletMainActivity) getActivity()).checkUserMigration(
                        1, edtEmailAddress.getText()
                                .toString());
            else {
                resetLoading();
            }
            // Returns so that the shared resetLoading below does not run for the create button.
            return;
        } else if (v == l1) {
            Utility.hideKeyBoard(activity);
        }
        // Reached for taps on skip, l1 and parentContent, and releases the guard one second later.
        resetLoading();
    }

    public void setFonts() {
        // Uses the regular font for the heading and inputs and the bold font for both buttons.
        FontUtils.setRegularFont(txtEnterInfo);
        FontUtils.setRegularFont(edtFirstName);
        FontUtils.setRegularFont(edtLastName);
        FontUtils.setRegularFont(edtEmailAddress);
        FontUtils.setRegularFont(edtPassword);
        FontUtils.setRegularFont(edtConfirmPassword);
        FontUtils.setBoldFont(btnCreateWallet);
        FontUtils.setBoldFont(btnSkipWallet);
    }

    /**
     * Called by showAlert after every failed check.
     */
    public void clearPasswordFields() {
        edtConfirmPassword.setText(null);
        edtPassword.setText(null);
    }
}
