/*
 * Shows the arrived-at-checkout screen and tells the hosting ProximityFlow that it is showing. The
 * flag is set when the view is created and cleared only in onDestroy, so it stays true while the
 * fragment sits on the back stack. The host activity must be a ProximityFlow, or the casts throw
 * ClassCastException.
 */
package com.dravitro.proximity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;

public class CheckoutArrviedFragment extends Fragment {

    private static final String TAG = CheckoutArrviedFragment.class.getSimpleName();
    private TextView txtCheckoutArrived, txtCheckoutArrivedWait;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_proximity_arrived_checkout, container, false);
        txtCheckoutArrived = (TextView) view.findViewById(R.id.txt_proximity_arrived);
        txtCheckoutArrivedWait = (TextView) view.findViewById(R.id.txt_proximity_arrived_wait);
        ((ProximityFlow) getActivity()).setCheckoutArrviedCalled(true);
        // The scanit_express string is inserted into the arrived_checkout_subtxt format.
        txtCheckoutArrived.setText(getString(R.string.arrived_checkout_subtxt, getString(R.string.scanit_express)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(TAG, "onResume()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo(TAG, "onDestroy()");
        ((ProximityFlow) getActivity()).setCheckoutArrviedCalled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo(TAG, "onStop()");
    }
}
