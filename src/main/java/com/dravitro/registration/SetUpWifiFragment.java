/*
 * Shows the Wi-Fi setup step of registration: onCreateView inflates the layout, fills three
 * message views from string resources and asks the host RegistrationActivity to check Wi-Fi
 * permission. The host is stored as a RegistrationFragmentListener in onAttach, and onClick sends
 * taps either to the host's connectToWifi or to the WifiTutorial screen. The fragment must be
 * hosted by a RegistrationActivity, since both onCreateView and onClick cast getActivity() to it.
 */
package com.dravitro.registration;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.tutorials.overlays.infoscreens.WifiTutorial;
import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;

public class SetUpWifiFragment extends Fragment implements View.OnClickListener {

    TextView msg1, msg2, msg3,msg4;
    Button btnSettings;
    ImageView tutWifiImg;
    /**
     * Stays null when the host does not implement the interface, because the failed cast is only
     * logged.
     */
    RegistrationFragmentListener registrationFragmentListener;

    private static final String TAG = "SetUpWifiFragment";

    /**
     * Stores intentFrom in the arguments bundle under the key "intentfrom", so the value is kept
     * when the framework recreates the fragment.
     */
    public static final SetUpWifiFragment newInstance(int intentFrom) {

        Bundle args = new Bundle();
        args.putInt("intentfrom", intentFrom);
        SetUpWifiFragment setUpWifiFragment = new SetUpWifiFragment();
        setUpWifiFragment.setArguments(args);
        return setUpWifiFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            registrationFragmentListener = (RegistrationFragmentListener) getActivity();
        } catch (Exception ex) {
            Logger.logError(TAG, "Error : " + ex);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On M and later the framework also calls the Context overload, which already sets the
        // listener, so this overload assigns it only on older releases, where it is the only
        // attach callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                registrationFragmentListener = (RegistrationFragmentListener) getActivity();
            } catch (Exception ex) {
                Logger.logError(TAG, "Error : " + ex);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.registration_setup_wifi, container, false);
        btnSettings = (Button) v.findViewById(R.id.btn_settings);
        tutWifiImg = (ImageView) v.findViewById(R.id.img1);
        msg1 = (TextView) v.findViewById(R.id.msg1);
        msg2 = (TextView) v.findViewById(R.id.msg2);
        msg3 = (TextView) v.findViewById(R.id.msg3);
        msg4 = (TextView) v.findViewById(R.id.msg4);

        btnSettings.setOnClickListener(this);
        msg4.setOnClickListener(this);
        msg2.setText(Html.fromHtml(getString(R.string.wifi_setup_msg1)));
        msg3.setText(Html.fromHtml(getString(R.string.wifi_setup_msg2)));
        SpannableString mySpannableString=new SpannableString(getString(R.string.wifi_setup_msg3));
        // Underlines from character 11 to the end of the string, so the resource text must be at
        // least 11 characters long or setSpan throws.
        mySpannableString.setSpan(new UnderlineSpan(), 11, mySpannableString.length(), 0);
        msg4.setText(mySpannableString);

        ((RegistrationActivity) getActivity()).checkWifiGranted();

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_settings:
                ((RegistrationActivity) getActivity()).connectToWifi();
                break;
            case R.id.msg4:
                startActivity(new Intent(getActivity(), WifiTutorial.class));
                break;
        }
    }
}
