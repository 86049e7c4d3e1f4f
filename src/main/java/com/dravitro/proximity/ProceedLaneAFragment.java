/*
 * Shows the proceed-to-Lane-A screen and uploads a screenshot for analytics. It sets the lane-A
 * flag on ProximityFlow when the view is created and clears it in onStop. On every resume it
 * passes a new TenderScreenCalled callback to updateApi, and that callback's updateUi only logs.
 */
package com.dravitro.proximity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;

public class ProceedLaneAFragment extends Fragment {

    private static final String TAG = ProceedLaneAFragment.class.getSimpleName();
    private TextView txtProceedLaneA, txtProceedLaneASub;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_proximity_proceed_to_lane, container, false);
        ((ProximityFlow) getActivity()).setLaneAscreenCalled(true);
        txtProceedLaneA = (TextView) view.findViewById(R.id.txt_proximity_proceed_to_lane_a);
        txtProceedLaneASub = (TextView) view.findViewById(R.id.txt_proximity_proceed_to_lane_a_sub);
        // The scanit_express string is inserted into the proceed_lane_a format.
        txtProceedLaneA.setText(getString(R.string.proceed_lane_a, getString(R.string.scanit_express)));

        AXAAnalytics.uploadScreenshot(getActivity(), "Proceed To Lane A Screen");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(TAG, "onResume()");
        ((ProximityFlow) getActivity()).updateApi(new ProximityFlow.TenderScreenCalled() {
            @Override
            public void updateUi() {
                Logger.logInfo(TAG, " Timer in Lane fragment cancelled");
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo(TAG, "onDestroy()");
    }


    @Override
    public void onStop() {
        super.onStop();
        ((ProximityFlow) getActivity()).setLaneAscreenCalled(false);
        Logger.logInfo(TAG, "onStop()");
    }
}
