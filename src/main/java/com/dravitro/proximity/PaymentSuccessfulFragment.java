/*
 * Runs the payment-success step. On view creation it immediately replaces itself with
 * ProximityThankyouFragment, calls the approve service when the arguments ask for it, and clears
 * the session. One Handler routes both service replies to handleMessage, which only logs the reply
 * and returns whether it counted as success.
 */
package com.dravitro.proximity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravitro.objects.CheckoutComplete;
import com.dravitro.util.FontUtils;
import com.dravitro.util.Logger;
import com.dravitro.util.Services;
import com.telrovan.mcscan.R;

public class PaymentSuccessfulFragment extends Fragment implements Handler.Callback {

    private static String TAG = PaymentSuccessfulFragment.class.getName();
    private TextView txtPaymentSuccessful;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_payment_successfull, container, false);
        txtPaymentSuccessful = (TextView) view.findViewById(R.id.txt_payment_successful);
        // Created before the service calls because both of them reply through it.
        handler = new Handler(this);
        // The commit is only scheduled, so the rest of onCreateView still runs, including the
        // service calls.
        callProximityThankyouFragment();
        greenLight();
        /* Clear Session*/
        Services.clearSession(getActivity(), handler);
        FontUtils.setBoldFont(txtPaymentSuccessful);
        return view;
    }


    /**
     * With no arguments, greenLight stays true and approval is skipped. With arguments, a missing
     * CUSTOMER_READY_SERVICE_STATUS key reads as false, so approval is called.
     */
    private void greenLight() {
        Bundle bundle = getArguments();
        boolean greenLight = true;
        if (bundle != null) {
            greenLight = bundle.getBoolean("CUSTOMER_READY_SERVICE_STATUS");
        }
        if (!greenLight) {
            // The lane to approve comes from the hosting ProximityFlow.
            Services.callApproveService(getActivity(), handler, ((ProximityFlow) getActivity()).getLane());
        }
    }

    void callProximityThankyouFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.rl_proximity_container, new ProximityThankyouFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isSuccess = true;
        if (msg != null && msg.obj != null) {
            if (msg.obj instanceof CheckoutComplete) {
                isSuccess = true;
                Logger.logInfo(TAG, "Checkout Complete, Green Light is On");
            } else {
                isSuccess = false;
                Logger.logInfo(TAG, "Session Clear - Success");
            }
        } else {

            isSuccess = false;
            Logger.logInfo(TAG, "Session Clear - Failure/ Green light Failure");
        }
        return isSuccess;
    }
}
