/*
 * Lists the ways to add a payment method. PayPal, card, Venmo and Google Pay buttons are each
 * shown or hidden on every resume by the types WalletSettings allows, and a disclaimer WebView is
 * built from an HTML asset. All buttons share one click handler that uses the host activity's
 * operation-running flag as a lock. A tap sets the flag, and it is released on the no-network
 * path, on resume or on detach, while each button's work goes to WalletPaymentActivity. The host
 * must be a WalletPaymentActivity, since every activity call casts to it.
 */
package com.dravitro.wallet.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.wallet.WalletSettings;
import com.dravitro.wallet.activities.WalletPaymentActivity;
import com.dravitro.wallet.utils.ScreenUtils;
import com.telrovan.mcscan.R;

/**
 * Fragment to display New payment methods
 *
 */

public class WalletPaymentMethodFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "WalletPaymentMethodFragment";

    Button btnPaypal;
    RelativeLayout btnAndroidPay;
    Handler handler;
    LinearLayout disclaimerContainer;
    TextView txtPaymentMethod;
    Button btnAddLater;
    Button btnAddCard;
    ImageButton btnVenmo;
    private ProgressDialog progressDialog;

    public WalletPaymentMethodFragment() {
        // Required empty public constructor
    }

    /**
     * setUpWalletActionBar is given false for its first flag here, with the payment-method title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_payment_method, null);
        initViews(rootView);
        ((WalletPaymentActivity) this.getActivity()).setUpWalletActionBar(false, getString(R.string.wallet_title_paymethod), false);
        AXAAnalytics.logEvent("wallet", "add_payment_open", null);
        AXAAnalytics.uploadScreenshot(getActivity(), "Wallet Add Payment Methods Screen");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is recomputed on each resume, so a change in the allowed payment types shows
        // up when the user returns.
        checkPaymentRestrictions();
        ((WalletPaymentActivity) getActivity()).setOperationRunning(false);
        ScreenUtils.enableUserInteraction(getActivity(),true);
    }


    private void initViews(View rootView) {
        txtPaymentMethod = (TextView) rootView.findViewById(R.id.text_payment_method);
        btnPaypal = (Button) rootView.findViewById(R.id.button_paypal);
        btnVenmo = (ImageButton) rootView.findViewById(R.id.button_add_venmo_pay);
        btnAndroidPay = (RelativeLayout) rootView.findViewById(R.id.button_add_android_pay);
        disclaimerContainer = (LinearLayout) rootView.findViewById(R.id.l2);
        btnAddLater = (Button) rootView.findViewById(R.id.button_add_later);
        btnAddCard = (Button) rootView.findViewById(R.id.button_add_card);

        btnAddLater.setOnClickListener(this);
        btnAddCard.setOnClickListener(this);
        btnPaypal.setOnClickListener(this);
        btnAndroidPay.setOnClickListener(this);
        btnVenmo.setOnClickListener(this);

        initWebView();
    }

    /**
     * The WebView is made in code and added to the l2 container. Its vertical scroll bar is turned
     * off and its content comes from an HTML asset.
     */
    private void initWebView() {
        WebView wvDisclaimerText = new WebView(getActivity());
        wvDisclaimerText.setVerticalScrollBarEnabled(false);
        disclaimerContainer.addView(wvDisclaimerText);
        Utility.setHtmlInWebView(getActivity(),wvDisclaimerText,"payment_method_disclaimer.html");

    }


    /**
     * Each of the four method buttons is visible only when WalletSettings has its exact type
     * string. The add-later button and the text are left as laid out.
     */
    private void checkPaymentRestrictions() {

        WalletSettings walletSettings = WalletSettings.getInstance();
        if (walletSettings.hasPaymentType("PAYPAL")) {
            btnPaypal.setVisibility(View.VISIBLE);
        } else {
            btnPaypal.setVisibility(View.GONE);
        }
        if (walletSettings.hasPaymentType("CREDIT/DEBIT")) {
            btnAddCard.setVisibility(View.VISIBLE);
        } else {
            btnAddCard.setVisibility(View.GONE);
        }
        if (walletSettings.hasPaymentType("VENMO")) {
            btnVenmo.setVisibility(View.VISIBLE);
        } else {
            btnVenmo.setVisibility(View.GONE);
        }
        if (walletSettings.hasPaymentType("GooglePay")) {
            btnAndroidPay.setVisibility(View.VISIBLE);
        } else {
            btnAndroidPay.setVisibility(View.GONE);
        }
    }

    /**
     * When isGL is true a platform dialog with an OK button that only dismisses is shown;
     * otherwise GenericDialogs is used with the title resolved to a string. Any failure is only
     * logged at debug level.
     */
    private void showDismissingAlertDialog(int title, String message, boolean cancelable) {

        try {
            if (Utility.isGL()) {
                 new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(cancelable)
                        .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                GenericDialogs.showAlertDialog(getActivity(), getString(title), message, cancelable);

            }
        }catch(Exception e)
        {
            Logger.logDebug(TAG,"ERROR : " +e);
        }


    }



    @Override
    public void onDetach() {
        super.onDetach();
        ((WalletPaymentActivity) getActivity()).setOperationRunning(false);
    }

    /**
     * The activity-wide flag drops a second tap while an earlier one is still running. It is
     * logged and ignored.
     */
    @Override
    public void onClick(View view) {
        if (((WalletPaymentActivity) getActivity()).isOperationRunning()) {
            Logger.logError(TAG, "One Operation Running...");
            return;
        }

        ((WalletPaymentActivity) getActivity()).setOperationRunning(true);

        // Without a network a non-cancelable alert is shown, and the lock and user interaction are
        // both released, so the user can try again.
        if (!Utility.isAnyNetworkConnected(getActivity())) {
            showDismissingAlertDialog(R.string.dialog_title_oops, getString(R.string.dialog_no_internet_message), false);
            AXAAnalytics.logEvent("connection_error", "internet_connection_alert", null);
            ScreenUtils.enableUserInteraction(getActivity(),true);
            ((WalletPaymentActivity) getActivity()).setOperationRunning(false);
            return;
        }
        // Venmo and PayPal only set a type name and then start the same add flow. On these paths
        // the lock stays set until onResume or onDetach clears it.
        if (view == btnVenmo) {
            ((WalletPaymentActivity) getActivity()).setPaymentType("Venmo");
            ((WalletPaymentActivity) getActivity()).startAddPaymentMethod();
            AXAAnalytics.logEvent("add_payment", "venmo_button_tap", null);
        } else if (view == btnAndroidPay) {
            ((WalletPaymentActivity) getActivity()).addAndroidPayMethod();
            AXAAnalytics.logEvent("add_payment", "androidpay_button_tap", null);
        } else if (view == btnPaypal) {
            ((WalletPaymentActivity) getActivity()).setPaymentType("PayPal");
            ((WalletPaymentActivity) getActivity()).startAddPaymentMethod();
            AXAAnalytics.logEvent("add_payment", "paypal_button_tap", null);
        } else if (view == btnAddCard) {
            ((WalletPaymentActivity) getActivity()).loadFragment(102, true);
            AXAAnalytics.logEvent("add_payment", "credit_debit_button_tap", null);
        } else if (view == btnAddLater) {
            // Interaction is re-enabled before skipping setup. The lock itself is released later
            // by onResume or onDetach.
            ScreenUtils.enableUserInteraction(getActivity(),true);
            ((WalletPaymentActivity) getActivity()).skipSetup();
            AXAAnalytics.logEvent("add_payment", "add_payment_later", null);
        }

    }

}
