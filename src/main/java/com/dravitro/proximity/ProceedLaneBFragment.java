/*
 * Shows the "proceed to lane B" screen inside the ProximityFlow activity and keeps the host's
 * lane-B flag true from view creation until the fragment stops. On resume it hands the host a
 * TenderScreenCalled callback through updateApi, and that callback only logs. Every host call
 * casts getActivity() to ProximityFlow, so any other host activity makes these casts throw
 * ClassCastException.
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

public class ProceedLaneBFragment extends Fragment {

    private static final String TAG = ProceedLaneBFragment.class.getSimpleName();
    private TextView txtProceedLaneB;
    private TextView txtProceedLaneBSub;

    public ProceedLaneBFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_proximity_proceed_lane_b, container, false);
        ((ProximityFlow) getActivity()).setLaneBscreenCalled(true);
        txtProceedLaneB = view.findViewById(R.id.txt_proximity_proceed_to_lane_b);
        txtProceedLaneBSub = view.findViewById(R.id.txt_proximity_proceed_to_lane_b_sub);
        // The express label string is substituted into the proceed_lane_b format string to build
        // the headline.
        txtProceedLaneB.setText(getString(R.string.proceed_lane_b,getString(R.string.scanit_express)));
        AXAAnalytics.uploadScreenshot(getActivity(), "Proceed To Lane B Screen");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(TAG,"onResume()");
        ((ProximityFlow) getActivity()).updateApi(new ProximityFlow.TenderScreenCalled() {
            @Override
            public void updateUi() {
                Logger.logInfo(TAG," Timer in Lane fragment cancelled");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo(TAG,"onDestroy()");
    }

    @Override
    public void onStop() {
        super.onStop();
        ((ProximityFlow) getActivity()).setLaneBscreenCalled(false);
        Logger.logInfo(TAG,"onStop()");
    }
}
