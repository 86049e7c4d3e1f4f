/*
 * Second step of PIN setup: reads one character from each of four secure fields, joins them, and
 * checks the result against the PIN the activity holds from the create step. A tap on Next runs
 * the empty check, then the match, then the same passcode rules the create screen applies, using
 * limits read from WalletMainActivity. On success the confirmed PIN is handed to the activity and
 * the security questions screen opens. On a mismatch the activity's mismatch flag is set, so the
 * create screen clears its fields when it resumes. isOperationRunning blocks repeated taps until
 * resetOperation clears it two seconds later.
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
import com.telrovan.mcscan.R;

public class WalletConfirmPinFragment extends Fragment implements View.OnClickListener {

    private static final int MAX_LENGTH = 1;
    TextView txtConfirmPin;

    SecureEditText edtP1, edtP2, edtP3, edtP4;

    Button btnNext, btnSkipWallet;
    InputMethodManager imm;
    private Handler handler;
    /**
     * Set by onClick before any work and cleared only by the delayed task in resetOperation; while
     * it is true, each tap is logged and dropped.
     */
    private boolean isOperationRunning;
    private WalletMainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_confirm_pin,
                null);
        activity = (WalletMainActivity) getActivity();
        initViews(rootView);
        Utility.setupUI(rootView, getActivity());
        ((WalletMainActivity) getActivity()).setUpWalletActionBar(true,
                getString(R.string.wallet_title_confirmpin), true);
        AXAAnalytics.logEvent("wallet_registration",
                "wallet_registration_confirm_pin_open", null);
        isOperationRunning = false;
        handler = new Handler();

        AXAAnalytics.uploadScreenshot(getActivity(), "Wallet Confirm Pin Screen");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Runs on every resume, so returning to this screen puts focus and the soft keyboard back
        // on the first digit field.
        edtP1.requestFocus();
        imm.showSoftInput(edtP1, 0);
    }

    private void initViews(View view) {

        txtConfirmPin = (TextView) view.findViewById(R.id.text_confirm_pin);

        edtP1 = (SecureEditText) view.findViewById(R.id.edit_p1);
        edtP2 = (SecureEditText) view.findViewById(R.id.edit_p2);
        edtP3 = (SecureEditText) view.findViewById(R.id.edit_p3);
        edtP4 = (SecureEditText) view.findViewById(R.id.edit_p4);

        btnNext = (Button) view.findViewById(R.id.button_next);
        btnSkipWallet = (Button) view.findViewById(R.id.button_skip_step);
        btnSkipWallet.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        SecureEditText[] edtTexts = {edtP1, edtP2, edtP3, edtP4};
        PinEditTextSetup.init(getActivity(), edtTexts);

    }

    private void confirmPin() {

        // Joined in field order, so 1, 2, 3, 4 in the fields give "1234". The string is built
        // before the empty check and is simply unused when a field is empty.
        final String pinCode = edtP1.getText().toString()
                + edtP2.getText().toString() + edtP3.getText().toString()
                + edtP4.getText().toString();

        if (emptyCheck()) {
            if (isPasscodeMatch(pinCode)) {
                // A validation failure shows its own alert and clears the fields inside
                // validatePasscode, so this branch only acts on success.
                if (validatePasscode(pinCode)) {
                    ((WalletMainActivity) getActivity()).setConfirmPin(pinCode);
                    ((WalletMainActivity) getActivity())
                            .openSecurityQuestionsFragment(false);

                }
                // Runs whether or not validation passed, so taps are accepted again two seconds
                // after either outcome.
                resetOperation();
            } else {
                // Tells the create screen, through the activity, that the two entries differed;
                // WalletCreatePinFragment.onResume reads this flag, resets it and wipes its own
                // fields.
                activity.setPasscodeMismatch(true);
                activity.pinNotMatchingAlert();
                resetOperation();
                clearPinFields();
            }
        } else {
            activity.showEmptyPinError();
            resetOperation();
            clearPinFields();
        }

    }

    /**
     * Compares the exact character content with the PIN that WalletCreatePinFragment stored
     * through setPin; "1234" against "1243" gives false.
     */
    private boolean isPasscodeMatch(String confirmPasscode) {
        String originalPasscode = activity.getPin();
        return confirmPasscode.contentEquals(originalPasscode);
    }

    /**
     * True only when all four fields hold text; nothing is trimmed, so a space counts as entered.
     */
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

        boolean isPasscodeSmeValueAllow = ((WalletMainActivity) getActivity()).isPasscodeAllowSameValue();
        int maxPasscodeLength = ((WalletMainActivity) getActivity()).getPasscodeAllowMaxLength();
        boolean isOnlyNumericValueAllowed = ((WalletMainActivity) getActivity())
                .isPasscodeAllowOnlyNumeric();

        String passcodeRegExpression = ((WalletMainActivity) getActivity()).getPasscodeAllowRegExpression();

        boolean isIncrementalValueAllowed = ((WalletMainActivity) getActivity())
                .isPasscodeAllowIncrementalVal();

        // The rules run in order: same value, length, letters, pattern, then ascending or descending run.
        // The first failure shows its alert, wipes the fields and stops.
        char[] passcodeCharArray = passcode.toCharArray();

        if (!isPasscodeSmeValueAllow && Utility.isPasscodeSameValue(passcodeCharArray)) {
            GenericDialogs.showAlertDialog(getActivity(), "",
                    getString(R.string.wallet_error_samevalue_passcode), true);
            clearPinFields();
            return false;
        }


        // The length must equal the configured value exactly: four one-character fields give 4,
        // which passes a setting of 4 and fails a setting of 6.
        if (passcode.length() != maxPasscodeLength) {
            GenericDialogs.showAlertDialog(getActivity(), "", getString(R.string.wallet_error_invalid_passcode),
                    true);
            clearPinFields();
            return false;
        }

        // Fails when any ASCII letter appears anywhere, as in "12a4"; digits and other symbols
        // pass this check.
        if (isOnlyNumericValueAllowed && (passcode.matches(".*[a-zA-Z]+.*"))) {
            GenericDialogs.showAlertDialog(getActivity(), "", getString(R.string.wallet_error_invalid_passcode),
                    true);
            clearPinFields();
            return false;
        }

        // Skipped when no pattern is configured; otherwise String.matches needs the whole passcode
        // to fit the pattern, not just a part of it.
        if (!TextUtils.isEmpty(passcodeRegExpression) && !passcode.matches(passcodeRegExpression)) {
            GenericDialogs.showAlertDialog(getActivity(), "", getString(R.string.wallet_error_invalid_passcode),
                    true);
            clearPinFields();
            return false;
        }

        // Applied only to numeric passcodes when runs are disallowed; here both directions share
        // the increment message.
        if (isOnlyNumericValueAllowed && !isIncrementalValueAllowed &&
                (Utility.isPasscodeIncrementalValue(passcodeCharArray) ||
                        Utility.isPasscodeDecrementalValue(passcodeCharArray))) {
            GenericDialogs.showAlertDialog(getActivity(), "", getString(R.string.wallet_error_increment_passcode),
                    true);
            clearPinFields();
            return false;
        }

        return true;
    }

    /**
     * Called after every rejected attempt; it also runs the field setup again, as initViews does.
     */
    public void clearPinFields() {
        edtP1.setText("");
        edtP2.setText("");
        edtP3.setText("");
        edtP4.setText("");

        edtP1.requestFocus();

        SecureEditText[] edtTexts = {edtP1, edtP2, edtP3, edtP4};
        PinEditTextSetup.init(getActivity(), edtTexts);
    }

    // Function to Reset Operation
    public void resetOperation() {
        // The handler is created only in onCreateView, so before then the flag is left as it is.
        if (handler == null) {
            return;
        }
        // Clears the flag on the main thread after 2000 ms: after an attempt at time 0, taps are
        // dropped until about 2 s.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isOperationRunning = false;
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        Utility.hideKeyBoard(getActivity(), handler);
        if (isOperationRunning) {
            Logger.logError("Confirm Pin", "Confirm Pin Running");
            return;
        }
        isOperationRunning = true;
        // Only the two buttons are registered with this listener, and both branches end in
        // resetOperation, directly or inside confirmPin.
        if (v == btnSkipWallet) {
            ((WalletMainActivity) getActivity()).skipSetup();
            resetOperation();
        } else if (v == btnNext) {
            confirmPin();
            AXAAnalytics.logEvent("wallet_registration",
                    "wallet_registration_confirm_pin_next_btn_tap", null);
        }
    }

}
