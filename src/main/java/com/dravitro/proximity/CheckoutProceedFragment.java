/*
 * Shows the proceed-to-checkout layout with no buttons and no shared state. Its lifecycle methods
 * only log. Unlike the other screens here, it sets no flag on ProximityFlow and never casts its
 * host.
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

public class CheckoutProceedFragment extends Fragment {

    private static final String TAG = CheckoutProceedFragment.class.getSimpleName();
    private TextView txtPrceedcheckout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, so the fragment manager adds the view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_proximity_proceed_to_checkout, container, false);
        txtPrceedcheckout = (TextView) view.findViewById(R.id.txt_proximity_proceed);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(TAG, "onResume()");
    }


    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo(TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo(TAG, "onDestroy()");
    }
}
