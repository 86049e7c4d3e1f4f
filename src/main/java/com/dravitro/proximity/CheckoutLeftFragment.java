/*
 * Shows the screen for a customer who has left the checkout area and keeps the ProximityFlow
 * checkout-left flag tied to whether the screen is started. Its OK button asks the flow to restart
 * the checkout zone with 0.
 */
package com.dravitro.proximity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;

public class CheckoutLeftFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = CheckoutLeftFragment.class.getSimpleName();
    private TextView txtCheckoutAreaLeft, txtCheckoutAreaLeftSubtxt;
    private Button btnCheckoutLeftOk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The left flag is set for every new view and on each start, and cleared in onStop. It is therefore false
        // whenever this screen is not started, even if the fragment is kept on the back stack.
        View view = inflater.inflate(R.layout.fragment_proximity_error_left_checkout, container, false);
        ((ProximityFlow) getActivity()).setCheckoutLeftCalled(true);
        txtCheckoutAreaLeft = (TextView) view.findViewById(R.id.txt_proximity_checkout_left);
        txtCheckoutAreaLeftSubtxt = (TextView) view.findViewById(R.id.txt_proximity_checkout_left_subtxt);
        btnCheckoutLeftOk = (Button) view.findViewById(R.id.btn_checkout_left_ok);
        // The fragment itself is the click listener, and onClick tells the buttons apart by view
        // identity.
        btnCheckoutLeftOk.setOnClickListener(this);


        // The scanit_express string is inserted into the checkout_left format.
        txtCheckoutAreaLeft.setText(getString(R.string.checkout_left, getString(R.string.scanit_express)));

        return view;
    }

    @Override
    public void onStart() {
        // onStart sets the flag again because onStop clears it. When the app returns from the
        // background, onStart runs without onCreateView.
        super.onStart();
        ((ProximityFlow) getActivity()).setCheckoutLeftCalled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();

        ((ProximityFlow) getActivity()).setCheckoutLeftCalled(false);
        Logger.logInfo(TAG, "onStop()");
    }

    @Override
    public void onClick(View view) {

        // Only the OK button is registered, so any other view reaching this method is ignored.
        if (view == btnCheckoutLeftOk) {
            ((ProximityFlow) getActivity()).restartCheckoutZone(0);
        }
    }
}
