/*
 * Shows the mobile payment failure screen. Each time its view is created, it marks payment as
 * unavailable on ProximityFlow, asks the flow to free the lane and uploads a screenshot for
 * analytics. The pay-at-register button closes proximity only when the internet is reachable.
 * Otherwise it shows a generic alert naming the in-store Wi-Fi and logs a connection error event.
 * handleMessage reports every message as unhandled, and showAlert builds a custom popup.
 */
package com.dravitro.proximity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class MobileCheckoutFailedFragment extends Fragment implements Handler.Callback {

    private static final String TAG = MobileCheckoutFailedFragment.class.getSimpleName();
    private TextView txtUnavailMsg, txtUnavailSubMsgOne, txtUnavailSubMsgTwo;
    private Button btnOk;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both flow calls run on every view creation, including a return from the back stack, so
        // the free-lane service can be called more than once.
        View view = inflater.inflate(R.layout.error_mobile_checkout_unavailable, container, false);
        ((ProximityFlow) getActivity()).setPaymentUnavailableCalled(true);
        ((ProximityFlow) getActivity()).callFreeLaneService();

        txtUnavailMsg = (TextView) view.findViewById(R.id.txt_payment_unavailable);
        txtUnavailSubMsgOne = (TextView) view.findViewById(R.id.txt_payment_unavailable_sub_one);
        txtUnavailSubMsgTwo = (TextView) view.findViewById(R.id.txt_payment_unavailable_sub_two);

        btnOk = (Button) view.findViewById(R.id.btnPayAtRegister);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at click time, not when the screen opens.
                if (Utility.isInternetConnected(getActivity())) {
                    ((ProximityFlow) getActivity()).closeProximity();
                } else {
                    // The message comes from the dialog_store_wifi_error_message format, filled
                    // with Utility.getWifiName applied to the in_store_ssid resource.
                    GenericDialogs.showAlertDialog(getActivity(),
                            "Oops!",
                            getResources().getString(R.string.dialog_store_wifi_error_message, Utility.getWifiName(getString(R.string.in_store_ssid))));
                    // The event is logged only in the offline branch.
                    AXAAnalytics.logEvent("connection_error", "instore_wifi_connection_alert", null);
                }
            }
        });

        /* Generate Screenshot and log analytics*/
        AXAAnalytics.uploadScreenshot(getActivity(), "Mobile Payment Failure Screen");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug(TAG, "onResume()");
    }


    @Override
    public void onStop() {
        super.onStop();
        Logger.logDebug(TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy()");
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Fills the proximity_validation_popup layout with the given title and message. Any exception
     * while building or showing the dialog is only logged, and no dialog appears.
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


            // Back presses and outside touches do not close the dialog, so its OK text is the only
            // way out.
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
            Logger.logDebug(TAG, "ERROR : " + e);
        }

    }
}
