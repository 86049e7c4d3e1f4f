/*
 * Shows the payment unavailable screen, optionally with an error code passed in the arguments. On
 * each view creation it marks payment as unavailable on ProximityFlow and asks the flow to free
 * the lane. The pay-at-register button closes proximity when any network is connected. Otherwise
 * it shows this class's own popup about the in-store Wi-Fi and logs a connection error event.
 * handleMessage reports every message as unhandled.
 */
package com.dravitro.proximity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class PaymentUnavailableFragment extends Fragment implements Handler.Callback {

    private static final String TAG = PaymentUnavailableFragment.class.getSimpleName();
    private TextView txtUnavailMsg, txtUnavailSubMsgOne, txtUnavailSubMsgTwo;
    private TextView txtErrorCode;
    private String statusCode;
    private Button btnOk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.error_payment_unavailable, container, false);
        ((ProximityFlow) getActivity()).setPaymentUnavailableCalled(true);
        ((ProximityFlow) getActivity()).callFreeLaneService();

        // The code is read from the "errorCode" string argument.
        Bundle bundle = getArguments();
        if (bundle != null) {
            statusCode = bundle.getString("errorCode");
        }
        txtUnavailMsg = (TextView) view.findViewById(R.id.txt_payment_unavailable);
        txtUnavailSubMsgOne = (TextView) view.findViewById(R.id.txt_payment_unavailable_sub_one);
        txtUnavailSubMsgTwo = (TextView) view.findViewById(R.id.txt_payment_unavailable_sub_two);
        txtErrorCode = (TextView) view.findViewById(R.id.txt_error_code);
        // Only a non-null, non-empty code replaces the text the layout already holds.
        if (statusCode != null && !statusCode.equalsIgnoreCase("")) {
            txtErrorCode.setText(statusCode);
        }

        btnOk = (Button) view.findViewById(R.id.btnPayAtRegister);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses Utility.isAnyNetworkConnected, a different check from the
                // isInternetConnected call on the failure screen.
                if (Utility.isAnyNetworkConnected(getActivity())) {
                    ((ProximityFlow) getActivity()).closeProximity();
                } else {
                    // Uses the local popup rather than a generic dialog, with the same message
                    // built from the in_store_ssid resource.
                    showAlert("Oops!",
                            getResources().getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(getString(R.string.in_store_ssid))));
                    AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug(TAG, "onResume()");
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Fills the proximity_validation_popup layout with the title and message. Exceptions are
     * logged with their stack trace, and no dialog is shown.
     */
    void showAlert(String title, String message) {

        try {
            final Dialog dialog;

            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.proximity_validation_popup);

            TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_proximity_validation_title);
            TextView txtMessage = (TextView) dialog.findViewById(R.id.txt_proximity_validation_msg);
            TextView txtcoupondetailsok = (TextView) dialog
                    .findViewById(R.id.txt_proximity_validation_alert_ok);


            txtTitle.setText(title);
            txtMessage.setText(message);

            // Back presses and outside touches are ignored, so the OK text is the only way to
            // close the popup.
            dialog.setCancelable(false);

            txtcoupondetailsok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "Alert Exception", e);
        }

    }
}
