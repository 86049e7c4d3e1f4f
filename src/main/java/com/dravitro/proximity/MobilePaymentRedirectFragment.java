/*
 * Shows the payment redirect screen and starts a 10-second timer. When the timer fires, it closes
 * proximity if the internet is reachable and otherwise replaces itself with
 * MobileCheckoutFailedFragment. Like the failure screens, it marks payment as unavailable and
 * frees the lane on view creation. The handler field is shared by setRedirectTimeout, which
 * replaces it, and onDestroyView, which clears its queue.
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

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

public class MobilePaymentRedirectFragment extends Fragment implements Handler.Callback {

    private static final String TAG = MobilePaymentRedirectFragment.class.getSimpleName();


    private Handler redirectTimeoutHandler;
    private TextView txtUnavailMsg, txtUnavailSubMsgOne;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.error_payment_redirect, container, false);
        ((ProximityFlow) getActivity()).setPaymentUnavailableCalled(true);
        ((ProximityFlow) getActivity()).callFreeLaneService();
        // The timeout is armed before the views are looked up. onDestroyView is its only
        // cancellation point.
        setRedirectTimeout();

        txtUnavailMsg = (TextView) view.findViewById(R.id.txt_payment_unavailable);
        txtUnavailSubMsgOne = (TextView) view.findViewById(R.id.txt_payment_unavailable_sub_one);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every pending callback so the timeout cannot run once another screen replaces
        // this one or the fragment is gone. onCreateView arms it again if this screen comes back.
        if (redirectTimeoutHandler != null) {
            redirectTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * After 10 seconds, close proximity when online, otherwise show the payment failed screen.
     */
    private void setRedirectTimeout() {
        Logger.logDebug(TAG, "Setting Mobile Error Timeout");
        // A Handler built with no Looper binds to the calling thread. Here that is the main
        // thread, because onCreateView runs there.
        redirectTimeoutHandler = new Handler();
        redirectTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(TAG, "Mobile Error Timeout");
                // Connectivity is checked when the timer fires, not when it is armed.
                if (Utility.isInternetConnected(getActivity())) {
                    ((ProximityFlow) getActivity()).closeProximity();
                } else {
                    callPaymentFailed();
                }

            }
        }, 10000);
    }

    /**
     * Calling this when Payment Unavailable screen has to be displayed.
     */
    private void callPaymentUnavailableFragment() {
        // Same transaction shape as callPaymentFailed, but it shows PaymentUnavailableFragment
        // with no arguments, so no error code would be displayed.
        Logger.logDebug(TAG, "Calling Payment Unavailable");
        FragmentManager fragmentManager = ((ProximityFlow) getActivity()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.rl_proximity_container, new PaymentUnavailableFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the container contents and adds the step to the back stack, so Back returns here
     * and onCreateView arms a new timer. commitAllowingStateLoss does not throw if the activity
     * state was already saved, for example when the timer fires in the background, but the change
     * can then be lost on restore.
     */
    void callPaymentFailed() {
        FragmentManager fragmentManager = ((ProximityFlow) getActivity()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.rl_proximity_container, new MobileCheckoutFailedFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
