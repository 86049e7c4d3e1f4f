/*
 * First step of PIN setup: joins one character from each of four secure fields into a candidate
 * PIN and checks it against passcode rules read from WalletMainActivity. A tap on Next checks that
 * every field is filled and that the activity has its PIN configuration, then runs the rules. A
 * passing PIN is stored with setPin and loadFragment(3, true, null) is called;
 * WalletConfirmPinFragment later compares its own entry against that stored PIN. Any failure shows
 * an alert and wipes the fields, and onResume also wipes them when the confirm step reported a
 * mismatch. startedLoading drops repeated taps until resetLoading clears it two seconds later.
 */
package com.dravitro.wallet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.objects.SecureEditText;
import com.dravitro.wallet.utils.PinEditTextSetup;
import com.dravitro.wallet.utils.ScreenUtils;
import com.telrovan.mcscan.R;

public class WalletCreatePinFragment extends Fragment implements View.OnClickListener {

    TextView txtCreatePin;
    SecureEditText edtP1, edtP2, edtP3, edtP4;

    Button btnNext, btnSkipWallet;
    InputMethodManager imm;
    /**
     * Set on each accepted tap; every path of onClick ends in resetLoading, directly or inside
     * createPin.
     */
    boolean startedLoading;
    private Handler handler;

    public void resetLoading() {
        // The handler is made only in onCreateView, so before then the flag is left as it is.
        if (handler == null) {
            return;
        }
        // After a tap at time 0, taps before about 2 s are logged and dropped.
        handler.postDelayed(() -> startedLoading = false, 2000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_create_pin,
                null);
        initViews(rootView);
        Utility.setupUI(rootView, getActivity());
        ((WalletMainActivity) getActivity()).setUpWalletActionBar(true,
                getString(R.string.wallet_title_createpin), false);
        AXAAnalytics.logEvent("wallet_registration",
                "wallet_registration_create_pin_open", null);
        // Both are set here so that the guard starts open and resetLoading has a handler.
        startedLoading = false;
        handler = new Handler();

        ScreenUtils.enableUserInteraction(getActivity(), true);

        AXAAnalytics.uploadScreenshot(getActivity(), "Wallet Create Pin Screen");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Runs on each resume, so focus and the soft keyboard return to the first field.
        edtP1.requestFocus();
        imm.showSoftInput(edtP1, 0);
        //this will reset the state of passcode mismatch when trying to move from confirm password to create pin
        if (((WalletMainActivity) getActivity()).isPasscodeMismatch()) {
            ((WalletMainActivity) getActivity()).setPasscodeMismatch(false);
            clearPinFields();
        }
    }

    private void initViews(View view) {

        txtCreatePin = (TextView) view.findViewById(R.id.text_create_new);

        edtP1 = (SecureEditText) view.findViewById(R.id.edit_p1);
        edtP2 = (SecureEditText) view.findViewById(R.id.edit_p2);
        edtP3 = (SecureEditText) view.findViewById(R.id.edit_p3);
        edtP4 = (SecureEditText) view.findViewById(R.id.edit_p4);

        btnNext = (Button) view.findViewById(R.id.button_next);
        btnSkipWallet = (Button) view.findViewById(R.id.button_skip_step);
        btnSkipWallet.setOnClickListener(WalletCreatePinFragment.this);
        btnNext.setOnClickListener(WalletCreatePinFragment.this);

        // Fields are passed in entry order, and clearPinFields repeats this call after wiping
        // them.
        SecureEditText[] edtTexts = {edtP1, edtP2, edtP3, edtP4};
        PinEditTextSetup.init(getActivity(), edtTexts);

    }

    private void showAlert(String message) {
        GenericDialogs.showAlertDialog(getActivity(), null, message, true);
    }

    private void createPin() {

        // Built in field order, so 5, 8, 2, 9 give "5829"; the string goes unused when a field is
        // empty.
        String pinCode = edtP1.getText().toString()
                + edtP2.getText().toString() + edtP3.getText().toString()
                + edtP4.getText().toString();

        if (emptyCheck()) {
            // The rules come from the activity's PIN configuration. Without it no rule can be
            // applied, so a generic error is shown and the fields are wiped.
            if (((WalletMainActivity) getActivity()).isPinConfigRetrieved()) {
                if (validatePasscode(pinCode)) {
                    ((WalletMainActivity) getActivity()).setPin(pinCode);
                    ((WalletMainActivity) getActivity()).loadFragment(
                            3, true, null);
                }
                // Runs whether the rules passed or failed; on failure validatePasscode has already
                // shown its alert and cleared the fields.
                resetLoading();
            } else {
                showAlert(getString(R.string.wallet_error_unknown));
                resetLoading();
                clearPinFields();
            }
        } else {
            String message = getString(R.string.wallet_error_empty_passcode);
            // While registering, the four-digit message replaces the general empty-passcode
            // message.
            if (((WalletMainActivity) getActivity()).isRegistering()) {
                message = getString(R.string.wallet_error_invalid_4_digit_passcode);
            }
            showAlert(message);
            resetLoading();
            clearPinFields();
        }
    }

    private boolean emptyCheck() {
        if (!(TextUtils.isEmpty(edtP1.getText().toString()))
                && !(TextUtils.isEmpty(edtP2.getText().toString()))
                && !(TextUtils.isEmpty(edtP3.getText().toString()))
                && !(TextUtils.isEmpty(edtP4.getText().toString()))) {
            return true;
        }
        return false;
    }

    private boolean validatePasscode(String passcode) {
        // Limits are read from the activity on every call, so the current configuration applies to
        // each tap.
        boolean isPasscodeSmeValueAllow = ((WalletMainActivity) getActivity()).isPasscodeAllowSameValue();
        int maxPasscodeLength = ((WalletMainActivity) getActivity()).getPasscodeAllowMaxLength();
        boolean isOnlyNumericValueAllowed = ((WalletMainActivity) getActivity())
                .isPasscodeAllowOnlyNumeric();

        String passcodeRegExpression = ((WalletMainActivity) getActivity()).getPasscodeAllowRegExpression();

        boolean isIncrementalValueAllowed = ((WalletMainActivity) getActivity())
                .isPasscodeAllowIncrementalVal();



        char[] passcodeCharArray = passcode.toCharArray();

        // The rules run in order: same value, length, letters, pattern, ascending run, descending
        // run. The first failing rule alerts and clears, so only one message shows per tap.
        if (!isPasscodeSmeValueAllow && Utility.isPasscodeSameValue(passcodeCharArray)) {
            showAlert(getString(R.string.wallet_error_samevalue_passcode));
            clearPinFields();
            return false;
        }

        // Must equal the configured length exactly: four one-character fields give 4, which fails
        // a setting of 6.
        if (passcode.length() != maxPasscodeLength) {
            showAlert(getString(R.string.wallet_error_invalid_passcode));
            clearPinFields();
            return false;
        }

        // Rejects any ASCII letter anywhere, as in "1a34"; other symbols get through this check.
        if (isOnlyNumericValueAllowed && (passcode.matches(".*[a-zA-Z]+.*"))) {
            showAlert(getString(R.string.wallet_error_invalid_passcode));
            clearPinFields();
            return false;
        }

        // Skipped when no pattern is set; otherwise String.matches needs the whole passcode to fit
        // the pattern.
        if (!TextUtils.isEmpty(passcodeRegExpression) && !passcode.matches(passcodeRegExpression)) {
            showAlert(getString(R.string.wallet_error_invalid_passcode));
            clearPinFields();
            return false;
        }

        // Run checks apply only to numeric passcodes when runs are disallowed, and each direction
        // has its own message.
        if (isOnlyNumericValueAllowed && !isIncrementalValueAllowed) {

            if (Utility.isPasscodeIncrementalValue(passcodeCharArray)) {
                showAlert(getString(R.string.wallet_error_increment_passcode));
                clearPinFields();
                return false;
            }

            if (Utility.isPasscodeDecrementalValue(passcodeCharArray)) {
                showAlert(getString(R.string.wallet_error_decrement_passcode));
                clearPinFields();
                return false;
            }
        }
        return true;
    }

    public void clearPinFields() {

        // Does nothing when the fragment is not attached, because the field setup needs the host
        // activity.
        if (!isAdded())
            return;
        edtP1.setText("");
        edtP2.setText("");
        edtP3.setText("");
        edtP4.setText("");

        edtP1.requestFocus();

        SecureEditText[] edtTexts = {edtP1, edtP2, edtP3, edtP4};
        PinEditTextSetup.init(getActivity(), edtTexts);
    }

    @Override
    public void onClick(View v) {
        if (startedLoading) {
            // Logs under the create-account screen's tag.
            Logger.logError(WalletCreateNewFragment.TAG,
                    "Operation running in create new fragment.");
            return;
        }
        startedLoading = true;
        // The keyboard is hidden only for accepted taps, after the guard flag is set.
        Utility.hideKeyBoard(getActivity(), handler);
        if (v == btnSkipWallet) {
            ((WalletMainActivity) getActivity()).skipSetup();
            resetLoading();
        } else if (v == btnNext) {
            // createPin releases the guard itself on every outcome.
            createPin();
            AXAAnalytics.logEvent("wallet_registration",
                    "wallet_registration_create_pin_next_btn_tap", null);
        }

    }

}
